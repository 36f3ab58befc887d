/*
 * Checks that Strings.escapeXml replaces the five XML special characters with entities, and that
 * unescapeXml restores the exact input, including text that already looks escaped.
 */
package ch.schiller.commons;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringsTest {

    @Test
    void unescapeXmlReversesEscapeXml() {
        // "&amp;" typed by a user must come back as typed, not as "&"
        final String text = "<b> & 'x' \"y\" &amp; &lt;";
        // Each ampersand is escaped, even one that already starts an entity, so "&lt;" becomes
        // "&amp;lt;".
        final String escaped = Strings.escapeXml(text);
        assertAll(
                () -> assertEquals("&lt;b&gt; &amp; &apos;x&apos; &quot;y&quot; &amp;amp; &amp;lt;", escaped),
                () -> assertEquals(text, Strings.unescapeXml(escaped)));
    }
}
