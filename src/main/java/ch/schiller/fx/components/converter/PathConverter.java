/*
 * Renders a path as a translated label followed by the path's file name, either on one line or on
 * two; conversion from text is not supported.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.commons.I18N;

import java.nio.file.Path;

import javafx.util.StringConverter;

public final class PathConverter extends StringConverter<Path> {

    private final boolean useTwoLines;

    public PathConverter(boolean useTwoLines) {
        this.useTwoLines = useTwoLines;
    }

    @Override
    public String toString(Path object) {

        String directory
                = I18N.translate(PathConverter.class, "PathConverter.Text");
        // With useTwoLines the label and name are split by a newline, otherwise by one space; a
        // null path shows "--" in place of the name, giving the label, a newline and "--".
        String separator = useTwoLines ? "\n" : " ";
        String filename = object != null ? object.getFileName().toString() : "--";

        return String.format("%s%s%s", directory, separator, filename);
    }

    @Override
    public Path fromString(String string) {
        throw new UnsupportedOperationException();
    }

}
