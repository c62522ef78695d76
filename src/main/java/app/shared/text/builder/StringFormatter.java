package app.shared.text.builder;

/**
 * Builds messages by appending values to a fixed prefix.
 */
public final class StringFormatter {

    /**
     * The prefix followed by the value's string form, e.g. ("Item type not registered: ", 3) gives
     * "Item type not registered: 3".
     */
    public static String format(String prefix, Object value) {
        // A null value appends "null", as StringBuilder.append(Object) does.
        return startBuilder(prefix).append(value).toString();
    }

    /**
     * A builder that already holds the given text, for further appends.
     */
    public static StringBuilder startBuilder(String text) {
        // A null text also appends "null".
        return new StringBuilder().append(text);
    }
}
