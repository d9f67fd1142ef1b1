package app.ipad.project;

/**
 * An enumeration of server response formats. toString returns the format's numeric code
 * (its ordinal).
 */
public enum ResponseFormat {
    OPERATION_FORMAT_XML,
    OPERATION_FORMAT_BINARY,
    OPERATION_FORMAT_JSON;

    @Override
    public String toString() {
        // Each constant's code is its declaration position, so XML is "0", BINARY "1", JSON "2";
        // reordering constants changes what the server receives.
        return String.valueOf(this.ordinal());
    }
}
