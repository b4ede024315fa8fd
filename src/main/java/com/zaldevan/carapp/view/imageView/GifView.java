/*
 * Shows a GIF as an ImageView, drawing frames with android.graphics.Movie. A GIF named in the
 * layout is decoded in the constructor and waits for play() to run it once. setMovieResource
 * decodes and loops at once. onMeasure, onDraw and startPlaying share the movie, playing, loop and
 * movieStart fields. While playing, the view is sized to the movie and each frame is drawn scaled
 * and centered. Otherwise it falls back to normal ImageView measuring and drawing.
 */
package com.zaldevan.carapp.view.imageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 播放 gif 资源的 ImageView。布局里 android:src 指向 gif 时 play() 从头播放一遍;
 * setMovieResource 设置的 gif 循环播放。不是 gif 时按普通图片显示。
 */
public class GifView extends ImageView {

    /**
     * Namespace for looking up the android:src attribute in the AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Null when nothing decodes to a playable movie; every playback path checks this first.
     */
    private Movie movie;
    /**
     * Uptime in milliseconds of the first frame drawn; 0 means playback has not started its clock
     * yet.
     */
    private long movieStart;
    private boolean playing;
    private boolean loop;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Takes the raw resource id, not the drawable ImageView builds from it, so the same
            // resource can also be read as a GIF stream. A value of 0 means no src attribute.
            int resId = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (resId != 0) {
                movie = decode(resId);
            }
        }
    }

    private Movie decode(int resId) {
        InputStream input = null;
        try {
            input = getResources().openRawResource(resId);
            Movie decoded = Movie.decodeStream(input);
            // A movie with zero duration is rejected here, because onDraw takes elapsed %
            // duration.
            return decoded != null && decoded.duration() > 0 ? decoded : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 设置 gif 并循环播放
     */
    public void setMovieResource(int resId) {
        movie = decode(resId);
        if (movie == null) {
            // The resource is not a usable GIF, so it is shown as an ordinary image instead.
            setImageResource(resId);
            return;
        }
        // While the movie plays, onDraw paints only movie frames and never calls super.onDraw.
        setImageDrawable(null);
        loop = true;
        startPlaying();
    }

    /**
     * 从头播放一遍
     */
    public void play() {
        if (movie == null) {
            return;
        }
        loop = false;
        startPlaying();
    }

    private void startPlaying() {
        // Movie.draw is not supported on a hardware-accelerated canvas, so the view switches to a
        // software layer before playing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Reset to 0 so the next onDraw records its own time as the start, and each play begins at
        // the first frame.
        movieStart = 0;
        playing = true;
        // onMeasure switches to the movie's own size while playing, so layout must run again.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && playing) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || !playing) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        long elapsed = now - movieStart;
        // A single play ends once a full duration has passed. Clearing playing and requesting
        // layout returns the view to the ImageView size and content.
        if (!loop && elapsed >= duration) {
            playing = false;
            requestLayout();
            super.onDraw(canvas);
            return;
        }
        // Wraps time into one cycle. For example, duration 1200 and elapsed 2500 shows the frame
        // at 100 ms.
        movie.setTime((int) (elapsed % duration));
        // Fit-inside scale, then centered. For example, a 300x200 view with a 100x100 movie gives
        // scale 2 and a translate of (50, 0).
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        int save = canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        // Schedules the next frame, so drawing repeats while the movie plays.
        postInvalidateOnAnimation();
    }
}
