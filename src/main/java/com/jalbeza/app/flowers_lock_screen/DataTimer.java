/*
 * Mutable holder pairing a float battery charge with a long elapsed time; with the no-arg
 * constructor both start at 0, and toString prints both values.
 */
package com.jalbeza.app.flowers_lock_screen;

public class DataTimer {
    private float batteryCharge;
    private long timeSpent;

    public DataTimer() {
    }

    public float getBatteryCharge() {
        return batteryCharge;
    }

    public long getTimeSpent() {
        return timeSpent;
    }

    public void setBatteryCharge(float batteryCharge) {
        this.batteryCharge = batteryCharge;
    }

    public void setTimeSpent(long timeSpent) {
        this.timeSpent = timeSpent;
    }

    @Override
    public String toString() {
        return "DataTimer{" +
                "batteryCharge=" + batteryCharge +
                ", timeSpent=" + timeSpent +
                '}';
    }


    /**
     * Sets both fields at once, the same as the no-arg constructor followed by both setters.
     */
    public DataTimer(float batteryCharge, long timeSpent) {
        this.batteryCharge = batteryCharge;
        this.timeSpent = timeSpent;
    }
}
