/*
 * Decides whether a server-sent skin description should be downloaded and applied, and reads back
 * the saved skin. The constructor prepares a per-skin directory under the app files dir and an
 * ImageDownloader for every image URL the response names. updateSkin returns early when the id
 * matches the saved one or the end time or version has passed. Otherwise it either downloads the
 * missing images, with ApplySkinCallback applying the skin when done, or, if all images are
 * present, deletes other skin directories and applies at once. Applying writes the response as
 * JSON, saves the id and posts a SkinMarker; loadSavedSkin and buildSkinResourceMap are the static
 * read side.
 */
package com.zaldevan.carapp.skin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaldevan.carapp.business.update.VersionUtils;
import com.zaldevan.carapp.data.httpdataCtrl.FetchAppSkinInfoCtrl.AppSKinResponse;
import com.zaldevan.carapp.model.navigation.NavigationBackgroundModel;
import com.zaldevan.carapp.model.navigation.NavigationBarModel;
import com.zaldevan.carapp.model.navigation.NavigationHomeButtonModel;
import com.zaldevan.carapp.model.navigation.NavigationIconModel;
import com.zaldevan.carapp.model.navigation.NavigationWordsModel;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.FileUtils;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.util.VersionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 皮肤管理。
 * 1.下载皮肤资源
 * 2.申请皮肤替换
 */
public class SkinManager {

    private static final String SKIN_ID_KEY = "rrc_app_skin_id";
    private static final String SKIN_DIR = "rrc_app_skin";
    private static final String SKIN_INFO_FILE_NAME = "skinInfo.txt";

    /**
     * Pattern used by FormatUtils.parseTimestamp to turn begin and end time strings into epoch
     * milliseconds.
     */
    private static final SimpleDateFormat DATE_FORMAT
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Same generator type ImageDownloader uses for target names, so hashFileName yields the names
     * the copied files carry.
     */
    private static final com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();

    private final AppSKinResponse response;
    @Nullable
    private ImageDownloader downloader;

    /**
     * downloader stays null if the skin directory cannot be ensured; updateSkin then does nothing
     * after its checks.
     */
    public SkinManager(@NonNull final AppSKinResponse appSKinResponse) {
        this.response = appSKinResponse;
        String skinDirectory = getSkinDirectory(response.getId());
        if (FileUtils.ensureDir(skinDirectory)) {
            downloader = new ImageDownloader(collectImageUrls(), skinDirectory, new ApplySkinCallback());
        }
    }

    /**
     * 如果有新皮肤，则下载图片资源
     */
    public void updateSkin() {
        // An id already in ConfPrefs means this skin was applied before, so nothing is downloaded
        // or rewritten.
        if (response.getId() == getSavedSkinId()) {
            LogUtil.log("no new skin........");
            return;
        }

        // Only the end bounds are checked here. The begin bounds are checked in applyCachedSkin,
        // so a skin can be fetched and stored before its start while the active skin is left null.
        if (!isNotExpired(response.getEnd_time(), response.getEnd_version())) {
            LogUtil.log("skin invalid........");
            return;
        }

        if (null != downloader) {
            if (!downloader.allImagesExist()) {
                downloader.startDownload();
            } else {
                String skinDirectory = getSkinDirectory(response.getId());
                // The parent is the SKIN_DIR folder; every entry in it whose name differs from
                // this skin's id is deleted, including plain files.
                File skinDirParent = new File(skinDirectory).getParentFile();
                if (null != skinDirParent && skinDirParent.exists()
                        && skinDirParent.isDirectory() && skinDirParent.isDirectory()) {
                    for (File skinDir : skinDirParent.listFiles()) {
                        if (!skinDir.exists() || !skinDir.getName().equals("" + response.getId())) {
                            LogUtil.log("del skinDir.getName() = " + skinDir.getName());
                            FileUtils.deleteRecursively(skinDir);
                        }
                    }
                }

                // 如果没有在有效期内，就不应用服务器下发的皮肤
                applyCachedSkin();
            }
        }
    }

    /**
     * 获取本地现在使用的皮肤Id
     *
     * @return 皮肤id
     */
    private static int getSavedSkinId() {
        return ConfPrefs.getInt(SKIN_ID_KEY);
    }

