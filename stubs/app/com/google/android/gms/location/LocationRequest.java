// Stand-in for Play services' LocationRequest, written from RequestActivity.initLocationRequest:
// e is the priority, f the interval, g the fastest interval, h whether g was set; j(long) checks
// an interval and f(int) sets the priority.
package com.google.android.gms.location;

public final class LocationRequest {

    public int e = 102;
    public long f = 3600000L;
    public long g = 600000L;
    public boolean h;

    public static void j(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }

    /** Priorities: 100 high accuracy, 102 balanced, 104 low power, 105 passive. */
    public LocationRequest f(int priority) {
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        e = priority;
        return this;
    }
}
