/*
 * Rich text editor that keeps an InterpretationDocument as its model and shows the document's
 * plain text, styling each text block range with that block's own style class. User edits are
 * turned into plain text and sent to the document, and the document's plainText listener rebuilds
 * the displayed content. Each caret move recomputes the filter, which is the word before the caret
 * and narrows the lookup menu opened by Ctrl+Space. Choosing a menu entry inserts a text block or
 * a template at the caret, replacing the typed word where it applies.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

import org.fxmisc.richtext.StyleClassedTextArea;
import org.fxmisc.richtext.model.ReadOnlyStyledDocument;
import org.fxmisc.richtext.model.SegmentOps;
import org.fxmisc.richtext.model.StyledDocument;

/**
 * The Interpretation text area displays the text
 */
public class InterpretationTextArea extends StyleClassedTextArea {
    /**
     * Ctrl+Space, checked in a key-pressed event filter so that it runs before the area's own key
     * handling.
     */
    public final static KeyCombination KEY_COMBINATION = new KeyCodeCombination( KeyCode.SPACE, KeyCombination.CONTROL_DOWN );
    public final static String NORMAL_TEXT_STYLE = "normal-text-block";
    /**
     * Lowercased word before the caret; it feeds the lookup menu and tells insertions how many
     * typed characters to replace.
     */
    private final StringProperty filter = new SimpleStringProperty( "" );
    private final InterpretationLookupMenu lookupMenu;
    private final InterpretationDocument document;
    private final IInterpretationEditorModel editorModel;

    /**
     * Has no templates and a null model, so calling addTemplate on such an instance throws.
     */
    public InterpretationTextArea( final ObservableList<ITextBlock> textBlocks ) {
        this( textBlocks, FXCollections.emptyObservableList(), null );
    }

    public InterpretationTextArea( final ObservableList<ITextBlock> textBlocks, final ObservableList<InterpretationTemplate> templates, final IInterpretationEditorModel editorModel ) {
        super( true );
        this.editorModel = editorModel;
        setId( "InterpretationTextArea" );
        lookupMenu = new InterpretationLookupMenu( this );
        filter.addListener( ( observable, oldValue, newValue ) -> lookupMenu.filterBy( newValue ) );
        caretPositionProperty().addListener( ( observable, oldValue, newValue ) -> updateFilter() );
        addEventFilter( KeyEvent.KEY_PRESSED, event -> openLookupMenu( event ) );
        // A change to either list rebuilds the whole menu item list.
        templates.addListener( (ListChangeListener<InterpretationTemplate>)change -> updateMenuItems( textBlocks, templates ) );
        textBlocks.addListener( (ListChangeListener<ITextBlock>)change -> updateMenuItems( textBlocks, templates ) );
        updateMenuItems( textBlocks, templates );
        setWrapText( true );
        getStyleClass().addAll( "text-area", "interpretation-textarea" );
        document = new InterpretationDocument();
        document.plainTextProperty().addListener( (observable, oldValue, newValue ) -> {
            if( newValue == null ) {
                // Not clear(): it runs through the overridden replace, which would set the
                // document text to "" and so its html to the empty html wrapper.
                super.replace( 0, getLength(), createDocument( "" ) );
            } else {
                // super.replace skips the override, which would send the text back into the
                // document. Styles are applied afterwards because the setStyle ranges refer to the
                // new content.
                super.replace( 0, getLength(), createDocument( newValue ) );
                updateStyles();
            }
        });
    }

    private void updateMenuItems( final List<ITextBlock> textBlocks, final List<InterpretationTemplate> templates ) {
        lookupMenu.getMenuItems().clear();
        lookupMenu.getMenuItems().addAll( textBlocks );
        lookupMenu.getMenuItems().addAll( templates );
    }

    /**
     * Resets the whole text to the normal style and then paints each block's range with its style
     * class, so text outside blocks never keeps a stale block style.
     */
    private void updateStyles() {
        setStyle( 0, getLength(), Collections.singleton( NORMAL_TEXT_STYLE ) );
        for( TextBlockItem item : document.getTextBlocks() ) {
            setStyle( item.getStartPosition(), item.getEndPosition(), Collections.singleton( item.getTextBlock().getStyleClass() ) );
        }
    }

    /**
     * Sets the document for displaying.
     * @param doc
     */
    public void setTextBlockDocument( final TextBlockDocument doc ) {
        document.setTextBlockDocument( doc );
    }

    public void moveSelectedText( final int position ) {
    }

    public void undo() {
    }

    public void redo() {
    }

    /**
     * The area's content is not changed here; it is only rewritten by the plainText listener.
     * Styles in the replacement are dropped, and the caret moves to the position the document
     * returns.
     */
    @Override
    public void replace( final int start, final int end, final StyledDocument<Collection<String>, String, Collection<String>> replacement ) {
        // edits go through the interpretation document as plain text
        String escaped = ReadOnlyStyledDocument.from( replacement ).getText();
        moveTo( document.replace( start, end, escaped, null ) );
    }

    public ReadOnlyStringProperty htmlTextProperty() {
        return document.htmlTextProperty();
    }

    public Set<TextBlockRef> getTextBlockRefs() {
        return document.getTextBlockRefs();
    }

