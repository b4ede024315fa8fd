package com.zaldevan.carapp.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** "check update" in the settings asks the server, downloads the newer version and offers it in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void checkFindsNewerVersionDownloadsAndOffersIt() {
        // The route must report success before its queued intent is read from the application.
        assertTrue(Router.getInstance().routeString("rrc://setting", RoutingPolicy.OpenMode.INNER));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Clicks closer than 500 ms to the clock's start count as double clicks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // On a device download ids start at 1 (the app reads ids <= 0 as "no task"); Robolectric's
        // start at 0, so another download takes that one first.
        DownloadManager dm = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other")));

        settings.findViewById(R.id.setting_check_update).performClick();
        final TextView newVersion = (TextView) settings.findViewById(R.id.setting_new_version);
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newVersion.getVisibility() == View.VISIBLE;
            }
        }));
        // The backend's data offer 4.8.0; this build is older.
        assertEquals("4.8.0", UpdateManager.getInstance().getLatestVersion());
        assertTrue(newVersion.getText().toString().contains("4.8.0"));

        ShadowDownloadManager shadowDm = shadowOf(dm);
        // Two requests: the one enqueued above, holding id 0, and the update's apk.
        assertEquals(2, shadowDm.getRequestCount());
        // The id kept in UpdatePreferences must find the update's request in the shadow, and its
        // uri must end in app.apk.
        DownloadManager.Request request = shadowDm.getRequest(new UpdatePreferences().getDownloadId());
        assertNotNull(request);
        assertTrue(shadowOf(request).getUri().toString().endsWith("app.apk"));

        // When the download is done, the dialog offers the file; confirming hands it to the installer.
        IntentFilter installer = new IntentFilter(Intent.ACTION_VIEW);
        installer.addCategory(Intent.CATEGORY_DEFAULT);
        installer.addDataScheme("file");
        try {
            installer.addDataType("application/vnd.android.package-archive");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception; the mime string here is well formed, and
            // any throw is turned into a test failure.
            throw new AssertionError(e);
        }
        ComponentName handler = new ComponentName("com.example.installer", "com.example.installer.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, installer);

        // The info is built by hand as a NORMAL update to 4.8.0, the same version the check found.
        UpdateModels.UpdateInfo info = new UpdateModels.UpdateInfo();
        info.version = "4.8.0";
        info.updateDesc = "fixes";
        info.updateType = UpdateModels.UpdateType.NORMAL;
        UpdateManager.getInstance().onDownloaded(info, "file:///sdcard/autoyard-4.8.0.apk");
        // Runs the main looper so any work onDownloaded posted has run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.update_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        // The install intent is read from the application's queue and must carry the file uri
        // given to onDownloaded unchanged.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/autoyard-4.8.0.apk", install.getDataString());
    }
}
