/*
 * Null-tolerant text helpers and a reversible XML escaping built on one single-pass replacer.
 */
package ch.schiller.commons;

/**
 * Checks and small changes of texts. Every method accepts {@code null}.
 */
public final class Strings {
    /**
     * This array and XML_ENTITIES are parallel: the character at index i becomes the entity at
     * index i, and unescaping swaps the two arrays.
     */
    private static final String[] XML_CHARACTERS = {"&", "<", ">", "\"", "'"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    private static final String[] XML_ENTITIES = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    private Strings() {
    }

    /**
     * @return {@code true} if the text is {@code null} or has no characters
     */
    public static boolean isEmpty(final String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(final String text) {
        return !isEmpty(text);
    }

    /**
     * @return {@code true} if the text is {@code null} or has only whitespace
     */
    public static boolean isBlank(final String text) {
        // trim drops only characters up to U+0020, so a text of other Unicode spaces counts as not
        // blank.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(final String text) {
        return !isBlank(text);
    }

    /**
     * @return the first {@code length} characters of the text, or the whole text if it is shorter
     */
    public static String left(final String text, final int length) {
        // A negative length is never ≥ the text length, so it falls through and gives an empty
        // text; for example, left("abcdef", 3) gives "abc" and left("abc", -1) gives "".
        if (text == null || text.length() <= length) {
            return text;
        }
        return text.substring(0, Math.max(0, length));
    }

    /**
     * @return the text with its first character in upper case
     */
    public static String capitalize(final String text) {
        if (isEmpty(text)) {
            return text;
        }
        // Upper-cases with the default locale's rules.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Replaces the characters {@code & < > " '} with their XML entities.
     * {@link #unescapeXml(String)} reverses it.
     */
    public static String escapeXml(final String text) {
        return replace(text, XML_CHARACTERS, XML_ENTITIES);
    }

    /**
     * Replaces the XML entities written by {@link #escapeXml(String)} with their characters.
     */
    public static String unescapeXml(final String text) {
        return replace(text, XML_ENTITIES, XML_CHARACTERS);
    }

    /**
     * Replaces in one pass from left to right, so a replacement is never replaced again.
     */
    private static String replace(final String text, final String[] from, final String[] to) {
        if (text == null) {
            return null;
        }
        // Sized to the input, which fits unescaping; escaping can grow past it.
        final StringBuilder result = new StringBuilder(text.length());
        int index = 0;
        // The label lets a match skip straight to the next position without copying the current
        // character.
        outer:
        while (index < text.length()) {
            for (int i = 0; i < from.length; i++) {
                // The first entry in array order that matches at this index wins. None of the
                // entries is a prefix of another, so the order does not change the result.
                if (text.startsWith(from[i], index)) {
                    result.append(to[i]);
                    index += from[i].length();
                    continue outer;
                }
            }
            // No entry matches here, so one character is copied unchanged.
            result.append(text.charAt(index++));
        }
        // Because the scan moves past each replacement, unescapeXml("&amp;lt;") gives "&lt;", not
        // "<", and escapeXml("a<&") gives "a&lt;&amp;".
        return result.toString();
    }
}
