/*
 * Shows the list of cars that match one car, using the id and name from the launching intent. A
 * fresh start fetches page 1 over the network, and a restored screen rebuilds the list from a
 * per-car JSON cache file instead. The fetch answers through a static callback that holds the
 * activity weakly and passes the result to showInfo. showInfo caches fresh results and installs a
 * new SameCarListAdapter. The car id and name survive in the saved state so the restored screen
 * finds the same cache file, and onDestroy removes that file once the screen is finishing.
 */
package com.zaldevan.carapp.samecar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.phonelist.PhoneNumberConfig;
import com.zaldevan.carapp.data.httpdataCtrl.FetchMineCtrl;
import com.zaldevan.carapp.library.model.ResponseCallback;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.route.RouteNavigator;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.BaseActivity;
import com.zaldevan.carapp.util.IntentUtil;
import com.zaldevan.carapp.util.IoUtils;
import com.zaldevan.carapp.util.JsonUtil;
import com.zaldevan.carapp.view.TitleBar;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class SameCarActivity extends BaseActivity {
    /**
     * Both extras are required, and onCreate finishes the screen at once if either is missing.
     */
    public static final String EXTRA_CAR_NAME = "car_name";
    public static final String EXTRA_CAR_ID = "car_id";

    /**
     * Base name of the cache file: cacheFileName appends the car id, and the temporary write file
     * uses the same base.
     */
    private static final String SAME_CAR_FILE = "same_car";
    private static final String TMP_SUFFIX = ".tmp";
    private static final String TMP_FILE_NAME = SAME_CAR_FILE + TMP_SUFFIX;

    private ListView listView;
    private ProgressBar progressBar;

    private String carName;
    private String carId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.same_car);

        initViews();

        // A null saved state means a fresh launch that fetches data; otherwise the screen is being
        // recreated and reads the cache instead of fetching again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null || (!intent.hasExtra(EXTRA_CAR_NAME) || !intent.hasExtra(EXTRA_CAR_ID))) {
                finish();
                return;
            }

            carName = intent.getStringExtra(EXTRA_CAR_NAME);
            carId = intent.getStringExtra(EXTRA_CAR_ID);

            // onLoaded does nothing while the weak reference is unset, so the activity is bound
            // before the fetch starts.
            SameCarLoadCallback cb = new SameCarLoadCallback();
            cb.bindActivity(this);
            FetchMineCtrl.fetchSameCar(carId, 1, cb);
        } else {
            carName = savedInstanceState.getString(EXTRA_CAR_NAME, "");
            carId = savedInstanceState.getString(EXTRA_CAR_ID, "");
            // checkNetwork returns the cached JSON for carId, or an empty string if the file
            // cannot be read; showInfo does nothing when the parse yields null.
            String cache = checkNetwork();
            SameCarInfo info = JsonUtil.fromJson(cache, SameCarInfo.class);
            // true marks the data as cached so showInfo does not write it back; the spinner is
            // hidden here because no request is pending.
            showInfo(info, true);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the two values the restore branch of onCreate reads back; the car id selects
        // the cache file.
        outState.putString(EXTRA_CAR_ID, carId);
        outState.putString(EXTRA_CAR_NAME, carName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed for good is never restored, so its car's cache file goes with it.
        if (isFinishing()) {
            deleteFile(cacheFileName());
        }
    }

    /**
     * Being a static nested class, it carries no implicit reference to the activity, and the weak
     * reference lets a closed activity be collected while the request is still running.
     */
    private static class SameCarLoadCallback implements ResponseCallback<SameCarInfo> {

        @Nullable
        WeakReference<SameCarActivity> activityRef;

        public void bindActivity(SameCarActivity activity) {
            activityRef = new WeakReference<SameCarActivity>(activity);
        }

        /**
         * Hides the progress bar after both success and failure, but only while the activity still
         * exists and is not finishing; a successful result, even null, goes to showInfo, which
         * skips null.
         */
        public void onLoaded(boolean isSuc, SameCarInfo data) {
            if (activityRef != null) {
                SameCarActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (isSuc) {
                    activity.showInfo(data, false);
                }

                activity.progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onResult(@Nullable SameCarInfo data) {
            onLoaded(true, data);
        }

        @Override
        public void onFailure(@Nullable String errorMsg) {
            onLoaded(false, null);
        }
    }

    /**
     * Each call builds a new adapter. setTitle comes before setData because the adapter reads the
     * title only when it creates the title row.
     */
    private void showInfo(SameCarInfo info, boolean isFromCache) {
        if (info != null) {
            if (!isFromCache) {
                writeCache(JsonUtil.toJson(info));
            }

            SameCarListAdapter adapter = new SameCarListAdapter();
            adapter.setTitle(carName);
            adapter.setData(info);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Writes to a temporary file and renames it over the per-car cache only after the whole write
     * succeeded, so a failed write leaves any earlier cache untouched.
     */
    private void writeCache(@Nullable String jsonStr) {
        if (jsonStr == null) {
            return;
        }

        FileOutputStream out = null;
        boolean write_success = false;
        try {
            out = getApplicationContext().openFileOutput(TMP_FILE_NAME, MODE_PRIVATE);
            out.write(jsonStr.getBytes());
            write_success = true;
        } catch (Exception e) {
            // nothing to do
        } finally {
            IoUtils.closeQuietly(out);
        }

        if (write_success) {
            File tmpFile = new File(getFilesDir() + "/" + TMP_FILE_NAME);
            if (tmpFile.exists()) {
                tmpFile.renameTo(new File(getFilesDir() + "/" + cacheFileName()));
            }
        }

        // Runs on every path past the null check and removes a temporary file left by a failed
        // write or rename; after a successful rename there is nothing to delete.
        getApplicationContext().deleteFile(TMP_FILE_NAME);
    }

    private String cacheFileName() {
        // For example, carId "123" gives "same_car_123", so each car has its own cache file.
        return SAME_CAR_FILE + "_" + carId;
    }

    /**
     * This reads the whole cache file as UTF-8 text. It never returns null, and any
     * exception yields "".
     */
    @NonNull
    private String checkNetwork() {
        FileInputStream in = null;
        boolean read_success = false;
        StringBuilder builder = new StringBuilder();
        try {
            in = CarApp.getInstance().openFileInput(cacheFileName());
            builder.append(IoUtils.readToString(in));
            read_success = true;
        } catch (Exception e) {
            // do nothing
        } finally {
            IoUtils.closeQuietly(in);
        }

        return read_success ? builder.toString() : "";
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setExtendTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.callPhone(SameCarActivity.this,
                        PhoneNumberConfig.getInstance().getSellPhone());
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.info_list);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        initTitleBar();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() == null) {
                    return;
                }

                int type = parent.getAdapter().getItemViewType(position);
                if (type != SameCarListAdapter.TYPE_RRC_ITEM) {
                    // don't response click event except the rrc item
                    return;
                }

                // For rows typed TYPE_RRC_ITEM, getItem returns a SameCarItem, whose id is handed
                // to RouteNavigator; the instanceof check also rejects a null item.
                final Object data = parent.getAdapter().getItem(position);
                if (data != null && data instanceof SameCarInfo.SameCarItem) {
                    SameCarInfo.SameCarItem item = (SameCarInfo.SameCarItem) data;
                    RouteNavigator.openCarPage(item.id);
                }
            }
        });

        // recycle images
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // When a row goes to the scrap heap, its image child, if it is a
                // UniversalImageView, gets a null URL before the row is reused for another item.
                if (view instanceof ViewGroup) {
                    View subView = ((ViewGroup) view).findViewById(R.id.image);
                    if (subView != null && subView instanceof UniversalImageView) {
                        ((UniversalImageView) subView).setImageUrl(null);
                    }
                }
            }
        });
    }

    @Override
    protected String[] getExtraPageNames() {
        return new String[]{"同款车列表页", "same_car"};
    }

    @NonNull
    @Override
    public PageId getPageId() {
        return PageId.SAME_CAR;
    }
}
