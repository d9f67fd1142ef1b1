/*
 * Both patterns are built from one address regex and are tested with matches, so the whole string
 * must fit the pattern, not just part of it.
 */
package app.util;

import java.util.regex.Pattern;

/**
 * One address, or several separated by ";" (spaces and a trailing ";" allowed).
 */
public class EmailValidator {

    private static final String ADDRESS = "[A-Za-z0-9._%+'\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}";

    public static final Pattern SINGLE_EMAIL_PATTERN = Pattern.compile("\\s*" + ADDRESS + "\\s*");
    public static final Pattern MULTIPLE_EMAIL_PATTERN = Pattern.compile("\\s*" + ADDRESS + "(\\s*;\\s*" + ADDRESS + ")*\\s*;?\\s*");
    /**
     * These two fields are other names for the same two Pattern objects.
     */
    public static final Pattern SINGLE_PATTERN = SINGLE_EMAIL_PATTERN;
    public static final Pattern MULTIPLE_PATTERN = MULTIPLE_EMAIL_PATTERN;

    public static boolean isValid(Pattern pattern, String address) {
        return pattern.matcher(address).matches();
    }

    public static boolean matches(Pattern pattern, String address) {
        return isValid(pattern, address);
    }
}
