package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MeasurementDataTest {

    private static byte[] jpegWithXmp(String xmp) {
        return ("\u00ff\u00d8\u00ff\u00e1..http://ns.adobe.com/xap/1.0/\u0000" + xmp + "\u00ff\u00d9").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The pitch and roll a 360-degree camera writes into the photo's XMP level the view. */
    @Test
    public void readsPitchAndRollFromTheXmpPacket() {
        MeasurementData attributes = new MeasurementData(jpegWithXmp("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:Description"
                + " GPano:PosePitchDegrees=\"-2.5\" GPano:PoseRollDegrees=\"1.25\"/></x:xmpmeta>"));
        assertEquals(-2.5, attributes.getMinimum(), 0);
        assertEquals(1.25, attributes.getMaximum(), 0);

        MeasurementData elements = new MeasurementData(jpegWithXmp("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                + "<GPano:PosePitchDegrees>3</GPano:PosePitchDegrees><GPano:PoseRollDegrees>-4.0</GPano:PoseRollDegrees></x:xmpmeta>"));
        assertEquals(3.0, elements.getMinimum(), 0);
        assertEquals(-4.0, elements.getMaximum(), 0);
    }

    /** A photo without the angles (or without XMP) gives none. */
    @Test
    public void givesNoAnglesWithoutThem() {
        MeasurementData noXmp = new MeasurementData(jpegWithXmp(""));
        assertNull(noXmp.getMinimum());
        assertNull(noXmp.getMaximum());
        MeasurementData noPose = new MeasurementData(jpegWithXmp("<x:xmpmeta><rdf:Description GPano:ProjectionType=\"equirectangular\"/></x:xmpmeta>"));
        assertNull(noPose.getMinimum());
    }
}
