package unnamed;

import java.util.Timer;
import java.util.Vector;

/**
 * Timers that are running, so that all of them can be cancelled at once.
 */
public final class TimerRegistry {
    private static TimerRegistry instance;
    private Vector timers = new Vector();

    public static TimerRegistry getInstance() {
        if (instance == null) {
            instance = new TimerRegistry();
        }
        return instance;
    }

    public void register(Timer timer) {
        timers.addElement(timer);
    }

    public void cancelAll() {
        for (int i = 0; i < timers.size(); i++) {
            ((Timer) timers.elementAt(i)).cancel();
        }
        timers.removeAllElements();
    }
}
