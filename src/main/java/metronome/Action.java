/*
 * Callbacks for start and cancel, plus the observer that ticks notify.
 */
package metronome;

import java.util.Observer;

public interface Action {
	void onStart();

	void onCancel();

	Observer getObserver();
}
