/*
 * Replaces this app's own phone-book entry with one contact built from resources: a display name,
 * a list of mobile numbers and a version string read once in the constructor. saveContacts queries
 * raw contacts tagged with ACCOUNT_TYPE that are not flagged deleted, queues a delete for each,
 * then queues one raw-contact insert, one name row and one phone row per number. All of these go
 * to the contacts provider in a single applyBatch call. On success the resource version is stored
 * under VERSION_KEY in ConfPrefs, and isVersionChanged compares that stored value with the current
 * resource version.
 */
package com.zaldevan.carapp.business.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.util.StatisticUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对更新版本的通讯录进行更新
 */
public class InsertPhoneNumberOperation {

    private final static String TAG = "InsertPhoneNumberOperation";
    /**
     * Preferences key for the version string; saveVersion writes it only after the batch yields a
     * positive raw contact id.
     */
    private static final String VERSION_KEY = "phone_version";
    /**
     * Account type set on every inserted raw contact and used to select the ones to delete, so
     * each run finds and removes the previous run's entry.
     */
    private static final String ACCOUNT_TYPE = "com.zaldevan.android";

    @NonNull
    private final WeakReference<Context> contextRef;
    private final String contactName;
    private final String[] phoneNumbers;
    private final String contactVersion;

    private static class ExecutorHolder {
        private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    }

    /**
     * Name, numbers and version are read from resources here, once, so later work in this object
     * always uses these values.
     */
    public InsertPhoneNumberOperation(@NonNull final Context context) {
        this.contextRef = new WeakReference<>(context);
        this.contactName = context.getString(R.string.rrc_contact_name);
        this.phoneNumbers = context.getResources().getStringArray(R.array.rrc_contacts);
        this.contactVersion = context.getResources().getString(R.string.rrc_contact_version);
    }

    public void onComplete() {
    }

    /**
     * Builds the delete-then-insert operation list and applies it in one batch, then logs a
     * success or failure event.
     */
    private void saveContacts() {
        final Context context = contextRef.get();
        if (context != null) {
            LogUtil.logValue(TAG, "save contact startTime is "
                    + System.currentTimeMillis());
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            Cursor cursor = null;
            try {
                // Selects only ids of raw contacts with our account type whose DELETED column is
                // not "1", so rows already marked deleted are skipped.
                cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                        new String[]{BaseColumns._ID},
                        RawContacts.ACCOUNT_TYPE + "=? and " + RawContacts.DELETED + "<>?",
                        new String[]{ACCOUNT_TYPE, "1"},
                        null);

                // A null cursor, such as from a failed query, leaves the list empty and only the
                // inserts follow.
                while (cursor != null && cursor.moveToNext()) {
                    LogUtil.logValue(TAG, " delete execute");
                    operations.add(
                            (ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                                    RawContacts.CONTENT_URI, cursor.getLong(0)))).build());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Index of the raw-contact insert that the data rows refer back to; e.g. two old
            // contacts give deletes at 0 and 1, so start = 2 and each data row takes
            // RAW_CONTACT_ID from results[2].
            final int start = operations.size();

            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                    .withValue(RawContacts.ACCOUNT_NAME, contactName)
                    .build());

            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                            start)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            contactName)
                    .build());

            // One TYPE_MOBILE row per configured number; an empty array still creates the contact
            // with only its name row.
            for (final String phoneNumber : phoneNumbers) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                start)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }

            // Any exception from the batch or from reading the result counts as failure; the
            // version is then not stored, so isVersionChanged keeps reporting a change.
            try {
                ContentProviderResult[] results = context.getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, operations);
                // Reads the new raw contact's id from the insert result URI at index start; an id
                // of zero or less is treated as failure.
                long rawContactId = ContentUris.parseId(results[start].uri);
                if (rawContactId > 0) {
                    saveVersion();
                    StatisticUtils.logEvent("insert_phone_success");
                } else {
                    StatisticUtils.logEvent("insert_phone_fail");
                }
            } catch (Exception e) {
                StatisticUtils.logEvent("insert_phone_fail");
                e.printStackTrace();
            }

            LogUtil.logValue(TAG, "save contact endTime is "
                    + System.currentTimeMillis());
        }
    }

    private boolean isVersionChanged() {
        // TextUtils.equals is null-safe, so a missing stored value compares unequal to a non-null
        // resource version.
        return !TextUtils.equals(contactVersion, loadSavedVersion());
    }

    private void saveVersion() {
        ConfPrefs.putString(VERSION_KEY, contactVersion);
    }

    private static String loadSavedVersion() {
        return ConfPrefs.getString(VERSION_KEY);
    }
}
