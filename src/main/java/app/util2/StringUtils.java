/*
 * String helpers that split camel case into words, parse numbers to null on failure, print null
 * safely and format with a fallback.
 */
package app.util2;

import android.util.Log;

import app.shared.text.builder.StringFormatter;

import java.text.DecimalFormat;

public class StringUtils {

    static {
        new DecimalFormat("0.#");
    }

    /**
     * Capitalises the first char and puts a space before every uppercase char, so "fooBarBaz"
     * gives "Foo Bar Baz" and "URL" gives "U R L". Null and empty input come back unchanged.
     */
    public static String splitCamelCase(String s) {

        if (s == null || s.length() == 0) {
            return s;
        }

        StringBuilder bld = new StringBuilder(s.length());
        bld.append(Character.toUpperCase(s.charAt(0)));

        char c;
        for (int i = 1; i < s.length(); i++) {
            c = s.charAt(i);
            if (Character.isUpperCase(c)) {
                bld.append(' ');
            }
            bld.append(c);
        }

        return bld.toString();
    }

    public static Float parseFloatOrNull(String text) {
        try {
            // A null text makes Float.parseFloat throw NullPointerException, which is not caught
            // here. Integer.parseInt below reports null as a NumberFormatException, which gives
            // null.
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer parseIntOrNull(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String safeToString(Object obj) {
        return obj != null ? obj.toString() : "null";
    }

    public static String formatString(String format, Object... args) {
        // A null format, null args or no args return the format untouched.
        if (format == null || args == null || args.length <= 0) {
            return format;
        }

        try {
            return String.format(format, args);
        } catch (Exception e) {
            // On a bad pattern, such as "%d" with a String argument, the error is logged under the
            // tag Lunar and the unformatted pattern is returned.
            Log.e("Lunar", StringFormatter.startBuilder("Error while formatting String: ").append(e.getMessage()).toString());
        }

        return format;
    }
}
