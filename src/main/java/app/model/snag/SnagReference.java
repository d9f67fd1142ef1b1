/*
 * Pulls only the snagId out of a JSON object read with a Jackson streaming parser. It has no
 * no-argument constructor, so instances come from the parser or from setSnagId after construction.
 */
package app.model.snag;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public class SnagReference {
  private String snagId;

  public SnagReference(JsonParser jp) throws IOException {
    // Expects the parser on START_OBJECT; snagId stays null if the key never appears, and a
    // repeated key keeps its last value.
    if (!JsonToken.END_OBJECT.equals(jp.nextToken())) {
      do {
        readField(jp);
      } while (!JsonToken.END_OBJECT.equals(jp.nextToken()));

    }
  }

  public String getSnagId() {
    return snagId;
  }

  public void readField(JsonParser jp) throws IOException {
    String currentFieldName = jp.getCurrentName();

    // Checking the literal first avoids a NullPointerException when the current token has no name.
    if ("snagId".equals(currentFieldName)) {
      jp.nextToken();
      setSnagId(jp.getText());
    } else {
      // Skip the field
      jp.skipChildren();
    }
  }

  public void setSnagId(String snagId) {
    this.snagId = snagId;
  }
}
