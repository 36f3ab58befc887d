package ch.schiller.thermalprinter;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;

/**
 * Stand-in for a print job of the host device's thermal printer: a task with a title that runs
 * the given printing work and may be repeated after it failed.
 */
public class PrintJob extends Task<Void> {

    private final Runnable printing;
    private final BooleanProperty repeatable = new SimpleBooleanProperty(this, "repeatable");

    /**
     * @param title      the title shown in the print queue
     * @param printing   the work that prints; throwing makes the job fail
     * @param repeatable true if the job may be repeated after it failed
     */
    public PrintJob(final String title, final Runnable printing, final boolean repeatable) {
        this.printing = printing;
        this.repeatable.set(repeatable);
        updateTitle(title);
    }

    @Override
    protected Void call() {
        printing.run();
        return null;
    }

    /**
     * @return true if the job may be repeated after it failed
     */
    public BooleanProperty repeatableProperty() {
        return repeatable;
    }

    /**
     * @return a new job with the same title and printing work
     */
    public PrintJob createRepeatingPrintJob() {
        return new PrintJob(getTitle(), printing, repeatable.get());
    }
}
