/*
 * Base for bitmap sprites: subclasses draw each frame in drawFrame, and draw centers the bitmap on
 * (x, y). By default a sprite never expires and always draws.
 */
package com.zaldevan.carapp.view.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class Sprite {

    protected float x;
    protected float y;
    protected long startTime;
    protected boolean visible;
    protected boolean hidden;
    protected long duration;
    protected Bitmap bitmap;

    public boolean isExpired(){
        return false;
    }

    public abstract void drawFrame(Canvas canvas, int width, int height);

    public void draw(Canvas canvas){
        // Centers using integer halves: a 40x20 bitmap at (100, 50) lands at (80, 40); bitmap must
        // be set first.
        canvas.drawBitmap(bitmap, x - bitmap.getWidth()/2, y - bitmap.getHeight()/2, null);
    }

    /**
     * 控制物体出现/消失
     * @return true: 消失不显示
     */
    public boolean isHidden(){
        return hidden;
    }

    /**
     * 执行动画的条件
     * @return true:执行动画
     */
    public boolean shouldDraw(){
        return true;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
