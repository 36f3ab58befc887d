/*
 * Detects Windows once at class load and flushes disk caches on other systems.
 */
package ch.schiller.commons.platform;

import java.io.IOException;
import java.util.Locale;

/**
 * Facts about and services of the operating system the program runs on.
 */
public final class PlatformUtils {
    /**
     * {@code true} if the program runs on Windows.
     */
    public static final boolean IS_OS_WINDOWS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT) //$NON-NLS-1$ //$NON-NLS-2$
            .startsWith("windows"); //$NON-NLS-1$

    /**
     * Only static members, so no instance is needed.
     */
    private PlatformUtils() {
    }

    /**
     * Writes the data cached by the operating system to the disks, so files just written survive
     * a power cut. On Windows, which has no such command, nothing is done.
     */
    public static void flushDiskCache() throws IOException, InterruptedException {
        // The Windows flag is fixed at class load, from the os.name property.
        if (!IS_OS_WINDOWS) {
            // Runs the system's sync command, which must be on the PATH, and blocks until it ends.
            // Its output goes to this program's own console.
            new ProcessBuilder("sync").inheritIO().start().waitFor(); //$NON-NLS-1$
        }
    }
}
