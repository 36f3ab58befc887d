/*
 * Holds one program-wide scheduled executor behind a private constructor; callers reach it through
 * getInstance, hand it tasks and get futures back to cancel them. Every task shares the same two
 * worker threads, so a long-running task can delay the others.
 */
package ch.schiller.services;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks later or repeatedly on a scheduler shared by the whole program. Its threads are
 * daemons, so they do not keep the program alive.
 */
public final class TaskScheduler {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    /**
     * Two threads run all scheduled tasks; each gets the same name TaskScheduler, so the threads
     * cannot be told apart by name.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        final Thread thread = new Thread(runnable, "TaskScheduler");
        // Daemon threads let the JVM exit while tasks are still scheduled; pending tasks are then
        // dropped.
        thread.setDaemon(true);
        return thread;
    });

    private TaskScheduler() {
    }

    /**
     * @return the shared scheduler
     */
    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task once after the delay.
     *
     * @param task  the task
     * @param delay the delay
     * @param unit  the unit of the delay
     * @return the future to cancel the task with
     */
    public ScheduledFuture<?> schedule(final Runnable task, final long delay, final TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }

    /**
     * Runs the task after the initial delay and then again each time the delay has passed since
     * the end of the previous run.
     *
     * @param task         the task
     * @param initialDelay the delay before the first run
     * @param delay        the delay between the end of one run and the start of the next
     * @param unit         the unit of the delays
     * @return the future to cancel the task with
     */
    public ScheduledFuture<?> scheduleWithFixedDelay(final Runnable task, final long initialDelay, final long delay,
            final TimeUnit unit) {
        // Fixed delay, not fixed rate: with a delay of 5 s and a run taking 2 s, runs start 7 s
        // apart. A run that throws suppresses all later runs.
        return executor.scheduleWithFixedDelay(task, initialDelay, delay, unit);
    }
}
