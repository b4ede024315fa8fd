package com.channel.reader;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Stand-in for {@code com.channel.reader.ChannelReader} (no artifact exists): reads the
 * distribution channel written into the installed APK's zip comment, or null when there is none.
 */
public class ChannelReader {
    private static String sChannel;
    private static boolean sRead;

    public static synchronized String getChannel(Context context) {
        if (!sRead) {
            sRead = true;
            ZipFile apk = null;
            try {
                apk = new ZipFile(context.getApplicationInfo().sourceDir);
                String comment = apk.getComment();
                sChannel = comment == null || comment.trim().length() == 0 ? null : comment.trim();
            } catch (IOException e) {
                sChannel = null;
            } finally {
                if (apk != null) {
                    try {
                        apk.close();
                    } catch (IOException e) {
                        // nothing left to do
                    }
                }
            }
        }
        return sChannel;
    }
}
