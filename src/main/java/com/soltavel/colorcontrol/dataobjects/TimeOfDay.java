/*
 * Stores an hour and a minute together with an active flag, converts to and from minutes since
 * midnight, and formats a 12-hour display string, which is produced only when the time is active.
 */
package com.soltavel.colorcontrol.dataobjects;

/**
 *
 * This class is used any time we need to store a time.
 *
 */
public class TimeOfDay {

    private int hour;
    private int minute;
    /**
     * Left false by every constructor, so a time shows as defaultString until setActive(true) is
     * called.
     */
    private boolean active;

    /*
        Initial TimeOfDay object is 0:00 and inactive.
     */
    public TimeOfDay() {
        hour = 0;
        minute = 0;
        active = false;
    }

    public TimeOfDay(int numOfMinutes) {
        // A count of zero or less leaves 0:00; for example 135 gives hour 2 and minute 15.
        if (numOfMinutes > 0) {
            this.hour = numOfMinutes / 60;

            this.minute = numOfMinutes % 60;
        }
    }

    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        // No zero padding is added, so 9:05 prints as "9:5".
        return "" + hour + ":" + minute;
    }

    /**
     * Copies hour and minute only; the active flag of this object is kept.
     */
    public void update(TimeOfDay timeOfDay) {
        hour = timeOfDay.getHour();
        minute = timeOfDay.getMinute();
    }

    public String getTimeAsDisplayString(String defaultString) {
        String hourAsString;
        String minuteAsString;

        String suffix = "PM";
        String timeAsString = defaultString;

        // Traces: 13:05 gives "01:05 PM", 0:07 gives "00", which becomes "12:07 AM", and 12:30
        // keeps hour 12 with "PM".
        if ( isActive() ) {

            hourAsString = Integer.toString(getHour());

            if (Integer.parseInt(hourAsString) < 12) {
                suffix = "AM";
            } else if (Integer.parseInt(hourAsString) > 12 ) {
                hourAsString = Integer.toString(Integer.parseInt(hourAsString) - 12 );
            }

            if (hourAsString.length() < 2) {
                hourAsString = "0" + hourAsString;
            }

            if (hourAsString.equalsIgnoreCase("00")) {
                hourAsString = "12";
            }

            minuteAsString = Integer.toString(getMinute());

            if (minuteAsString.length() < 2) {
                minuteAsString = "0" + minuteAsString;
            }

            timeAsString = hourAsString + ":" + minuteAsString + " " + suffix;

        }

        return timeAsString;
    }

    public int getTimeInMinutes() {
        // This reverses the int constructor: 2:15 gives 135.
        return (hour * 60) + minute;
    }
}
