/*
 * Supplies the placeholders for one recording type, finds one by its id and turns a placeholder
 * into a text block.
 */
package ch.schiller.ui.interpretationeditor.textblock;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.Set;

public interface IPlaceholderProvider {

    ERecordingType getRecordingType();

    Set<IPlaceholder> getPlaceholders();

    /**
     * The display name becomes the block's text, and the id is written as its XML attribute.
     */
    default PlaceholderTextBlock createTextBlock(final IPlaceholder placeholder) {
        return new PlaceholderTextBlock(placeholder.getId(), placeholder.getDisplayName());
    }

    IPlaceholder getPlaceholder(String id);
}