    /**
     * True while now is at or before the end time and the version name is not past endVersion by
     * String.compareTo, which compares the strings character by character rather than as numbers.
     */
    private static boolean isNotExpired(final String endTime,
                                        @NonNull final String endVersion) {
        return System.currentTimeMillis() <= FormatUtils.parseTimestamp(endTime, DATE_FORMAT)
                && VersionUtil.getVersionName().compareTo(endVersion) <= 0;
    }

    /**
     * Inclusive at both ends, compared in epoch milliseconds.
     */
    private static boolean isWithinTimeRange(@NonNull final String beginTime,
                                             @NonNull final String endTime) {
        final long currentTime = System.currentTimeMillis();
        return FormatUtils.parseTimestamp(beginTime, DATE_FORMAT) <= currentTime
                && currentTime <= FormatUtils.parseTimestamp(endTime, DATE_FORMAT);
    }

    /**
     * Both ends inclusive, compared part by part as numbers (VersionUtils.compareVersion).
     */
    private static boolean isWithinVersionRange(@NonNull final String beginVersion,
                                                @NonNull final String endVersion) {
        String curVersion = VersionUtil.getVersionName();
        return VersionUtils.compareVersion(beginVersion, curVersion) <= 0
                && VersionUtils.compareVersion(curVersion, endVersion) <= 0;
    }

    /**
     * 返回皮肤信息文件的路径
     *
     * @param skinId 需要获取的皮肤id
     * @return 路径
     */
    private static String getSkinInfoPath(int skinId) {
        // For skin 12 this gives <filesDir>/rrc_app_skin/12/skinInfo.txt.
        return getSkinDirectory(skinId) + File.separator + SKIN_INFO_FILE_NAME;
    }

    /**
     * 返回皮肤的缓冲文件夹路径
     *
     * @param skinId 皮肤id
     * @return 缓冲文件夹路径
     */
    private static String getSkinDirectory(final int skinId) {
        return CarApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + SKIN_DIR
                + File.separator + skinId;
    }

    /**
     * 收集本期皮肤的图片地址
     *
     * @return 图片地址集合
     */
    private ArrayList<String> collectImageUrls() {
        // Order is home buttons, then the tab bar background left, middle and right, then each
        // icon's up and down image. Null entries and empty URLs are skipped; duplicates are kept
        // and counted separately by ImageDownloader.
        final ArrayList<String> imageUrls = new ArrayList<>();

        final List<NavigationHomeButtonModel> buttons = response.getButtons();
        if (buttons != null && !buttons.isEmpty()) {
            for (final NavigationHomeButtonModel button : buttons) {
                if (button != null && !TextUtils.isEmpty(button.getImg_url())) {
                    imageUrls.add(button.getImg_url());
                }
            }
        }

        final NavigationBarModel tabBar = response.getTab_bar();
        if (null != tabBar) {
            NavigationBackgroundModel background = tabBar.getBackground();
            if (null != background) {
                if (!TextUtils.isEmpty(background.getBackground_left())) {
                    imageUrls.add(background.getBackground_left());
                }

                if (!TextUtils.isEmpty(background.getBackground_middle())) {
                    imageUrls.add(background.getBackground_middle());
                }

                if (!TextUtils.isEmpty(background.getBackground_right())) {
                    imageUrls.add(background.getBackground_right());
                }
            }

            final List<NavigationIconModel> icons = tabBar.getIcons();
            if (icons != null && !icons.isEmpty()) {
                for (final NavigationIconModel icon : icons) {
                    if (icon != null) {
                        if (!TextUtils.isEmpty(icon.getImg_press_up())) {
                            imageUrls.add(icon.getImg_press_up());
                        }

                        if (!TextUtils.isEmpty(icon.getImg_press_down())) {
                            imageUrls.add(icon.getImg_press_down());
                        }
                    }
                }
            }
        }

        return imageUrls;
    }

