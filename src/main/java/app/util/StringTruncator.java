/*
 * Shortens a number-like string by copying characters until either side of the point gets too
 * long.
 */
package app.util;

/**
 * StringTruncator
 * Utility to truncate text in UI
 */
public class StringTruncator {

    /**
     * Every character other than '.' counts as a digit, and copying stops at the first one over
     * its limit. Example: "12.3456" with limits 3 and 2 gives "12.34", and "12345.6" gives "123".
     * A later point is copied without being counted.
     */
    public static String truncateText(String inputString, int maxDigitsBeforePoint, int maxDigitsAfterPoint) {
        int length = inputString.length();
        StringBuilder builder = new StringBuilder();
        boolean pointFound = false;
        int totalDigits = 0;
        int totalDigitsAfterPoint = 0;
        char currentChar;
        for(int i=0; i<length; i++) {
            currentChar = inputString.charAt(i);
            if(currentChar != '.' && !pointFound) {
                totalDigits++;
                if(totalDigits > maxDigitsBeforePoint) {
                    break;
                }
            } else {
                if(currentChar == '.') {
                    pointFound = true;
                } else {
                    totalDigitsAfterPoint++;
                    if(totalDigitsAfterPoint > maxDigitsAfterPoint) {
                        break;
                    }
                }
            }
            builder.append(currentChar);
        }
        return builder.toString();
    }
}
