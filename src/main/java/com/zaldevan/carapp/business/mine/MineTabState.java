/*
 * Value passed to MineTabHolder.bindTabs: the flag picks the active tab and the two counts fill
 * the tab titles.
 */
package com.zaldevan.carapp.business.mine;

public class MineTabState {

    private final int offerCount;

    private final int sameCarCount;

    /**
     * The constructor always overwrites the true initializer.
     */
    private boolean loggedIn = true;

    public MineTabState(boolean isLoggedIn, int offerCount, int sameCarCount) {
        this.loggedIn = isLoggedIn;
        this.offerCount = offerCount;
        this.sameCarCount = sameCarCount;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public int getOfferCount() {
        return offerCount;
    }

    public int getSameCarCount() {
        return sameCarCount;
    }
}