    private void applyCachedSkin() {
        final int skinId = response.getId();
        // Nothing below runs unless the JSON write succeeds, so this path never saves an id whose
        // info file was not written.
        if (FileUtils.writeString(JsonUtil.toJson(response), getSkinInfoPath(skinId))) {
            // Outside the begin window, or below the begin version, the skin is kept on disk but
            // the active skin is cleared. The id is saved either way, so updateSkin does not retry
            // it, and loadSavedSkin rechecks both windows each time it is called.
            if (isWithinTimeRange(response.getBegin_time(), response.getEnd_time())
                    && isWithinVersionRange(response.getBegin_version(), response.getEnd_version())) {
                CarApp.getInstance().setSkinResponse(response);
            } else {
                CarApp.getInstance().setSkinResponse(null);
            }

            ConfPrefs.putInt(SKIN_ID_KEY, skinId);
            // Posted via the main thread because this method can run on the fetch thread or a
            // loader thread through ApplySkinCallback.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.post(new SkinMarker());
                }
            });
        }
    }

    /**
     * 解析本地缓存的皮肤数据
     * 如果没有，则返回null
     */
    @Nullable
    public static AppSKinResponse loadSavedSkin() {
        int skinId = getSavedSkinId();
        // -1 is taken to mean no skin has been saved.
        if (skinId != -1) {
            String json = FileUtils.readFile(getSkinInfoPath(skinId));
            if (!TextUtils.isEmpty(json)) {
                AppSKinResponse result = JsonUtil.fromJson(json, AppSKinResponse.class);
                // Returns a skin only if it parses, passes validation and is inside both its time
                // and version windows now; otherwise null, while the file stays on disk.
                if (result != null && result.checkModelDataVaild()
                        && isWithinTimeRange(result.getBegin_time(), result.getEnd_time())
                        && isWithinVersionRange(result.getBegin_version(), result.getEnd_version())) {
                    return result;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    private static String hashFileName(final String url) {
        return fileNameGenerator.generate(url);
    }

    @NonNull
    public static HashMap<String, String[]> buildSkinResourceMap() {
        // Reads the active skin that applyCachedSkin set, not the file on disk.
        AppSKinResponse response = CarApp.getInstance().getSkinResponse();
        HashMap<String, String[]> resourceMap = new HashMap<>();
        if (null != response && response.checkModelDataVaild()) {
            String skinDirectory = getSkinDirectory(response.getId());
            NavigationBarModel tabBar = response.getTab_bar();
            // Once checkModelDataVaild passes, the tab bar, background, icons and words are
            // dereferenced without null checks.
            NavigationBackgroundModel bg = tabBar.getBackground();
            // Key "background" maps to [show type, left path, middle path, right path], each path
            // being skinDirectory plus the MD5 name, which matches ImageDownloader's target files.
            resourceMap.put("background", new String[]{
                    tabBar.getShow_type(),
                    skinDirectory + File.separator + hashFileName(bg.getBackground_left()),
                    skinDirectory + File.separator + hashFileName(bg.getBackground_middle()),
                    skinDirectory + File.separator + hashFileName(bg.getBackground_right())});
            List<NavigationIconModel> icons = tabBar.getIcons();
            for (NavigationIconModel icon : icons) {
                String[] iconResources = new String[]{
                        skinDirectory + File.separator + hashFileName(icon.getImg_press_up()),
                        skinDirectory + File.separator + hashFileName(icon.getImg_press_down())};
                // Keyed by icon title and holding [pressed-up path, pressed-down path]; a repeated
                // title overwrites the earlier entry.
                resourceMap.put(icon.getTitle(), iconResources);
            }

            NavigationWordsModel words = tabBar.getWords();
            // Key "words" holds [hide flag, pressed-up color, pressed-down color] as the model's
            // strings.
            resourceMap.put("words", new String[]{
                    words.getWord_hide(),
                    words.getWord_color_press_up(),
                    words.getWord_color_press_down()});
        }
        // The map is empty when there is no valid active skin.
        return resourceMap;
    }

    /**
     * 下载完成后应用皮肤
     */
    private class ApplySkinCallback implements ImageDownloader.DownloadDoneListener {
        /**
         * Called on whatever thread ImageDownloader reports completion from, which is why
         * applyCachedSkin posts its event to the main thread.
         */
        @Override
        public void onFinished() {
            applyCachedSkin();
        }
    }
}
