package com.zaldevan.carapp.business.login;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.UriUtil;

import java.util.Map;

/**
 * Login information contract
 *
 * Both a URI and a parcelable object could be used to initialize a login.
 *
 * The login info contains login description, post routing uri, from hash,
 * and the source from which we start a login.
 */
public interface LoginContract {
  /**
   * Use in login by URI
   */

  String REDIRECT_URI_KEY = "redirectUri";
  String DESC_KEY = "desc";
  String TYPE_KEY = "type";

  /**
   * Parcel order is description, redirectUri, fromHash, then the source code as an int.
   * writeToParcel and the Parcel constructor must keep that same order.
   */
  class LoginInfo implements Parcelable {

    /**
     * Creator of the parcelable
     */
    public static final Parcelable.Creator<LoginInfo> CREATOR =
        new Parcelable.Creator<LoginInfo>() {
          @Override
          public LoginInfo createFromParcel(Parcel source) {
            return new LoginInfo(source);
          }

          @Override
          public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
          }
        };

    /**
     * Where the login dialog come from
     */
    public enum LoginSource {
      /**
       * The codes are written to parcels and read back from the "type" query value, so existing
       * numbers must not change.
       */
      DEFAULT(0),
      BUYER(1),
      DETAIL_PAGE_FAV(2),
      BARGAIN(3),
      LIST_BUY_SUBSCRIPT(4), //买购页面的列表订阅
      NOVICE_GUIDE_CONTROL_GROUP(5),  // 新手引导的对照组登录
      ROUTED_BUY_SUBSCRIPT(6);

      public int code;

      LoginSource(int code) {
        this.code = code;
      }

      /**
       * Any code outside 1..6, including 0, yields DEFAULT. A new constant needs its own case
       * here, or it reads back as DEFAULT.
       */
      public static LoginSource fromCode(int code) {
        switch (code) {
          case 1:
            return BUYER;
          case 2:
            return DETAIL_PAGE_FAV;
          case 3:
            return BARGAIN;
          case 4:
            return LIST_BUY_SUBSCRIPT;
          case 5:
            return NOVICE_GUIDE_CONTROL_GROUP;
          case 6:
            return ROUTED_BUY_SUBSCRIPT;
          default:
            return DEFAULT;
        }
      }

      /**
       * Whatever int FormatUtils.parseInt returns goes through fromCode, so anything outside 1..6
       * becomes DEFAULT.
       */
      public static LoginSource fromString(@Nullable String code) {
        return fromCode(FormatUtils.parseInt(code));
      }

      @Override
      public String toString() {
        // Gives the numeric code, e.g. "2" for DETAIL_PAGE_FAV, which is the form fromString reads
        // back.
        return String.valueOf(code);
      }
    }

    /**
     * Description of the login
     */
    @NonNull
    public String description;
    /**
     * Redirect URI represented as string
     */
    @NonNull
    public String redirectUri;
    /**
     * From hash of the login related page
     */
    @NonNull
    public String fromHash;
    /**
     * Login source, the difference with fromHash is that
     * source stands for the route point of whole login
     */
    @NonNull
    public LoginSource source;

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Setter of description
     * @param description description text
     */
    public void setDescription(String description) {
      // Unlike assignFields, this applies no fallback to the default login notice.
      this.description = description;
    }

    /**
     * Get redirect URI, null if invalid
     * @return redirect uri, or null
     */
    @Nullable
    public CustomURI getRedirectUri() {
      // Parses again on every call and returns null instead of an invalid uri.
      CustomURI uri = new CustomURI(redirectUri);

      return uri.isValid() ? uri : null;
    }

    /**
     * Assign all the fields
     * @param description description of login
     * @param uriString uri represented by string
     * @param fromHash from hash of previous page
     * @param source source
     */
    private void assignFields(String description,
                              String uriString,
                              String fromHash,
                              @NonNull LoginSource source) {
      // Only null falls back to the login_notice text. An empty string is kept, so its subtitle
      // stays hidden.
      this.description = description == null
          ? DisplayUtils.getString(R.string.login_notice) : description;
      // A missing redirect uri becomes empty, which is invalid
      this.redirectUri = uriString == null ? "" : uriString;
      this.fromHash = fromHash == null ? "" : fromHash;
      this.source = source;

      // Logs the raw arguments, so missing values print as "null" rather than as the stored
      // defaults.
      LogUtil.log("LoginInfo: " + description + " " + uriString + " " + fromHash + " " + source);
    }

    public LoginInfo(@NonNull CustomURI uri) {
      // Reads the desc, redirectUri, fh and type query keys. Absent keys fall back to the defaults
      // in assignFields.
      Map<String, String> map = UriUtil.parseUriQuery(uri);

      assignFields(
          map.get(DESC_KEY),
          map.get(REDIRECT_URI_KEY),
          map.get("fh"),
          LoginSource.fromString(map.get(TYPE_KEY))
      );
    }

    public LoginInfo(String description,
                     @NonNull CustomURI uri,
                     String fromHash,
                     @Nullable LoginSource source) {
      // An invalid uri is stored as an empty redirect, so no routing follows login.
      assignFields(description, uri.isValid() ? uri.toUri().toString() : "", fromHash, source);
    }

    public LoginInfo(String description,
                     String redirectUri,
                     String fromHash,
                     @Nullable LoginSource source) {
      assignFields(description, redirectUri, fromHash, source);
    }

    public LoginInfo(String description, @NonNull CustomURI uri, String fromHash) {
      this(description, uri.isValid() ? uri.toUri().toString() : "", fromHash, LoginSource.DEFAULT);
    }

    public LoginInfo(String description, String redirectUri, String fromHash) {
      this(description, redirectUri, fromHash, LoginSource.DEFAULT);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(description);
      dest.writeString(redirectUri);
      dest.writeString(fromHash);
      dest.writeInt(source.code);
    }

    /**
     * Reads fields in the order writeToParcel writes them. An unknown source int maps to DEFAULT.
     */
    public LoginInfo(Parcel source) {
      description = source.readString();
      redirectUri = source.readString();
      fromHash = source.readString();
      this.source = LoginSource.fromCode(source.readInt());
    }
  }
}
