package ch.schiller.services.datamanager;

import ch.schiller.thermalprinter.PrintJob;

/**
 * Stand-in for the host device's printer: it hands print jobs to its spooler.
 */
public final class PrinterDevice {

    private static final PrintSpooler SPOOLER = new PrintSpooler();

    private PrinterDevice() {
    }

    /**
     * @return the spooler of the printer
     */
    public static PrintSpooler getSpooler() {
        return SPOOLER;
    }

    /**
     * @param job the job to print
     */
    public static void addPrintJob(final PrintJob job) {
        SPOOLER.addPrintJob(job);
    }
}