    /**
     * Needs the area to be in a scene with a window. Does nothing when there are no entries or
     * when the popup is already showing.
     */
    public void showMenu() {
        if( lookupMenu.getMenuItems().isEmpty() ) {
            return;
        }
        if( !lookupMenu.isShowing() ) {
            lookupMenu.show( getScene().getWindow() );
            Bounds textAreaBounds = lookupMenu.getTextArea().localToScreen( lookupMenu.getTextArea().getBoundsInLocal() );
            final Optional<Bounds> caretBounds = lookupMenu.getTextArea().getCaretBounds();
            double xOffset = 10d, yOffset = 10d;
            if( caretBounds.isPresent() ) {
                // These are the caret's offsets from the area's screen origin; added back to that
                // origin below, they put the popup at the caret. An area at x 200 with the caret
                // at 260 gives offset 60 and anchor 260. Without caret bounds, the popup sits 10
                // pixels right of and below the area's corner.
                xOffset = caretBounds.get().getMinX() - textAreaBounds.getMinX();
                yOffset = caretBounds.get().getMinY() - textAreaBounds.getMinY();
            }
            lookupMenu.setAnchorX( localToScreen( getBoundsInLocal() ).getMinX() + xOffset );
            lookupMenu.setAnchorY( localToScreen( getBoundsInLocal() ).getMinY() + yOffset );
        }
    }

    protected void addTextBlock( final ITextBlock textBlock ) {
        addTextBlock( getCaretPosition(), textBlock );
    }

    protected void addTextBlock( final int pos, final ITextBlock textBlock ) {
        final String text = Strings.unescapeXml( textBlock.getText() );
        // If the block text extends the typed word, that word is replaced: with filter "sin" and
        // pos 12, the range 9 to 12 becomes "Sinus rhythm". An empty filter always passes, so the
        // text is inserted at pos. Acronym matches fail this test and are inserted after the typed
        // letters.
        if( text.toLowerCase().startsWith( filter.get() ) ) {
            moveTo( document.replace( pos - filter.get().length(), pos, text, textBlock ) );
        } else {
            moveTo( document.addTextBlock( pos, textBlock ) );
        }
    }

    protected void addTemplate( final InterpretationTemplate template ) {
        addTemplate( getCaretPosition(), template );
    }

    /**
     * Works only with a model that implements InterpretationPlaceholderSupport and throws
     * otherwise.
     */
    protected void addTemplate( final int caretPos, final InterpretationTemplate template ) {
        if( editorModel instanceof InterpretationPlaceholderSupport ) {
            int startPos = caretPos - filter.get().length(); // Undo the filter
            // The typed filter word is replaced by the template's plain text, which starts at
            // startPos.
            document.replace( startPos, caretPos, template.getTextBlockDocument().getPlainText(), null );

            // use an interpretation document to retrieve placeholder candidates
            InterpretationDocument templateDocument = new InterpretationDocument();
            templateDocument.setTextBlockDocument( template.getTextBlockDocument() );
            // Blocks are processed from the last start position to the first, so rewriting one
            // range leaves the offsets of the earlier ones unchanged: a block at 20 is handled
            // before a block at 4.
            ObservableList<TextBlockItem> blockItems = templateDocument.getTextBlocks()
                    .sorted( ( block1, block2 ) -> Integer.compare( block2.getStartPosition(), block1.getStartPosition() ) );

            // Insert placeholders to make them available in the datamodel
            for( TextBlockItem blockItem : blockItems ) {
                ITextBlock textBlock = blockItem.getTextBlock();
                // Each block's text is already in the document as plain text. It is cut out and
                // added back as a block so the document marks it. The offsets are relative to the
                // template and are shifted by startPos.
                document.replace( startPos + blockItem.getStartPosition(), startPos + blockItem.getEndPosition(), "", null );
                document.addTextBlock( startPos + blockItem.getStartPosition(), textBlock );
            }
            ((InterpretationPlaceholderSupport)editorModel).replacePlaceholders( document );
        } else {
            throw new IllegalStateException( "datamodel is no template support model." );
        }
    }

    /**
     * Updates the filter which will used in the lookup menu. The filter is the last word written in
     * this text area.
     */
    private void updateFilter() {
        // Walks back from the character before the caret until a space or newline. "heart rate"
        // with the caret at the end gives "rate"; at position 0 or right after a separator the
        // filter is empty.
        int idx = getCaretPosition() - 1;
        StringBuilder sb = new StringBuilder();
        char c;
        while( idx >= 0 ) {
            c = getText().charAt( idx );
            if( c == ' ' || c == '\n' ) {
                break;
            }
            sb.insert( 0, c );
            --idx;
        }
        filter.set( sb.toString().toLowerCase() );
    }

    private StyledDocument<Collection<String>, String, Collection<String>> createDocument( final String text ) {
        return ReadOnlyStyledDocument.fromString( text, Collections.singleton( NORMAL_TEXT_STYLE ), null, SegmentOps.styledTextOps() );
    }

    @Override
    public String getText() {
        return super.getText();
    }

    private void openLookupMenu( final KeyEvent event ) {
        if( KEY_COMBINATION.match( event ) && isEditable() ) {
            // The menu is not offered inside an existing block. Consuming the event keeps the
            // space from being typed.
            if( !document.isRangeInAnyBlock( getCaretPosition(), getCaretPosition() ) ) {
                showMenu();
                event.consume();
            }
        }
    }
}
