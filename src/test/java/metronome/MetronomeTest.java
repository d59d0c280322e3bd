/*
 * JUnit tests that drive a Counter action and count its ticks through semaphore permits, waiting
 * with timeouts. Each test must assign m, because the @After method stops it.
 */
package metronome;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Observer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

public class MetronomeTest {
	private Metronome m;
	private Counter c = new Counter();

	// Counts its calls; each tick releases a permit
	static class Counter implements Action {
		int starts, cancels;
		Semaphore ticks = new Semaphore(0);
		Observer observer = (o, arg) -> ticks.release();
		public void onStart() { starts++; }
		public void onCancel() { cancels++; }
		public Observer getObserver() { return observer; }
	}

	@After
	public void stop() {
		m.stop();
	}

	private boolean ticks(int n, long ms) throws Exception {
		return c.ticks.tryAcquire(n, ms, TimeUnit.MILLISECONDS);
	}

	// Five ticks take about five periods; a second timer would halve that
	private void assertPeriod(long period) throws Exception {
		c.ticks.drainPermits();
		// The first tick anchors the clock, so the span measured next covers five whole periods.
		assertTrue(ticks(1, 5000));
		long start = System.nanoTime();
		assertTrue(ticks(5, 5000));
		long ms = (System.nanoTime() - start) / 1000000;
		// For period 200 the window is 750 to 3000 ms. Five ticks take about 1000 ms at that
		// period, or about 500 ms if ticks came twice as often.
		assertTrue(ms > period * 15 / 4 && ms < period * 15);
	}

	// Waits out a tick in flight, then forgets past ticks
	private void settle() throws Exception {
		Thread.sleep(100);
		c.ticks.drainPermits();
	}

	@Test
	public void ticksEveryPeriod() throws Exception {
		// 300 beats per minute is a 200 ms period.
		m = new Metronome(c, 300);
		assertEquals(1, c.starts);
		assertPeriod(200);
	}

	@Test
	public void addActionStartsEachTimeButRegistersOnce() {
		m = new Metronome(1);
		m.addAction(c);
		m.addAction(c);
		// A null action is expected to be ignored and to add no start call.
		m.addAction(null);
		assertEquals(2, c.starts);
		assertEquals(Collections.singleton(c), m.getRoster());
	}

	@Test
	public void cancelActionEndsTicksAndCallsOnCancel() throws Exception {
		Counter never = new Counter();
		m = new Metronome(c, 6000);
		m.cancelAction(c);
		// An action that was never added still gets onCancel.
		m.cancelAction(never);
		m.cancelAction(null);
		assertEquals(1, c.cancels);
		assertEquals(1, never.cancels);
		assertTrue(m.getRoster().isEmpty());
		settle();
		// At 6000 bpm the period is 10 ms, so 500 ms of silence spans about fifty missed ticks.
		assertFalse(ticks(1, 500));
	}

	@Test
	public void rosterIsACopy() {
		m = new Metronome(c, 1);
		m.getRoster().clear();
		assertEquals(Collections.singleton(c), m.getRoster());
	}

	@Test
	public void setBPMReschedulesAtOnceOrOnStart() throws Exception {
		m = new Metronome(c, 1); // A tick a minute
		m.setBPM(300);
		assertEquals(300, m.getBPM());
		assertPeriod(200);
		m.setBPM(1);
		settle();
		// At 1 bpm the next tick is a minute away, so a second of silence shows the new rate took
		// effect at once.
		assertFalse(ticks(1, 1000));
		m.stop();
		// While the metronome is stopped, the new rate must apply when start runs.
		m.setBPM(300);
		m.start();
		assertPeriod(200);
	}

	@Test(expected = IllegalArgumentException.class)
	public void negativeBPMThrows() {
		m = new Metronome(1);
		m.setBPM(-1);
	}

	@Test
	public void stopEndsTicksAndStartResumesOnce() throws Exception {
		m = new Metronome(c, 300);
		m.stop();
		m.stop();
		settle();
		assertFalse(ticks(1, 1000));
		m.start();
		m.start();
		assertPeriod(200);
	}
}
