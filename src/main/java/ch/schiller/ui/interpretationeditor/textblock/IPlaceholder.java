/*
 * Describes a placeholder by an identifier and a name shown to the user.
 */
package ch.schiller.ui.interpretationeditor.textblock;

public interface IPlaceholder {

    String getId();

    String getDisplayName();
}
