/*
 * Restricts a TextField to a fixed-length template made from an input mask. Each '9' or 'H' in the
 * mask is a slot that accepts a decimal or hexadecimal digit, and every other mask character is a
 * literal copied into the text. Changing the mask or placeholder resets the text to a blank
 * template with the placeholder in each slot. Edits pass through replaceText, which overwrites
 * slots in place instead of shifting text, and a text listener rebuilds any other text that breaks
 * the mask. Focus, clicks and backspace keep the caret on slots.
 */
package ch.schiller.fx.components;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

/**
 * A text field which takes an input mask as input and only allows input valid according to that mask
 */
public class MaskTextField extends TextField {

    /**
     * Valid placeholder for a digit
     */
    public static final char DIGIT = '9';
    
    /**
     * Valid placeholder for a hexadecimal digit
     */
    public static final char HEXDIGIT = 'H';
    
    @FunctionalInterface
    private static interface IValidator {
        public boolean isValid(String currentText, char c, int index);
    }
    
    private static final class CharSetValidator implements IValidator {
        private final String validCharacters;
        public CharSetValidator(String validCharacters) {
            this.validCharacters = validCharacters;
        }
        
        @Override
        public boolean isValid(String currentText, char c, int index) {   // true if c is one of the valid characters
            return validCharacters.indexOf(c) != -1;
        }
    }
    
    /**
     * Keys are the mask characters that mark slots; a mask character without an entry is a
     * literal.
     */
    private final Map<Character, IValidator> maskValidators = new HashMap<>();
    
    private final ObjectProperty<Character> placeHolderProperty = new SimpleObjectProperty<>(' ');
    private final StringProperty inputMaskProperty = new SimpleStringProperty();
    
