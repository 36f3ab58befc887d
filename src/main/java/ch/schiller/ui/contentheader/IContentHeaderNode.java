/*
 * Contract for one ContentHeader row: an optional header bar, a content region, the content's
 * style class and a vertical grow priority that defaults to never.
 */
package ch.schiller.ui.contentheader;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import javax.annotation.Nullable;

public interface IContentHeaderNode {
    @Nullable
    HBox getHeader();
    Region getContent();

    default String getContentStyleClass() {
        return ContentHeader.CONTENT_STYLE_CLASS;
    }

    default Priority getGrowPriority() {
        return Priority.NEVER;
    }
}
