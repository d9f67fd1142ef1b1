package measurement;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The camera's pitch (minimum) and roll (maximum) in degrees, read from the XMP packet of a
 * 360-degree JPEG (GPano:PosePitchDegrees and GPano:PoseRollDegrees); null when the image has none.
 */
public class MeasurementData {

    private final Double minimum;
    private final Double maximum;

    public MeasurementData(byte[] data) {
        String xmp = null;
        if (data != null) {
            String text = new String(data, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("<x:xmpmeta");
            int end = text.indexOf("</x:xmpmeta>", start);
            if (start >= 0 && end > start) {
                xmp = text.substring(start, end);
            }
        }
        minimum = readDegrees(xmp, "PosePitchDegrees");
        maximum = readDegrees(xmp, "PoseRollDegrees");
    }

    // The value is written either as an attribute (GPano:Name="1.5") or as an element
    // (<GPano:Name>1.5</GPano:Name>).
    private static Double readDegrees(String xmp, String name) {
        if (xmp == null) {
            return null;
        }
        Matcher m = Pattern.compile("GPano:" + name + "\\s*(?:=\\s*\"|>)\\s*([-+0-9.eE]+)").matcher(xmp);
        if (!m.find()) {
            return null;
        }
        try {
            return Double.valueOf(m.group(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Double getMinimum() {
        return minimum;
    }

    public Double getMaximum() {
        return maximum;
    }
}
