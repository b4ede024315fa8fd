/*
 * Event object carrying one public flag that says whether something changed.
 */
package com.zaldevan.carapp.carlistpage.event;

public class ChangedEvent {
    public boolean changed;

    public ChangedEvent(boolean changed) {
        this.changed = changed;
    }
}
