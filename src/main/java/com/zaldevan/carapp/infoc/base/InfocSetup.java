/*
 * Keeps one settable instance whose check reports back through Callback with a type, a success
 * flag and extra data.
 */
package com.zaldevan.carapp.infoc.base;

/**
 * 上报前的检查, 由应用设置实现
 */
public abstract class InfocSetup {

    private static InfocSetup instance;

    public enum InfoType {
        UNKNOWTYPE
    }

    public interface Callback {
        void onResult(InfoType type, boolean success, Object extra);
    }

    public static void setInstance(InfocSetup setup) {
        instance = setup;
    }

    public abstract void check(Callback callback);
}
