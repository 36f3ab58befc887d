/*
 * Tests the translation helpers: I18N lookups from a nested class, with formatted arguments and
 * the key returned as fallback; enum texts per locale and their string converter; and a scan of
 * the main sources that checks every literal key passed to I18N.translate exists in the
 * messages.properties of its own package.
 */
package ch.schiller.commons;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class I18NTest {

    /**
     * Constants whose texts come from the test bundle; German keeps "Off" for OFF while turning ON
     * into "Ein".
     */
    enum EState {
        ON, OFF
    }

    /**
     * Empty nested class used only as the anchor for lookups; it lives in the ch.schiller.commons
     * package.
     */
    static final class Nested {
    }

    @Test
    void nestedClassFindsThePackageBundleAndArgsAreFormatted() {
        // A missing key comes back unchanged, and so does a key asked for through Test.class,
        // whose package is a different one.
        assertAll(
                () -> assertEquals("Hello Ann, it's 5 o'clock", I18N.translate(Nested.class, "I18NTest.Greeting", "Ann", 5)),
                // without args the text stays as written, for callers that format it themselves
                () -> assertEquals("100% it's %s", I18N.translate(Nested.class, "I18NTest.Raw")),
                () -> assertEquals("I18NTest.Missing", I18N.translate(Nested.class, "I18NTest.Missing")),
                () -> assertEquals("Missing", I18N.translate(Test.class, "Missing")));
    }

    @Test
    void enumTextsAndConverter() {
        // For OFF, the converter's toString gives the constant name "OFF"; fromString maps that
        // back and returns null for unknown text rather than throwing.
        final EnumStringConverter<EState> converter = new EnumStringConverter<>(EState.class);
        // translate(null) yields an empty string rather than failing.
        assertAll(
                () -> assertEquals("On", EnumTranslator.translate(EState.ON, Locale.ENGLISH)),
                () -> assertEquals("Ein", EnumTranslator.translate(EState.ON, Locale.GERMAN)),
                () -> assertEquals("Off", EnumTranslator.translate(EState.OFF, Locale.GERMAN)),
                () -> assertEquals("", EnumTranslator.translate(null)),
                () -> assertEquals("OFF", converter.toString(EState.OFF)),
                () -> assertEquals(EState.OFF, converter.fromString(converter.toString(EState.OFF))),
                () -> assertNull(converter.fromString("no such text")));
    }

    /**
     * Every literal key that the main sources ask for has a text in the bundle of the asking
     * file's package.
     */
    @Test
    void everyKeyOfTheTreeHasAText() throws IOException {
        // Matches literal calls such as I18N.translate(Foo.class, "Key", ...) and captures Key.
        // Keys that are built at run time or passed through variables do not match, so they are
        // not checked.
        final Pattern call = Pattern.compile("I18N\\.translate\\(\\s*[\\w.]+\\.class\\s*,\\s*\"([^\"]+)\"\\s*[,)]");
        // This relative path requires the project folder to be the working directory when the test
        // runs.
        final Path root = Paths.get("src/main/java");
        final List<String> missing = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Casting the method reference to Iterable lets a for-each loop walk the stream while
            // the try block still closes it.
            for (final Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // Reading the file as UTF-8 keeps non-ASCII source text intact for the regex.
                final Matcher matcher = call.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                final Properties texts = new Properties();
                // The package folder relative to src/main/java, with backslashes turned into
                // slashes, becomes a classpath resource such as
                // /ch/schiller/ui/event/messages.properties.
                try (InputStream in = I18NTest.class.getResourceAsStream(
                        "/" + root.relativize(file.getParent()).toString().replace('\\', '/') + "/messages.properties")) {
                    // If a package has no bundle, texts stays empty, so every key found in that
                    // file counts as missing.
                    if (in != null) {
                        texts.load(in);
                    }
                }
                while (matcher.find()) {
                    if (!texts.containsKey(matcher.group(1))) {
                        // Records entries such as "Foo.java: Key" so that the failure message
                        // lists every gap at once.
                        missing.add(file.getFileName() + ": " + matcher.group(1));
                    }
                }
            }
        }
        assertTrue(missing.isEmpty(), missing.toString());
    }
}
