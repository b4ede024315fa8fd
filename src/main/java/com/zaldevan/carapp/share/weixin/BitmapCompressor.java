/*
 * Encodes a Bitmap as lossless PNG bytes in memory, optionally recycling the source bitmap, for
 * use as share thumbnail data.
 */
package com.zaldevan.carapp.share.weixin;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class BitmapCompressor {
    /**
     * 将 bitmap 转化为 png 格式的 byte[]
     *
     * @param bmp  原始图片
     * @param recycle 是否回收bmp源文件
     * @return byte[]
     */
    @Nullable
    public static byte[] toPngBytes(@NonNull Bitmap bmp, boolean recycle) {
        byte[] result = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // PNG is lossless, so the encoder ignores the quality value 100. Recycling comes after
        // compress has read the pixels, so it cannot corrupt the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            bmp.recycle();
        }
        result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
