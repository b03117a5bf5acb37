package net.milerel.common;

import java.util.Calendar;

/**
 * Wraps the system-wide calls for system time.
 */
public class TimeProvider {
    /**
     * Returns a new Calendar at the current time on each call; a subclass can supply a fixed time.
     */
    public Calendar now() {
        return Calendar.getInstance();
    }
}
