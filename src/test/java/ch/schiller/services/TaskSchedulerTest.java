package ch.schiller.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TaskSchedulerTest {

    @Test
    void scheduledTasksRunOnDaemonThreads() throws Exception {
        final CountDownLatch once = new CountDownLatch(1);
        final boolean[] daemon = new boolean[1];
        TaskScheduler.getInstance().schedule(() -> {
            daemon[0] = Thread.currentThread().isDaemon();
            once.countDown();
        }, 10, TimeUnit.MILLISECONDS);
        assertTrue(once.await(5, TimeUnit.SECONDS));
        assertTrue(daemon[0]);

        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch thrice = new CountDownLatch(3);
        final ScheduledFuture<?> repeated = TaskScheduler.getInstance().scheduleWithFixedDelay(() -> {
            runs.incrementAndGet();
            thrice.countDown();
        }, 0, 10, TimeUnit.MILLISECONDS);
        assertTrue(thrice.await(5, TimeUnit.SECONDS));
        repeated.cancel(false);
        Thread.sleep(50);
        final int afterCancel = runs.get();
        Thread.sleep(100);
        assertEquals(afterCancel, runs.get());
    }
}
