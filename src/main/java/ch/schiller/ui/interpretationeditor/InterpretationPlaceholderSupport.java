package ch.schiller.ui.interpretationeditor;

/**
 * The {@link InterpretationEditor} supports to use templates. THe contents of a template usually contain
 * placeholders. The content model which uses a {@link InterpretationEditor} must implement this interface
 * in order to replace the placeholders in the template with values from the model.
 */
@FunctionalInterface
public interface InterpretationPlaceholderSupport {

    /**
     * Called by the {@link InterpretationEditor} when a template was added to the document. Implementations
     * should parse the text in the document and replace the placeholders with values from the model.
     * @param interpretationDocument The document the template was added to. Placeholders are already marked
     *                    and can be queried.
     */
    void replacePlaceholders( InterpretationDocument interpretationDocument );
}
