/*
 * Plays a full-screen reward animation over a dim background: coins fall to a meeting point, then
 * a car bitmap shakes sideways, and a banner stays drawn on top throughout. start or reset must
 * run before the first draw, because reset builds the sprite list, the car and the banner that
 * onDraw reads. Each onDraw advances every sprite from the wall-clock time and invalidates again
 * while anything still moves. When the car stops, the view hides itself after 500 ms and calls the
 * AnimationEndListener.
 */
package com.zaldevan.carapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.zaldevan.carapp.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * [奖券]动画
 */
public class CouponAnimationView extends View {
    public CouponAnimationView(Context context) {
        this(context, null);
    }

    public void setListener(AnimationEndListener endListener) {
        this.endListener = endListener;
    }

    public static double angle(int x1, int y1, int x, int y) {

        // Returns the direction from (x1, y1) to (x, y) in degrees, from -180 to 180. For example,
        // (0, 0) to (0, 10) gives 90 because screen y grows downward.
        return Math.toDegrees(Math.atan2(y - y1, x - x1));
    }

    public interface AnimationEndListener {
        void onEnd();
    }

    public CouponAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setting any listener makes the view clickable, so taps on the overlay are used up here
        // and do not reach the views below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore click event in background
            }
        });
    }

    private List<Sprite> sprites;
    private SmileCarSprite smileCar;
    private Sprite banner;
    /**
     * Boxed, so it is null until reset first sets it; it keeps hideRunnable from being posted more
     * than once per run.
     */
    private Boolean endScheduled;
    private AnimationEndListener endListener;
    /**
     * Runs 500 ms after the car stops bouncing; reset removes it, so a restart cancels a pending
     * end.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
            if (endListener != null) {
                endListener.onEnd();
            }
        }
    };

    /**
     * Base for one drawn element. layout fixes the position the first time it is called, with the
     * view size known; isAnimating advances the state; draw centers the bitmap on (x, y).
     */
    private abstract static class Sprite {
        /**
         * Implementations act only while initialized is false, so later frames do not reset the
         * start time or position.
         */
        public abstract void layout(Canvas canvas, int maxWidth, int maxHeight);

        public boolean isFinished() {
            return false;
        }

        public void draw(Canvas canvas) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, null);
        }

        public boolean isAnimating() {
            return true;
        }

        Bitmap bitmap;
        long startTime;
        float x;
        float y;
        long duration;
        boolean initialized;

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    private static class CoinSprite extends Sprite {
        @Override
        public void setDuration(int duration) {
            // The 300 ms taken off shortens each coin's flight; a requested 600 ms becomes 300 ms.
            this.duration = duration - 300;
        }

        /**
         * startPoint and endPoint are fractions of the view size and are scaled in place to pixels
         * on the first layout call.
         */
        public CoinSprite(Bitmap bitmap, PointF startPoint, PointF endPoint, float scale, boolean enableRotate) {
            super();
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.scale = scale;
            this.bitmap = bitmap;
            scaledWidth = bitmap.getWidth() * scale;
            scaledHeight = bitmap.getHeight() * scale;
            // Integer division gives the unscaled center, which is the pivot for rotation before
            // scaling.
            halfWidth = bitmap.getWidth() / 2;
            halfHeight = bitmap.getHeight() / 2;
            rotates = enableRotate;
        }

        Matrix matrix;
        PointF startPoint;
        PointF endPoint;
        float scale;
        float scaledWidth;
        float scaledHeight;
        float halfWidth;
        float halfHeight;
        float rotation;
        float velocityX;
        float velocityY;
        float deltaX;
        float deltaY;
        boolean rotates;

        @Override
        public void layout(Canvas canvas, int maxWidth, int maxHeight) {
            if (!initialized) {
                startTime = System.currentTimeMillis();
                initialized = true;
                startPoint.x *= maxWidth;
                startPoint.y *= maxHeight;
                endPoint.x *= maxWidth;
                endPoint.y *= maxHeight;
                if (rotates) {
                    // The angle points from the end back toward the start; adding 90 degrees tilts
                    // the bitmap to match the path.
                    rotation = (float) angle((int) (endPoint.x), (int) (endPoint.y), (int) (startPoint.x), (int) (startPoint.y)) + 90;
                }
                deltaX = endPoint.x - startPoint.x;
                deltaY = endPoint.y - startPoint.y;
                x = startPoint.x;
                y = startPoint.y;
                // Chosen so that x = start + velocity * t * t / 2 reaches the end exactly at t =
                // duration: uniform acceleration from rest. For example, a 200 px drop over 300 ms
                // gives about 0.00444 px/ms², so at 150 ms the coin has covered 50 px, a quarter
                // of the way.
                velocityX = 2 * deltaX / (duration * duration);
                velocityY = 2 * deltaY / (duration * duration);
                // create transform matrix
                matrix = new Matrix();
                matrix.reset();
            }
        }

        @Override
        public boolean isAnimating() {
            long currentTime = System.currentTimeMillis();
            long timeSlapse = currentTime - startTime;
            // Past the duration, the position is not updated again and false is returned, so
            // onDraw removes the coin.
            if (timeSlapse < duration) {
                // calculate bitmap transform
                x = startPoint.x + velocityX * (timeSlapse * timeSlapse) / 2;
                y = startPoint.y + velocityY * (timeSlapse * timeSlapse) / 2;
                if (rotates) {
                    // Rotates about the unscaled center, then scales, then moves the scaled center
                    // onto (x, y).
                    matrix.setRotate(rotation, halfWidth, halfHeight);
                    matrix.postScale(scale, scale);
                } else {
                    matrix.setScale(scale, scale);
                }
                matrix.postTranslate(x - scaledWidth / 2f, y - scaledHeight / 2f);
                return true;
            }
            return false;
        }

        @Override
        public boolean isFinished() {
            // Always true, so a coin that stops animating is dropped from the list at once.
            return true;
        }

        @Override
        public void draw(Canvas canvas) {
            // Uses the matrix instead of the base centering, so rotation and scale apply.
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private static class SmileCarSprite extends Sprite {
        public SmileCarSprite(Bitmap bitmap, PointF position) {
            super();
            this.position = position;
            this.bitmap = bitmap;
        }

        /**
         * A separate timing pair from the base fields; only startTime2 set by start drives the
         * bounce.
         */
        int duration2;
        boolean running;
        int bounceCount;
        float baseX;
        long startTime2;
        int amplitude = 20;
        PointF position;
        int bounceInterval = 1;
        boolean startUp = true;

        public void setDuration2(int duration) {
            this.duration2 = duration;
        }

        public void setBounceCount(int bounceCount) {
            this.bounceCount = bounceCount;
            // setDuration2 must come first because the interval divides the current duration2;
            // with 300 ms and 4 bounces it is 75 ms.
            bounceInterval = duration2 / this.bounceCount;
        }

        public boolean updateBounce() {

            boolean bounced = false;

            long currentTime = System.currentTimeMillis();
            long timeSlapse = currentTime - startTime2;
            if (running && timeSlapse <= duration2) {
                // Draws a triangle wave: the offset grows linearly to amplitude at mid-interval
                // and back to zero. With 75 ms intervals and amplitude 20, at 37 ms the index is
                // 1, which is odd and so negative, giving about -19.7; at 112 ms the index is 2,
                // giving about +19.7, so the car shakes left then right.
                int bounceIndex = (int) (timeSlapse / bounceInterval) + 1;
                float bounceFraction = (float) timeSlapse % bounceInterval / (float) bounceInterval;
                float delta = amplitude * (1 - 2 * Math.abs(bounceFraction - 0.5f));
                if (startUp) {
                    if (bounceIndex % 2 == 1) {
                        delta = -delta;
                    }
                } else {
                    if (bounceIndex % 2 == 0) {
                        delta = -delta;
                    }
                }
                x = baseX + delta;
                bounced = true;
            }

            // False before start and after duration2 has passed; onDraw uses the second case to
            // schedule the end.
            return bounced;
        }

        public void start() {
            // Guarded so the repeated calls from onDraw keep the first start time.
            if (!running) {
                running = true;
                startTime2 = System.currentTimeMillis();
            }
        }

        public void setAmplitude(int amplitude) {
            this.amplitude = amplitude;
        }

        @Override
        public void layout(Canvas canvas, int maxWidth, int maxHeight) {
            if (!initialized) {
                startTime = System.currentTimeMillis();
                initialized = true;
                baseX = maxWidth * position.x;
                x = maxWidth * position.x;
                y = maxHeight * position.y;
            }
        }
    }

    private static class BannerSprite extends Sprite {
        public BannerSprite(Bitmap bitmap, PointF position) {
            super();
            this.position = position;
            this.bitmap = bitmap;
        }

        PointF position;

        @Override
        public void layout(Canvas canvas, int maxWidth, int maxHeight) {
            if (!initialized) {
                startTime = System.currentTimeMillis();
                initialized = true;
                x = maxWidth * position.x;
                y = maxHeight * position.y;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // render coin animations
        boolean isAnimating = false;
        // A coin that is still moving is drawn; a finished one is removed, and isAnimating stays
        // true so one more frame runs without it.
        Iterator<Sprite> iterator = sprites.iterator();
        while (iterator.hasNext()) {
            Sprite sprite = iterator.next();
            sprite.layout(canvas, getMeasuredWidth(), getMeasuredHeight());
            if (sprite.isAnimating()) {
                sprite.draw(canvas);
                isAnimating = true;
            } else if (sprite.isFinished()) {
                // remove animation from queue
                iterator.remove();
                isAnimating = true;
            }
        }
        // render bounced car animation
        smileCar.layout(canvas, getMeasuredWidth(), getMeasuredHeight());
        smileCar.draw(canvas);
        // This runs again on every frame once the list is empty, but start keeps the first start
        // time, so the bounce lasts 300 ms from the moment the last coin lands.
        if (sprites.isEmpty()) {
            smileCar.setDuration2(300);
            smileCar.setBounceCount(4);
            smileCar.setAmplitude(20);
            smileCar.start();
        }
        if (smileCar.updateBounce()) {
            isAnimating = true;
        } else if (!endScheduled && smileCar.running) {
            endScheduled = true;
            postDelayed(hideRunnable, 500);
        }


        // render banner
        banner.layout(canvas, getMeasuredWidth(), getMeasuredHeight());
        banner.draw(canvas);

        if (isAnimating) {
            // Once nothing is moving, no new frame is requested and the last frame stays on screen
            // until hideRunnable hides the view.
            invalidate();
        }
    }

    public void start() {
        setVisibility(View.VISIBLE);
        // Rebuilds every sprite, so calling start again replays the animation from the beginning.
        reset();
        invalidate();
    }

    public void reset() {

        // cancel animation
        removeCallbacks(hideRunnable);
        endScheduled = false;

        // setup background
        setBackgroundColor(getResources().getColor(R.color.transparent_black_80));

        // setup coin list
        sprites = new LinkedList<Sprite>();

        // Lifts each coin's start y by 0.4 of the height, so coins begin near the top; all coins
        // end at (0.5, 0.61), where the car sits.
        float offsetY = 0.4f;

        float scale = 0.5f;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.coin);
        Sprite sprite;

        sprite = new CoinSprite(bmp, new PointF(0.28f, 0.48f - offsetY), new PointF(0.5f, 0.61f),
                scale, true);
        sprite.setDuration(600);
        sprites.add(sprite);
        sprite = new CoinSprite(bmp, new PointF(0.6f, 0.35f - offsetY), new PointF(0.5f, 0.61f),
                1f, true);
        sprite.setDuration(750);
        sprites.add(sprite);
        sprite = new CoinSprite(bmp, new PointF(0.473f, 0.22f - offsetY), new PointF(0.5f, 0.61f),
                0.6f, true);
        sprite.setDuration(900);
        sprites.add(sprite);
        sprite = new CoinSprite(bmp, new PointF(0.72f, 0.45f - offsetY), new PointF(0.5f, 0.61f),
                0.6f, true);
        sprite.setDuration(500);
        sprites.add(sprite);
        sprite = new CoinSprite(bmp, new PointF(0.67f, 0.54f - offsetY), new PointF(0.5f, 0.61f),
                0.85f, true);
        sprite.setDuration(180);
        sprites.add(sprite);

        // These side bitmaps are drawn without rotation, unlike the plain coins above.
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.coin_left);
        sprite = new CoinSprite(bmp, new PointF(0.307f, 0.28f - offsetY), new PointF(0.5f, 0.61f),
                1f, false);
        sprite.setDuration(780);
        sprites.add(sprite);
        sprite = new CoinSprite(bmp, new PointF(0.42f, 0.42f - offsetY), new PointF(0.5f, 0.61f),
                0.75f, false);
        sprite.setDuration(525);
        sprites.add(sprite);

        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.coin_right);
        sprite = new CoinSprite(bmp, new PointF(0.77f, 0.32f - offsetY), new PointF(0.5f, 0.61f),
                1f, false);
        sprite.setDuration(750);
        sprites.add(sprite);

        // bouncing car
        smileCar = new SmileCarSprite(BitmapFactory.decodeResource(getResources(), R.drawable.smile_car),
                new PointF(0.5f, 0.61f));

        // banner
        banner = new BannerSprite(BitmapFactory.decodeResource(getResources(), R.drawable.banner),
                new PointF(0.5f, 0.76f));
    }
}
