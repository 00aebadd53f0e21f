package pt.opensoft.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pt.opensoft.util.DateTime;

public class ConcurrentTest {

	static class Counter extends Producer {
		int next = 0;
		boolean failed = false;

		Counter(Storage storage) {
			super("counter", storage);
		}

		protected boolean hasMore() {
			return next < 3;
		}

		protected Object produce() throws Exception {
			if (next == 1 && !failed) {
				failed = true;
				throw new Exception("falha passageira");
			}
			return new Integer(next++);
		}

		protected void init() {
		}

		protected void reset() {
		}

		protected void finish() {
		}

		protected void error(Throwable t) {
		}
	}

	static class Collector extends Consumer {
		final List consumed = new ArrayList();

		Collector(Storage storage) {
			super("collector", storage);
		}

		protected void consume(Object product) {
			consumed.add(product);
		}

		protected void init() {
		}

		protected void reset() {
		}

		protected void finish() {
		}

		protected void error(Throwable t) {
		}
	}

	@Test(timeout = 10000)
	public void pipelineConsumesEachProductOnceInOrder() throws Exception {
		Storage storage = new Storage(2);
		Collector consumer = new Collector(storage);
		Counter producer = new Counter(storage);
		producer.setSleepOnError(10);
		producer.setRunUntil("domingo", "23:59:59");
		consumer.start();
		producer.start();
		producer.waitFor();
		consumer.waitFor();
		assertEquals("[0, 1, 2]", consumer.consumed.toString());
		assertTrue(producer.failed);
	}

	/** The consumer's time runs out while the producer waits on the full storage: the producer finishes too. */
	@Test(timeout = 10000)
	public void producerStopsWhenTheConsumersHaveLeft() throws Exception {
		Storage storage = new Storage(1);
		Collector consumer = new Collector(storage) {
			protected void consume(Object product) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				super.consume(product);
			}
		};
		consumer.setRunUntil(new DateTime(new java.util.Date(System.currentTimeMillis() + 300)));
		Counter producer = new Counter(storage) {
			protected boolean hasMore() {
				return true;
			}
		};
		producer.setSleepOnError(10);
		consumer.start();
		producer.start();
		consumer.waitFor();
		producer.waitFor();
		assertFalse(consumer.consumed.isEmpty());
	}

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
