/*
 * Carries everything one share needs: title, content, page URL, image URL, flag, tag, image
 * callback, share type, statistics params, chosen target and a weak activity reference. Instances
 * come from the Builder, which defaults the type to WEBVIEW, or from a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order. The target and activity are not written
 * to the parcel, so after parcelling the target is null and getActivity returns null.
 */
package com.zaldevan.carapp.business.share.shareService;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.util.ShareHelper;

import java.lang.ref.WeakReference;

/**
 * 调用分享功能时传用的分享信息
 */

public class ShareInfo implements Parcelable {
    /**
     * 分享的标题
     */
    private String title;

    /**
     * 分享的内容
     */
    private String content;

    /**
     * 分享的页面url
     */
    private String url;

    /**
     * 分享时候一同分享的图片
     */
    private String imageUrl;

    private int flag;

    /**
     * 分享时候标识业务类型
     */
    private String tag;

    /**
     * Passed to the channels as the image for QQ, Weibo and WeChat shares. ShareService calls its
     * onShareCancel after showing the menu.
     */
    private ShareHelper.ShareCallback image;

    /**
     * 分享的类型
     */
    private ShareType type = ShareType.WEBVIEW;


    /**
     * 分享统计参数
     */
    private ShareParams params;

    /**
     * 具体的渠道
     */
    private ShareTarget target;

    /**
     * 分享的上下文
     */
    @Nullable
    private WeakReference<Activity> activity;

    public static final String SHARE_INFO_TAG = "share_info_tag";

    /**
     * Required by Parcelable so that Android can rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ShareInfo> CREATOR =
            new Parcelable.Creator<ShareInfo>() {
                public ShareInfo createFromParcel(Parcel in) {
                    return new ShareInfo(in);
                }

                public ShareInfo[] newArray(int size) {
                    return new ShareInfo[size];
                }
            };

    /**
     * Reads in exactly the order writeToParcel writes. Any mismatch shifts every later field. An
     * unknown or null type string becomes WEBVIEW.
     */
    protected ShareInfo(Parcel in) {
        type = ShareType.fromString(in.readString());

        title = in.readString();
        content = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        flag = in.readInt();
        tag = in.readString();
        // readValue uses this class's loader so the stored callback and params classes can be
        // resolved.
        image = (ShareHelper.ShareCallback) in.readValue(ShareInfo.class.getClassLoader());
        params = (ShareParams) in.readValue(ShareInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is stored as its value string and read back through ShareType.fromString, so
        // DETAIL is written as detail.
        dest.writeString(type.toString());

        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeInt(flag);
        dest.writeString(tag);
        // writeValue accepts only null or types Parcel can write, such as Parcelable or
        // Serializable. image and params must be one of these.
        dest.writeValue(image);
        dest.writeValue(params);
    }

    /**
     * Fluent builder in which every setter returns this. Fields left unset stay null, or 0 for the
     * flag, except the type, which build turns into WEBVIEW.
     */
    public static class Builder {
        private ShareType type;
        private String title;
        private String content;
        private String url;
        private String imageUrl;
        private int flag;
        private String tag;
        private ShareParams params;
        private ShareHelper.ShareCallback image;
        private Activity activity;

        public Builder setType(ShareType type) {
            this.type = type;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setParams(ShareParams params) {
            this.params = params;
            return this;
        }

        public Builder setImage(ShareHelper.ShareCallback image) {
            this.image = image;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public ShareInfo build() {
            return new ShareInfo(this);
        }
    }

    private ShareInfo(Builder builder) {
        // A missing type falls back to WEBVIEW, which keeps getType non-null as its annotation
        // promises.
        this.type = (builder.type != null) ? builder.type : ShareType.WEBVIEW;
        this.title = builder.title;
        this.content = builder.content;
        this.url = builder.url;
        this.imageUrl = builder.imageUrl;
        this.flag = builder.flag;
        this.tag = builder.tag;
        this.params = builder.params;
        this.image = builder.image;
        // Always wraps the activity, even a null one, so getActivity then returns null.
        this.setActivity(builder.activity);
    }


    /**
     * Never null, because both the Builder constructor and the Parcel path through fromString
     * choose a type.
     */
    @NonNull
    public ShareType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getFlag() {
        return flag;
    }


    public String getTag() {
        return tag;
    }

    public ShareHelper.ShareCallback getImage() {
        return image;
    }

    public ShareParams getParams() {
        return params;
    }

    /**
     * Set separately from the Builder. It is not copied by the channels' builders.
     */
    public void setTarget(ShareTarget target) {
        this.target = target;
    }

    public ShareTarget getTarget() {
        return target;
    }

    @Nullable
    public Activity getActivity() {
        // Returns null when no activity was set or the referenced activity has been collected.
        return (activity != null) ? activity.get() : null;
    }

    public void setActivity(Activity activity) {
        // A weak reference, so this object does not keep the activity alive.
        this.activity = new WeakReference<>(activity);
    }
}
