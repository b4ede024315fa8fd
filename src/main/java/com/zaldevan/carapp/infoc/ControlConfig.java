package com.zaldevan.carapp.infoc;

import android.content.Context;

import com.zaldevan.carapp.cache.CommonBase;

import java.io.File;
import java.io.IOException;

public class ControlConfig {

    public final static int PRIORITY_LOW = -1;
    public final static int PRIORITY_NORMAL = 0;
    public final static int PRIORITY_HIGH = 1;
    /**
     * Java system property naming another log host (e.g. http://127.0.0.1:8080); when set, every
     * report is posted to its LOG_PATH instead of the addresses below.
     */
    public static final String LOG_BASE_PROPERTY = "carapp.infoc.base";
    private static final String LOG_PATH = "/index.php?c=userlog_collect&m=normal_collect";
    private final String DEFAULT_IP_URL = "http://203.0.113.10/index.php?c=userlog_collect&m=normal_collect";
    private final String DEFAULT_URL = "http://log.example/index.php?c=userlog_collect&m=normal_collect";;
    private final String CONFIG_FILE_NAME = "controlInfo.ini";
    boolean isLoaded ;
    private IniReader iniReader;

    /**
     * If the ini file cannot be opened, isLoaded stays false and every getter returns its default.
     */
    public ControlConfig(Context context) {
        isLoaded = false;
        try {
            iniReader = new IniReader(CommonBase.getInstance().getCacheDir().getAbsolutePath() + File.separatorChar + CONFIG_FILE_NAME);
            isLoaded = true;
        } catch (IOException e) {
            isLoaded = false;
            e.printStackTrace();
        }
    }

    public int getProduct() {
        if (isLoaded) {
            return iniReader.getInt("common", "product", 0);
        } else {
            return 0;
        }
    }

    public int getValidity() {
        if (isLoaded) {
            return iniReader.getInt("common", "validity", 0);
        } else {
            return 0;
        }
    }

    /**
     * Looks up the section named by optr and falls back to 10000 when the key or the file is
     * missing.
     */
    public int getProbability(String optr) {
        if (isLoaded) {
            return iniReader.getInt(optr, "probability", 10000);
        } else {
            return 10000;
        }
    }

    public int getUserProbability(String optr) {
        if (isLoaded) {
            return iniReader.getInt(optr, "userprobability", 10000);
        } else {
            return 10000;
        }
    }

    /**
     * When loaded and on wifi, the fixed IP URL is returned whatever the priority. Otherwise the
     * key is "server" plus the priority, e.g. "server0" for 0, with DEFAULT_URL as the fallback.
     * The LOG_BASE_PROPERTY setting, when given, comes before all of these.
     */
    public String getServerUrl(int priority) {
        String configuredUrl = System.getProperty(LOG_BASE_PROPERTY);
        if (configuredUrl != null && configuredUrl.length() > 0) {
            return configuredUrl + LOG_PATH;
        }
        if (isLoaded) {
            if(CommonBase.getInstance().isWifi())
                return DEFAULT_IP_URL;
            String server = "server" + priority;
            return iniReader.getString("common", server, DEFAULT_URL);
        } else {
            return DEFAULT_URL;
        }
    }


}
