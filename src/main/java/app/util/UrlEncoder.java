package app.util;

import java.nio.charset.StandardCharsets;

public class UrlEncoder {
    // Percent-encodes reserved characters and characters from code point 128 on
    public static String encodeUrl( String str ) {
        StringBuilder		sb = new StringBuilder();
        for( int cp : str.codePoints().toArray() ) {
            // Up to 255 a character is one byte, as before; above that it goes as its UTF-8
            // bytes, so two hex digits always cover a value.
            byte[] bytes = cp>255 ? new String( Character.toChars( cp ) ).getBytes( StandardCharsets.UTF_8 ) : new byte[] { (byte) cp };
            for( byte b : bytes ) {
                int ch = b & 0xFF;
                if( ch>=128 ||  "^!*'\"();:@&=+$,/?%#[] ".indexOf( ch)>=0 ) {
                    sb.append('%').append(toHexDigit(ch/16)).append(toHexDigit(ch%16));
                } else {
                    sb.append( (char) ch );
                }
            }
        }
        return sb.toString();
    }

    /**
     * Maps 0..15 to an uppercase hex digit, e.g. 11 gives 'B'.
     */
    private static char toHexDigit( int n ) { return (char) (n < 10 ? '0'+n : 'A'+n-10); }
    
}
