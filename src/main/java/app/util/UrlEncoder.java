package app.util;

public class UrlEncoder {
    // Percent-encodes reserved characters and characters above code point 128
    public static String encodeUrl( String str ) {
        StringBuilder		sb = new StringBuilder();
        for( char ch : str.toCharArray() ) {
            // Code point 128 itself is not encoded, and each char is a UTF-16 unit, so two hex
            // digits only cover values below 256.
            if( ch>128 ||  "^!*'\"();:@&=+$,/?%#[] ".indexOf( ch)>=0 ) {
                sb.append('%').append(toHexDigit(ch/16)).append(toHexDigit(ch%16));
            } else {
                sb.append( ch );
            }
        }
        return sb.toString();
    }

    /**
     * Maps 0..15 to an uppercase hex digit, e.g. 11 gives 'B'.
     */
    private static char toHexDigit( int n ) { return (char) (n < 10 ? '0'+n : 'A'+n-10); }
    
}
