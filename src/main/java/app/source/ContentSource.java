/*
 * Contract for a source that opens an InputStream and reports a name and metadata.
 */
package app.source;

import java.io.InputStream;

interface ContentSource {

    InputStream openStream();

    String getName();
    b5.v_2.c_2.b_2 getMetadata();
}
