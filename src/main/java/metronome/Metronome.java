package metronome;

import java.util.HashSet;
import java.util.Observable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Metronome {
	private Timer timer;
	private TimerTask task;
	private int bpm = 125; // Beats per minute
	private HashSet<Action> roster;
	private ObservableMetronome observable;

	private TimerTask defTask() {
		return new TimerTask() {
			public void run() {
				observable.changeAndNotify();
			}
		};
	}

	private void resetTimer() {
		// A TimerTask cannot be scheduled twice, so the old one is cancelled and a fresh one is
		// built.
		this.task.cancel();
		this.task = defTask();
		// The period rounds up to whole milliseconds, so 125 BPM gives exactly 480 ms and 7 BPM
		// gives 8572 ms. Negative BPM makes the period negative, and schedule then throws.
		this.timer.schedule(task, 0, (long) Math.ceil(60000.0 / this.bpm)); // 60000 ms / 1 min
	}

	public Metronome(int bpm) {
		this(null, bpm);
	}

	public Metronome(Action initial, int bpm) {
		this.timer = new Timer();
		this.roster = new HashSet<>();
		this.observable = new ObservableMetronome();
		this.task = defTask();
		this.bpm = bpm;
		resetTimer();
		// Add init action
		addAction(initial);
	}

	public int getBPM() {
		return this.bpm;
	}

	public void setBPM(int bpm) {
		this.bpm = bpm;
		// While stopped, the new rate is applied on the next start()
		if (this.timer != null)
			resetTimer();
	}

	public void addAction(Action a) {
		if (a != null) {
			// onStart runs even when the action is already in the roster.
			a.onStart();
			if (this.roster.add(a)) // Element added successfully
				this.observable.addObserver(a.getObserver());
		}
	}

	public void cancelAction(Action a) {
		if (a != null) {
			if (this.roster.remove(a)) // Element removed successfully
				this.observable.deleteObserver(a.getObserver());
			// onCancel runs even when the action was not in the roster.
			a.onCancel();
		}
	}
	@SuppressWarnings("unchecked")
	public Set<Action> getRoster() {
		// Return a shallow copy of the current Action Set
		return (Set<Action>) this.roster.clone();
	}

	public void stop() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	public void start() {
		// Only schedule timer if there is a null timer
		if (this.timer == null) {
			this.timer = new Timer();
			this.task = defTask();
			resetTimer();
		}
	}

	private class ObservableMetronome extends Observable {
		public void changeAndNotify() {
			// notifyObservers does nothing unless the observable is marked changed first.
			this.setChanged(); // Marks this observable as changed
			this.notifyObservers(); // Notifies registered action observers of the tick
		}
	}
}
