/*
 * Popup that lists text blocks and templates for its text area and narrows them to the entries
 * that match the word being typed. The text area fills menuItems and calls filterBy. The skin
 * shows filteredMenuItems and reports a choice through templateSelected or textBlockSelected,
 * which insert the chosen entry into the text area.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.PopupControl;
import javafx.scene.control.Skin;

public final class InterpretationLookupMenu extends PopupControl {
    private final InterpretationTextArea textArea;

    private final ObservableList<IInterpretationMenuItem> menuItems = FXCollections.observableArrayList();

    /**
     * View over menuItems that the skin displays; each filterBy call replaces its predicate, so
     * only the latest filter applies.
     */
    private final FilteredList<IInterpretationMenuItem> filteredMenuItems = new FilteredList<>(menuItems);

    public InterpretationLookupMenu( InterpretationTextArea textArea )  {
        this.textArea = textArea;
        setId( "InterpretationLookupMenu" );
        getStyleClass().add( "interpretation-lookup-menu" );
        setAutoHide( true );
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new InterpretationLookupMenuSkin( this );
    }

    public ObservableList<IInterpretationMenuItem> getMenuItems() {
        return menuItems;
    }

    protected void filterBy( String filter ) {
        filteredMenuItems.setPredicate( menuItem -> matchesFilter( menuItem, filter ));
    }

    protected FilteredList<IInterpretationMenuItem> getFilteredMenuItems() {
        return filteredMenuItems;
    }

    protected void templateSelected( InterpretationTemplate template ) {
        this.textArea.addTemplate( template );
    }

    protected void textBlockSelected( ITextBlock textBlock ) {
        this.textArea.addTextBlock( textBlock );
    }

    protected InterpretationTextArea getTextArea() {
        return textArea;
    }

    /**
     * An item matches when its lowercased text starts with the filter, or when each filter
     * character starts one of the successive words: filter "lbb" matches "Left bundle branch
     * block" through l, b, b. The filter is compared as given, so it must already be lowercase. An
     * empty filter matches every item.
     */
    private boolean matchesFilter( IInterpretationMenuItem menuItem, String filter ) {
        if( menuItem.getText().toLowerCase().startsWith( filter )) {
            return true;
        }
        // match acronyms
        final var words = menuItem.getText().split( " " );
        // A filter longer than the word count can't be an acronym, and the loop below would run
        // past the words array.
        if( filter.length() > words.length ) {
            return false;
        }
        for( int charIdx = 0; charIdx < filter.length(); ++charIdx ) {
            if( !words[charIdx].toLowerCase().startsWith( String.valueOf( filter.charAt( charIdx ))) ) {
                return false;
            }
        }
        return true;
    }
}
