/*
 * Checks that the TaskQueue singleton runs queued tasks in order on one worker thread, not the
 * caller's. It also checks that, once the queue drains and its thread field returns to null, a
 * task added later still runs. Latches gate the tasks and bound every wait to five seconds.
 */
package com.alipay.apmobilesecuritysdk.g;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
	@Test
	public void tasksRunOneAfterAnotherOnAWorkerThread() throws Exception {
		final List<String> ran = new CopyOnWriteArrayList<String>();
		final CountDownLatch added = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(4);
		TaskQueue queue = TaskQueue.getInstance();
		for (int i = 0; i < 4; i++) {
			final int n = i;
			queue.addTask(() -> {
				try {
					// Every task blocks here until all four are queued, so the order recorded is
					// the order of addTask and not a race with it.
					added.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				ran.add(n + "@" + Thread.currentThread().getName());
				done.countDown();
			});
		}
		added.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Drops the first entry's two-character "0@" prefix, leaving the worker thread's name.
		String worker = ran.get(0).substring(2);
		assertNotEquals(Thread.currentThread().getName(), worker);
		// One worker name on all four entries, in submission order, shows the tasks ran one after
		// another on a single thread.
		assertEquals(List.of("0@" + worker, "1@" + worker, "2@" + worker, "3@" + worker), ran);

		// once the queue is drained, the next task gets a new worker
		while (queue.thread != null) {
			Thread.sleep(10);
		}
		final CountDownLatch later = new CountDownLatch(1);
		queue.addTask(later::countDown);
		assertTrue(later.await(5, TimeUnit.SECONDS));
	}
}
