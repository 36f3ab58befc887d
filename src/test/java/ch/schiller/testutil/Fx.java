/*
 * Starts the JavaFX platform once per JVM and runs code on its application thread, blocking the
 * caller for up to 30 s. When the caller is already on the FX thread, call runs the code inline,
 * so nested calls do not deadlock. run and waitForFx build on call, and every call starts the
 * platform first, so tests need no setup of their own.
 */
package ch.schiller.testutil;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for the tests and runs code on its application thread.
 */
public final class Fx {

	/**
	 * Read and written only inside the synchronized start, so concurrent first calls start the
	 * platform once.
	 */
	private static boolean started;

	private Fx() {
	}

	/**
	 * Starts the toolkit if it is not running yet; the platform stays up when the last window closes.
	 */
	public static synchronized void start() {
		if (!started) {
			final CountDownLatch latch = new CountDownLatch(1);
			try {
				Platform.startup(latch::countDown);
			} catch (IllegalStateException alreadyRunning) {
				latch.countDown();
			}
			// Without this, closing the last test stage would end the platform for every later
			// test.
			Platform.setImplicitExit(false);
			await(latch);
			started = true;
		}
	}

	/**
	 * Runs the callable on the FX application thread and returns its result.
	 */
	public static <T> T call(final Callable<T> callable) {
		start();
		// Running inline avoids queuing a task that only this same thread could run.
		if (Platform.isFxApplicationThread()) {
			try {
				return callable.call();
			} catch (Exception e) {
				// Checked and runtime exceptions are wrapped on this path. Errors such as
				// AssertionError pass through unchanged.
				throw new IllegalStateException(e);
			}
		}
		final FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		try {
			return task.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Unwraps the cause, so assertion failures on the FX thread surface in the test as
			// they were thrown. A timeout lands in the next catch as IllegalStateException.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the runnable on the FX application thread and waits for it.
	 */
	public static void run(final Runnable runnable) {
		call(() -> {
			runnable.run();
			return null;
		});
	}

	/**
	 * Waits until every runnable posted to the FX application thread so far has run.
	 */
	public static void waitForFx() {
		// runLater runs tasks in the order they were posted, so once this empty task has run,
		// every earlier one has too.
		run(() -> {
		});
	}

	private static void await(final CountDownLatch latch) {
		try {
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
