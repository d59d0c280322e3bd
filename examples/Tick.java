/*
 * Drives one action on a metronome for about three seconds, then cancels it and stops the
 * metronome. The action is its own observer, so ticks reach update.
 */
import java.util.Observable;
import java.util.Observer;
import metronome.Action;
import metronome.Metronome;

// Prints a line on start, on every tick and on cancel: java Tick.java <bpm>
public class Tick implements Action, Observer {
	private long begin = System.currentTimeMillis();

	public void onStart() {
		System.out.println("start");
	}

	public void onCancel() {
		System.out.println("cancel");
	}

	public Observer getObserver() {
		return this;
	}

	public void update(Observable o, Object arg) {
		// Elapsed time counts from when the action was built, which is before the metronome
		// exists.
		System.out.println("tick at " + (System.currentTimeMillis() - begin) + " ms");
	}

	public static void main(String[] args) throws InterruptedException {
		Tick action = new Tick();
		Metronome metronome = new Metronome(action, Integer.parseInt(args[0]));
		Thread.sleep(3000);
		metronome.cancelAction(action);
		metronome.stop();
	}
}