    public MaskTextField() {
        super();
        
        initValidators();

        // super.setText resets the field to the blank template, which the text listener below then
        // finds valid.
        inputMaskProperty.addListener((obs, oldV, newV) -> super.setText(createInputTextFromMask()));
        placeHolderProperty.addListener(e -> super.setText(createInputTextFromMask()));
                
        // Text set from outside that breaks the mask is rebuilt: with mask "99-99" and placeholder
        // ' ', "1a2" is written onto "  -  " by insertText, which drops 'a' and gives "12-  ".
        // That result passes the check, so the change it fires in turn ends there.
        textProperty().addListener(e -> {
            String text = getText() != null ? getText() : "";
            if(!isValid(text)) {
                StringBuilder validText = new StringBuilder(createInputTextFromMask());
                insertText(validText, text, 0);
                setText(validText.toString());
            }
        });
        
        focusedProperty().addListener((obs, oldValue, newValue) -> this.updateCaretPosition());
        addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if(event.getClickCount() == 1) {
                updateCaretPosition(); 
            }});
        addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            int caretPosition = this.getCaretPosition();
            if(event.getCode() == KeyCode.BACK_SPACE && caretPosition > 0 && inputMaskProperty.get() != null) {
                char charToRemove = inputMaskProperty.get().charAt(caretPosition-1);
                
                // only literal mask characters are skipped, input positions are handled by replaceText
                if (charToRemove == HEXDIGIT || charToRemove == DIGIT) {
                    return;
                }
                
                // The key event is not consumed, so the field's own backspace handling runs from
                // the moved caret and acts on the character before the literal rather than on the
                // literal itself.
                positionCaret(caretPosition - 1);
            }});
    }
    
    /**
     * Puts the caret on the first slot still showing the placeholder: mask "99-99" with text "1 -
     * " and placeholder ' ' gives position 1. When every slot is filled, the caret stays where it
     * was.
     */
    private void updateCaretPosition() {
        String text = getText();
        String inputText = createInputTextFromMask();
        if(inputText == null) {
            return;
        }
        // get the next index of the placeholder character
        for(int caretPos = 0; caretPos < inputText.length(); caretPos++) {
            if(inputText.charAt(caretPos) == placeHolderProperty.get() && text.charAt(caretPos) == inputText.charAt(caretPos)) {
                positionCaret(caretPos);
                break;
            }
        }
    }
    
    /**
     * Any text passes when no mask is set. Otherwise the length must equal the mask's, and each
     * slot must hold either the placeholder or a character its validator accepts; literal
     * positions are not compared with the mask.
     */
    private boolean isValid(String text) {
        String inputMask = inputMaskProperty.get();
        if(inputMask == null) {
            return true;
        }
        
        if(text == null || text.length() != inputMask.length()) {
            return false;
        } else {
            for(int idx = 0; idx < text.length(); idx++) {                
                char c = text.charAt(idx);
                
                IValidator validator = maskValidators.get(inputMask.charAt(idx));
                if(c != placeHolderProperty.get() && validator != null && !validator.isValid(text, c, idx)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    private void initValidators() {
        maskValidators.put('H', new CharSetValidator("0123456789abcdefABCDEF"));
        maskValidators.put('9', new CharSetValidator("0123456789"));
    }
    
    public void setInputMask(String inputMask) {
        this.inputMaskProperty.set(inputMask);
    }
    
    public String getInputMask() {
        return inputMaskProperty.get();
    }
    
    public StringProperty inputMaskProperty() {
        return inputMaskProperty;
    }
    
    public void setPlaceHolder(char placeHolder) {
        this.placeHolderProperty.set(placeHolder);
    }
    
    public char getPlaceHolder() {
        return placeHolderProperty.get();
    }
    
    public ObjectProperty<Character> placeHolderProperty() {
        return placeHolderProperty;
    }
    
    /**
     * Returns null without a mask; otherwise mask "HH:99" with placeholder '_' gives "__:__".
     */
    private String createInputTextFromMask() {
        if(getInputMask() == null) {
            return null;
        }
        
        StringBuilder builder = new StringBuilder();
        for(int idx = 0; idx < getInputMask().length(); idx++) {
            if(maskValidators.containsKey(getInputMask().charAt(idx))) {
                builder.append(placeHolderProperty.get());
            } else {
                builder.append(getInputMask().charAt(idx));
            }
        }
        
        return builder.toString();
    }
    
    /**
     * With a mask set, the edit works on a copy of the current text. The replaced range reverts to
     * placeholders and literals, the new text is written over the following slots without moving
     * later characters, and the caret moves on to the next slot. Typing "7" at position 1 in "1 -
     * " yields "17-  ", and the caret skips the literal to position 3.
     */
    @Override
    public void replaceText(int start, int end, String text) {
        if(getInputMask() != null) {
            StringBuilder validatedText = new StringBuilder(getText());
            removeText(validatedText, start, end);
            int caret = insertText(validatedText, text, start);
            caret = getNextValidCaretPosition(caret);
            super.setText(validatedText.toString());
            selectRange(caret, caret);
        } else {
            super.replaceText(start, end, text);
        }
    }
    
    private void removeText(StringBuilder text, int start, int end) {
        for(int idx = start; idx < end; idx++) {
            if(maskValidators.containsKey(getInputMask().charAt(idx))) {
                text.setCharAt(idx, getPlaceHolder());
            } else {
                text.setCharAt(idx, getInputMask().charAt(idx));
            }
        }
    }
    
    /**
     * Literal positions are stepped over without consuming input, and a rejected character is
     * dropped while its slot waits for the next one. Input beyond the mask length is discarded.
     * Returns the index after the last position written or skipped, which replaceText turns into
     * the caret.
     */
    private int insertText(StringBuilder text, String newText, int index) {
        int newTextIdx = 0;
        int bufferIdx = index;
        while(bufferIdx < getInputMask().length() && newTextIdx < newText.length()) {
            IValidator validator = maskValidators.get(getInputMask().charAt(bufferIdx));
            if(validator != null) {
                if(validator.isValid(text.toString(), newText.charAt(newTextIdx), bufferIdx)) {
                    text.setCharAt(bufferIdx, newText.charAt(newTextIdx));
                    ++bufferIdx;
                }
                ++newTextIdx;
            } else {
                ++bufferIdx;
            }
        }
        return bufferIdx;
    }
    
    /**
     * Returns the first slot at or after caret, or the mask length when only literals remain.
     */
    private int getNextValidCaretPosition(int caret) {
        for(int idx = caret; idx < getInputMask().length(); idx++) {
            if(maskValidators.containsKey(getInputMask().charAt(idx))) {
                return idx;
            }
        }
        return getInputMask().length();
    }
}
