/*
 * Appends text lines to a file in the external storage root and sends error messages to Logcat,
 * through a lazily created singleton. The file name carries the second at which the instance was
 * created, so every line written through one instance lands in the same file.
 */
package com.zaldevan.carapp.cache;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 客户端写入文件日志, 使用sd卡存储空间
 * 注意：导致sd卡存储空间的持续占用。
 */

//这是一个单例类
public class FileLogger {
    private static FileLogger instance = null;
    /**
     * Whole seconds; for example, 1234 gives the file auto_up_1234.txt.
     */
    long startTime = 0;

    private FileLogger() {
        //创建文件名的时候使用
        startTime = System.currentTimeMillis() / 1000;
    }

    public static FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    public void logError(String msg) {
        // Goes only to Logcat under the tag InfocLog, never to the file.
        Log.e("InfocLog", msg);
    }

    public void writeLine(String msg) {
        appendToFile(msg);
    }

    /**
     * 将日志内容追加到文件
     */

    private void appendToFile(String msg) {
        String str = msg + "\r\n";
        String rootPath = Environment.getExternalStorageDirectory() + "/";
        String fileName = "auto_up_" + startTime + ".txt";
        String FilePath = rootPath + fileName;

        File file = new File(FilePath);
        OutputStream os = null;
        try {
            // Opened in append mode and closed again after each line, so nothing stays open
            // between calls.
            os = new FileOutputStream(file, true);//true表示在文件末尾追加写入
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // If opening fails, the trace is printed and the line is dropped without telling the
        // caller.
        if (os == null) {
            return;
        }
        try {
            os.write(str.getBytes());  //写内容，字符串到字节数组 str.getBytes()
            os.flush();//写完后，flush
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

}
