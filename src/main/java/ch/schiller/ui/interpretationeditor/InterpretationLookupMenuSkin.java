/*
 * Renders the lookup popup as a list view inside a border pane. The list shows the menu's filtered
 * items through a sorted list, ordered by menu item type priority and then by text, ignoring case.
 * A double click or Enter passes the selected item to the menu, which inserts it and hides the
 * popup; Escape only hides it. The first entry is selected when the popup is shown and after every
 * list change, so Enter has a target whenever the list is not empty.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.Comparator;

import javafx.collections.ListChangeListener;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;

public final class InterpretationLookupMenuSkin implements Skin<InterpretationLookupMenu> {
    private final SortedList<IInterpretationMenuItem> sortedMenuItems;
    private final InterpretationLookupMenu lookupMenu;
    private final ListView<IInterpretationMenuItem> listView;
    private final BorderPane borderPane;

    public InterpretationLookupMenuSkin( InterpretationLookupMenu lookupMenu ) {
        // Sorting wraps the menu's filtered list, so filter changes reach the view without
        // rebuilding it.
        sortedMenuItems = new SortedList<>( lookupMenu.getFilteredMenuItems(), new MenuItemComparator() );
        this.lookupMenu = lookupMenu;
        listView = new ListView<>( sortedMenuItems );
        listView.getStyleClass().add( "textblock-list-view" );

        // Shown when the filter leaves no items.
        listView.setPlaceholder( new Label( I18N.translate( InterpretationLookupMenuSkin.class, "InterpretationLookupMenuSkin.NoMatches.Text" )));

        listView.setOnMouseClicked( event -> {
            if( event.getClickCount() == 2 ) {
                itemSelected();
            }
        } );

        listView.setOnKeyPressed( event -> {
            if( event.getCode() == KeyCode.ENTER ) {
                itemSelected();
            } else if( event.getCode() == KeyCode.ESCAPE ) {
                lookupMenu.hide();
            }
        } );

        // The list view recycles cells, which is why MenuItem resets its style classes on every
        // update.
        listView.setCellFactory( view -> new MenuItem() );

        // select the first item if the list changed ( possible due to filtering )
        listView.getItems().addListener( ( ListChangeListener<IInterpretationMenuItem> )change ->
                listView.getSelectionModel().selectFirst() );

        // select the first item when showing the list
        lookupMenu.setOnShown( e -> listView.getSelectionModel().selectFirst() );

        borderPane = new BorderPane( listView );
    }

    /**
     * Routes the selection by runtime type: templates and text blocks each go to the matching menu
     * callback, and then the popup closes. With nothing selected it does nothing; any other item
     * type throws.
     */
    private void itemSelected() {
        var item = listView.getSelectionModel().getSelectedItem();
        if( item == null ) {
            return;
        }
        if( item instanceof InterpretationTemplate ) {
            lookupMenu.templateSelected( (InterpretationTemplate) item );
            lookupMenu.hide();
        } else if( item instanceof ITextBlock ) {
            lookupMenu.textBlockSelected( (ITextBlock)item );
            lookupMenu.hide();
        } else {
            throw new IllegalStateException( "Unhandled item type: " + item );
        }
    }

    @Override
    public InterpretationLookupMenu getSkinnable() {
        return lookupMenu;
    }

    @Override
    public Node getNode() {
        return borderPane;
    }

    @Override
    public void dispose() {
    }

    /**
     * Lower priority values sort first. Equal priorities fall back to case-insensitive text order,
     * so "Sinus" comes before "st elevation".
     */
    private static class MenuItemComparator implements Comparator<IInterpretationMenuItem> {
        @Override
        public int compare( IInterpretationMenuItem item1, IInterpretationMenuItem item2 ) {
            var priorityCompare = Integer.compare( item1.getMenuItemType().getPriority(), item2.getMenuItemType().getPriority() );
            if( priorityCompare == 0 ) {
                return item1.getText().toLowerCase().compareTo( item2.getText().toLowerCase() );
            } else {
                return priorityCompare;
            }
        }
    }

    private class MenuItem extends ListCell<IInterpretationMenuItem> {

        public MenuItem() {
            setContentDisplay( ContentDisplay.LEFT );
        }

        @Override
        protected void updateItem( IInterpretationMenuItem item, boolean empty ) {
            super.updateItem( item, empty );
            // Empty cells must drop their text and graphic, or a recycled cell would keep showing
            // its previous item.
            if( item == null || empty ) {
                setText( null );
                setGraphic( null );
                return;
            }
            // A reused cell may still carry the style class of the block it showed before;
            // removing the known text block classes first leaves only the current one.
            getStyleClass().removeAll( "acronym-text-block", "measurement-text-block", "placeholder-text-block", "customacronym-text-block" );
            if( item instanceof ITextBlock ) {
                var textBlock = (ITextBlock)item;
                // Text block text is stored XML-escaped and is unescaped for display, while
                // template text is shown as is.
                setText( Strings.unescapeXml( textBlock.getText() ) );
                getStyleClass().add( textBlock.getStyleClass() );
                textBlock.getGraphic().getStyleClass().add( "textblock-icon" );
                setGraphic( textBlock.getGraphic() );
            } else if( item instanceof InterpretationTemplate ) {
                var template = (InterpretationTemplate)item;
                setText( template.getText() );
                // Every template gets the same puzzle piece icon, created anew on each update.
                setGraphic( SchillerIconViewFactory.createGlyph( ESchillerIcon.PUZZLE_PIECE ) );
            } else {
                throw new IllegalStateException( "Unhandled item type: " + item );
            }
        }
    }
}
