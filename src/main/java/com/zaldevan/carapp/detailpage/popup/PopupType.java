package com.zaldevan.carapp.detailpage.popup;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.data.user.UserSession;

/**
 * The enum Popup type.
 */
public enum PopupType {

    /**
     * Welcome popup type.
     */
    WELCOME("welcome", 1),
    /**
     * Bookmark popup type.
     */
    BOOKMARK("bookmark", 0),

    /**
     * Detail appoint popup type.
     */
    DETAIL_APPOINT("detail_appoint", 0),

    /**
     * Price remind popup type.
     */
    PRICE_REMIND("price_remind", 0),

    /**
     * None popup type.
     */
    NONE("none", 0);

    /**
     * The Key.
     */
    @NonNull
    private String key;

    /**
     * The Repeat type.
     */
    private int repeatType;

    /**
     * The Disabled.
     */
    private boolean disabled = false;

    /**
     * The Name.
     */
    @NonNull
    private String name;

    /**
     * The constant DETAIL_APPOINT_KEY.
     */
    private final static String DETAIL_APPOINT_KEY = "detail_appointment";

    /**
     * The constant FAV_APPOINT_KEY.
     */
    private final static String FAV_APPOINT_KEY = "fav_appointment";

    /**
     * The constant TIMELIMIT_APPOINT_KEY.
     */
    private final static String TIMELIMIT_APPOINT_KEY = "timelimit_appointment";

    /**
     * The constant PRICE_REMIND_KEY.
     */
    private final static String PRICE_REMIND_KEY = "price_remind";

    /**
     * The constant FLAG_NONE.
     */
    private static final int FLAG_NONE = 0;
    /**
     * The constant FLAG_GUEST.
     */
    private static final int FLAG_GUEST = 1;
    /**
     * The constant FLAG_LOGGED_IN.
     */
    private static final int FLAG_LOGGED_IN = 1 << 1;


    /**
     * Instantiates a new Popup type.
     *
     * @param name   the name
     * @param key    the key
     * @param repeat the repeat
     */
    PopupType(@NonNull String name, @NonNull String key, int repeat) {
        this.name = name;
        this.key = key;
        this.repeatType = repeat;
    }

    /**
     * Instantiates a new Popup type.
     *
     * @param name   the name
     * @param repeat the repeat
     */
    PopupType(@NonNull String name, int repeat) {
        // The name doubles as the key for every constant declared here.
        this(name, name, repeat);
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Is available boolean.
     *
     * @return the boolean
     */
    public boolean isAvailable() {
        boolean can;
        // 0 means available to everyone, FLAG_GUEST (1) only to guests and FLAG_LOGGED_IN (2) only
        // to logged-in users. WELCOME uses 1, so it is offered only when not logged in. A value of
        // 3 equals neither flag, so it is never available.
        if (repeatType == FLAG_NONE) {
            can = true;
        } else if (UserSession.getInstance().isLogin()) {
            can = repeatType == FLAG_LOGGED_IN;
        } else {
            can = repeatType == FLAG_GUEST;
        }
        return can;
    }

    /**
     * From key popup type.
     *
     * @param key the key
     * @return the popup type
     */
    @NonNull
    public static PopupType fromKey(String key) {
        PopupType result;
        // Switching on a null String throws NullPointerException, so key must not be null.
        // Matching uses the *_KEY constants, not the key field; for example timelimit_appointment
        // maps to WELCOME.
        switch (key) {
            case DETAIL_APPOINT_KEY:
                result = DETAIL_APPOINT;
                break;
            case FAV_APPOINT_KEY:
                result = BOOKMARK;
                break;
            case TIMELIMIT_APPOINT_KEY:
                result = WELCOME;
                break;
            case PRICE_REMIND_KEY:
                result = PRICE_REMIND;
                break;
            // Unknown keys map to NONE, which gets no provider, so new server types are ignored
            // instead of failing.
            default:
                result = NONE;
                break;
        }
        return result;
    }

    /**
     * Is disabled boolean.
     * When true, the popup may still show although the car is sold.
     *
     * @return the boolean
     */
    public boolean isDisabled() {
        return disabled;
    }

}
