/*
 * Holds the shared types of the update flow: the update type with its integer codes, the
 * UpdateInfo value passed from server reply to preferences to listener, and two callback
 * interfaces. Members declared in an interface are implicitly public and static.
 */
package com.zaldevan.carapp.business.update;

import android.support.annotation.NonNull;

public interface UpdateModels {

    String TAG = "AutoyardLog_update";

    enum UpdateType {
        /**
         * 正常
         */
        NORMAL,

        /**
         * 超龄
         */
        OVERAGE,

        /**
         * 强制升级
         */
        FORCE;

        /**
         * Gives lowercase names, which appear when UpdateInfo is logged through its toString.
         */
        @Override
        public String toString() {
            switch (this) {
                case NORMAL:
                    return "normal";
                case OVERAGE:
                    return "overage";
                case FORCE:
                    return "force";
                default:
                    return super.toString();
            }
        }

        /**
         * Reverses toCode for 0 to 2. An unknown code such as 5 reads as NORMAL, so stored or
         * server data never yields null.
         */
        public static UpdateType fromCode(int type) {
            switch (type) {
                case 0:
                    return NORMAL;
                case 1:
                    return OVERAGE;
                case 2:
                    return FORCE;
                default:
                    return NORMAL;
            }
        }

        /**
         * type must not be null, because a switch on a null enum throws NullPointerException.
         */
        public static int toCode(UpdateType type) {
            int code;
            switch (type) {
                case NORMAL:
                    code = 0;
                    break;
                case OVERAGE:
                    code = 1;
                    break;
                case FORCE:
                    code = 2;
                    break;
                default:
                    code = 0;
                    break;
            }
            return code;
        }
    }

    class UpdateInfo {

        public String version;

        /**
         * On the server path this is HTML produced by linkify.
         */
        public String updateDesc;

        public String updateLink;

        public boolean needUpdate;

        public UpdateType updateType;

        @Override
        public String toString() {
            return "Update info: version "
                    + version
                    + ", updateDesc "
                    + updateDesc
                    + ", updateLink "
                    + updateLink
                    + ", needUpdate "
                    + needUpdate
                    + ", updateType "
                    + updateType;
        }
    }

    interface UpdateListener {
        /**
         * Gates both the "latest version" toast and onUpdateAvailable in UpdateManager.
         */
        boolean shouldNotify();

        /**
         * localUri is a file URI string of the verified APK.
         */
        void onUpdateAvailable(@NonNull UpdateInfo info, @NonNull String localUri);
    }

    interface Callback {
        void onDone();
    }
}
