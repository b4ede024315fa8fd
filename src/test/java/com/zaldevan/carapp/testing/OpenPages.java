package com.zaldevan.carapp.testing;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The pages a test opened; closed after it, so none stays in the app's page tracker. */
public final class OpenPages {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private OpenPages() {
    }

    /** Keeps the page to close after the test. */
    public static <T extends ActivityController<?>> T started(T controller) {
        opened.add(controller);
        return controller;
    }

    /** Closes the page now, as it goes to the background for good. */
    public static void close(ActivityController<?> controller) {
        opened.remove(controller);
        controller.pause().stop().destroy();
    }

    /** Closes the pages still open, newest first. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        opened.clear();
    }
}
