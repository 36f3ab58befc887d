package ch.schiller.commons.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryListenerTest {

    @Test
    void reportsExistingAndNewEntries(@TempDir final Path directory) throws Exception {
        final Path existing = Files.createDirectory(directory.resolve("existing"));
        final BlockingQueue<Path> reported = new LinkedBlockingQueue<>();
        final DirectoryListener listener = new DirectoryListener(directory, reported::add);

        listener.startListening();
        try {
            assertEquals(existing, reported.poll(5, TimeUnit.SECONDS));
            final Path created = Files.createDirectory(directory.resolve("created"));
            assertEquals(created, reported.poll(10, TimeUnit.SECONDS));
        } finally {
            listener.stopListening();
        }
    }
}
