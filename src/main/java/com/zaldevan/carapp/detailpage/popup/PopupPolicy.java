package com.zaldevan.carapp.detailpage.popup;

import android.support.annotation.NonNull;

/**
 * The type Popup policy.
 */
public class PopupPolicy {

    /**
     * The Show delay.
     */
    public int showDelay;
    /**
     * The Daily max show times.
     */
    public int dailyMaxShowTimes;
    /**
     * The Total max show times.
     */
    public int totalMaxShowTimes;
    /**
     * The Popup type.
     */
    @NonNull
    public PopupType popupType;

    /**
     * Instantiates a new Popup policy.
     *
     * @param showDelay          the show delay
     * @param dailyMaxShowTimes  the daily max show times
     * @param totalMaxShowTimes  the total max show times
     * @param popupType          the popup type
     */
    PopupPolicy(int showDelay, int dailyMaxShowTimes, int totalMaxShowTimes,
                @NonNull PopupType popupType) {
        // showDelay is in seconds. The limits are compared with strict less-than against recorded
        // counts, so a limit of N allows N shows and 0 or less allows none.
        this.showDelay = showDelay;
        this.dailyMaxShowTimes = dailyMaxShowTimes;
        this.totalMaxShowTimes = totalMaxShowTimes;
        this.popupType = popupType;
    }

    /**
     * To string string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Used in the manager's log lines.
        return "Popup policy: popupType->"
                + popupType.toString()
                + ", showDelay->"
                + showDelay
                + ", dailyMaxShowTimes->"
                + dailyMaxShowTimes
                + ", totalMaxShowTimes-->"
                + totalMaxShowTimes;
    }

}
