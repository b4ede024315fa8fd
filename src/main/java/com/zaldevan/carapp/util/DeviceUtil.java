/*
 * Produces one persistent device identifier. The first call walks a chain of hardware and system
 * identifiers and rejects any that is empty or matches a pattern in a bundled asset. It tags the
 * chosen source with a one-letter prefix and stores the result in ConfPrefs under DEVICE_ID_KEY,
 * and later calls return that stored value. The public IMEI and subscriber-id readers swallow
 * failures and return null, which the validity check treats like an empty value. Log output here
 * is written only when DeviceInfo reports not supported.
 */
package com.zaldevan.carapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.storage.ConfPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtil {
    /**
     * Asset read by isInvalidImei. Each line is a regular expression, and a candidate id that
     * fully matches any line is rejected.
     */
    private static final String INVALID_IMEI_FILE = "invalid-imei.idx";
    /**
     * Preferences key for the chosen id. It is public, so code outside this class can refer to the
     * same preferences entry.
     */
    public static final String DEVICE_ID_KEY = "rrcDeviceId";
    private static final String TAG = "DeviceUtil";

    /**
     * 根据IMEI->CPU Serial->Serial->Android_ID->IMSI->UUID 依次获取
     * 注意：如果测试机型IMEI不支持则顺延
     *
     * @return 唯一的设备ID
     */
    public static synchronized String getDeviceId(Context context) {

        // The class-level lock makes the read, create and store sequence run for one caller at a
        // time. An empty stored value sends the call to createDeviceId again.
        String deviceId = ConfPrefs.getString(DEVICE_ID_KEY);

        if (TextUtils.isEmpty(deviceId)) {
            return createDeviceId(context);
        }

        return deviceId;
    }

    /**
     * Any exception is caught and logged. The value deviceId held at that moment is returned,
     * which may be null.
     */
    private static String createDeviceId(Context context) {
        String deviceId = null;
        try {
            //优先使用imei
            deviceId = getImei(context);
            if (!DeviceInfo.getInstance().isSupported()) {
                Log.d(TAG, "imei=" + deviceId);
            }
            if (isInvalidImei(context, deviceId)) {
                //再尝试使用cpu序列号
                deviceId = readCpuSerial();
                if (deviceId != null) {
                    deviceId = deviceId.toLowerCase();
                }
                if (isInvalidImei(context, deviceId)) {
                    //再尝试使用设备序列号
                    deviceId = getBuildSerial();
                    if (isInvalidImei(context, deviceId)) {
                        //再尝试使用androidId
                        deviceId = getAndroidId(context);
                        if (isInvalidImei(context, deviceId)) {
                            //再尝试使用imsi
                            deviceId = getSubscriberId(context);
                            // When every source is rejected, the id is "U" followed by 32 random
                            // hex characters, 33 characters in total. It stays stable across calls
                            // only because it is stored below.
                            if (isInvalidImei(context, deviceId)) {
                                //如何都没有则使用生成算法
                                deviceId = "U" + generateRandomId();
                            } else {
                                //取imsi值成功
                                deviceId = "I" + deviceId;
                            }
                        } else {
                            //取androidId值成功
                            deviceId = "A" + deviceId;
                        }
                    } else {
                        //取serial值成功
                        deviceId = "S" + deviceId;
                    }
                } else {
                    //取cpuSerial值成功
                    deviceId = "C" + deviceId;
                }
            }
            // An empty result is not stored, so a later getDeviceId call runs the whole chain
            // again.
            if (!TextUtils.isEmpty(deviceId)) {
                //将deviceId保存到preference里
                ConfPrefs.putString(DEVICE_ID_KEY, deviceId);
            }
            if (!DeviceInfo.getInstance().isSupported()) {
                Log.e(TAG, "create deviceId = " + deviceId);
            }
        } catch (Exception exception) {
            if (!DeviceInfo.getInstance().isSupported()) {
                Log.e(TAG, "onError Exception = " + exception);
            }
        }
        return deviceId;
    }

    /**
     * 从/proc/cpuinfo读取CPU序列号
     */
    private static String readCpuSerial() {
        // Runs cat on /proc/cpuinfo and scans at most 99 lines, as i runs from 1 to 99. It looks
        // for the first line containing "serial" with a colon past position 0 and returns the
        // lowercased, trimmed text after the first colon. For example, "Serial : 00ab" yields
        // "00ab". Returns null if no such line appears or an IOException occurs.
        String result = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        Process cmd = null;
        try {
            cmd = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            isr = new InputStreamReader(cmd.getInputStream());
            br = new LineNumberReader(isr);

            int NUM_LINES = 100;
            for (int i = 1; i < NUM_LINES; i++) {
                String str = br.readLine();
                if (str == null) {
                    break;
                }
                str = str.toLowerCase();
                int pos = str.indexOf("serial");
                int posColon = str.indexOf(":");
                // The colon may come before or after the word. Only the first colon on the line
                // splits the key from the value.
                if (pos > -1 && posColon > 0) {
                    result = str.substring(posColon + 1);
                    result = result.trim();
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The readers are closed and the process destroyed in finally, so cleanup also happens
            // after the early break or an exception.
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    // intentionally blank
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    // intentionally blank
                }
            }
            if (cmd != null) {
                cmd.destroy();
            }
        }
        return result;
    }

    /**
     * SIM卡MCC MNC + MSIN
     *
     * @return subscriberId or null
     */
    public static String getSubscriberId(Context context) {
        // Any failure, such as a SecurityException from a missing permission, is caught, printed,
        // and yields null.
        String subscriberId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriberId;
    }

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        // Like getSubscriberId, any exception is printed and null is returned; isInvalidImei
        // treats null as invalid, so the chain moves on.
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 合成一个唯一ID
     */
    private static String generateRandomId() {
        // Removing the four hyphens from a random UUID string leaves 32 hex characters. Null is
        // returned only if an exception is raised.
        String ucToken = null;
        try {
            UUID uuid = UUID.randomUUID();
            ucToken = uuid.toString();
            ucToken = ucToken.replaceAll("-", "");
            ucToken = ucToken.replace(":", "");
            ucToken = ucToken.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ucToken;
    }

    /**
     * 获取Android ID
     */
    private static String getAndroidId(Context context) {
        String androidId = null;
        // Read only on API level FROYO or later, otherwise null. The value is lowercased, so asset
        // patterns are tested against lowercase text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null) {
                    androidId = androidId.toLowerCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (!DeviceInfo.getInstance().isSupported()) {
            Log.d(TAG, "android_id=" + androidId);
        }
        return androidId;
    }

    /**
     * 获取设备序列号
     */
    @SuppressLint("NewApi")
    private static String getBuildSerial() {
        String buildSerial = null;
        // Build.SERIAL is read only on API level 9 or later, otherwise the result is null.
        if (Build.VERSION.SDK_INT >= 9) {
            buildSerial = Build.SERIAL;
        }
        if (!DeviceInfo.getInstance().isSupported()) {
            Log.d(TAG, "serial=" + buildSerial);
        }
        return buildSerial;
    }


    /**
     * Returns true for null or empty input and for any value that fully matches a line of the
     * asset. A non-empty value counts as valid when the asset cannot be opened or read, because
     * that exception only ends the scan.
     */
    private static boolean isInvalidImei(Context context, String imei) {
        boolean result = true;
        if (!TextUtils.isEmpty(imei)) {
            result = false;
            InputStream stream = null;
            try {
                stream = context.getAssets().open(INVALID_IMEI_FILE);
                if (!DeviceInfo.getInstance().isSupported()) {
                    Log.i(TAG, "Opening in assets: " + INVALID_IMEI_FILE);
                }
                if (stream != null) {
                    BufferedReader reader =
                            new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        boolean matched = false;
                        try {
                            // Each line is compiled as a regex that must match the whole value. A
                            // line that fails to compile is printed and skipped rather than ending
                            // the scan.
                            Matcher matcher = Pattern.compile(line).matcher(imei);
                            matched = matcher.matches();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning inside try still runs finally, which closes the asset stream.
                        if (matched) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        // intentionally blank
                    }
                }
            }
        }
        return result;
    }
}
