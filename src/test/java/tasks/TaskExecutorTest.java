/*
 * Checks that cancelling TaskExecutor while its task runs reports onStarted and then onCancelled,
 * with neither error nor success.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

	@Test
	public void cancelOfARunningTaskEndsInOnCancelled() throws Exception {
		final List<String> calls = new ArrayList<>();
		// The task itself releases this latch, so cancel only happens once the task is running.
		final CountDownLatch running = new CountDownLatch(1);
		TaskExecutor executor = new TaskExecutor();
		executor.execute(() -> {
			running.countDown();
			// Sleeps for ten seconds, far longer than the test waits.
			Thread.sleep(10000);
			return "done";
		}, new TaskCallback() {
			public void onStarted() {
				calls.add("started");
			}

			public void onCancelled() {
				calls.add("cancelled");
			}

			public void onError(Throwable ex) {
				calls.add("error");
			}

			public void onSuccess(Object result, Callable task) {
				calls.add("success");
			}
		});
		assertTrue(running.await(5, TimeUnit.SECONDS));
		executor.cancel();
		// Polls up to 100 times at 20 ms each, idling the main looper, until two callbacks have
		// arrived.
		for (int i = 0; i < 100 && calls.size() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of("started", "cancelled"), calls);
	}
}
