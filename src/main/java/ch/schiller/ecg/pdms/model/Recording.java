/*
 * Holds a recording's interpretations in one list. Callers read and change that list through the
 * getter, and addInterpretation appends to it in call order.
 */
package ch.schiller.ecg.pdms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording of a patient with its interpretations.
 */
public class Recording {

    /**
     * The list is never reassigned, so the one handed out by getInterpretations is always the one
     * this recording uses. It accepts duplicates and null.
     */
    private final List<Interpretation> interpretations = new ArrayList<>();

    /**
     * @return the interpretations; changes go to this recording
     */
    public List<Interpretation> getInterpretations() {
        return interpretations;
    }

    public void addInterpretation(final Interpretation interpretation) {
        interpretations.add(interpretation);
    }
}
