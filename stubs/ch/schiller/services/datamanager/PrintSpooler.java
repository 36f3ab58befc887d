package ch.schiller.services.datamanager;

import ch.schiller.thermalprinter.PrintJob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;

/**
 * Stand-in for the print spooler of the host device's printer: it keeps the queued jobs and runs
 * them one after another. Call it on the FX application thread.
 */
public class PrintSpooler {

    private final ObservableList<PrintJob> printJobs = FXCollections.observableArrayList();

    private final ExecutorService printer = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "PrintSpooler");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * @return the queued jobs; a job leaves the list when it succeeded or was cancelled
     */
    public ObservableList<PrintJob> getPrintJobs() {
        return printJobs;
    }

    /**
     * Queues the job and runs it when the jobs before it are done.
     *
     * @param job the job
     */
    public void addPrintJob(final PrintJob job) {
        printJobs.add(job);
        job.setOnSucceeded(event -> printJobs.remove(job));
        job.setOnCancelled(event -> printJobs.remove(job));
        printer.execute(job);
    }

    /**
     * @param job the job to take out of the queue
     */
    public void removePrintJob(final PrintJob job) {
        printJobs.remove(job);
    }

    /**
     * Takes every failed job out of the queue.
     */
    public void clearFailedJobs() {
        printJobs.removeIf(job -> job.getState() == Worker.State.FAILED);
    }
}
