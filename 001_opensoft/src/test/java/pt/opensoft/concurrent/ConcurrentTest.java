package pt.opensoft.concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConcurrentTest {

	@Test(timeout = 5000)
	public void barrierGathersSignalsThatCameFirst() throws Exception {
		final Barrier barrier = new Barrier(2);
		Thread worker = new Thread() {
			public void run() {
				barrier.signal();
			}
		};
		worker.start();
		worker.join();
		barrier.breakSignal();
		barrier.gather();
		assertTrue(barrier.isBroken());
	}

	@Test(timeout = 5000)
	public void barrierWaitsForTheLastSignal() throws Exception {
		final Barrier barrier = new Barrier(1);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				barrier.signal();
			}
		}.start();
		barrier.gather();
		assertFalse(barrier.isBroken());
	}
}
