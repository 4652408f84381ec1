/*
 * Builds CarpoolActivity under Robolectric, takes the first child of its content frame as the
 * game's SurfaceView, and hands every registered surface callback a BitmapHolder, so the game
 * draws into a bitmap the size of the view. Time moves only when run idles the main looper.
 * Touches go straight to the view, and drag runs a frame between moves so the game sees them
 * spread over time. save draws the window and lays that bitmap over it at the view's position.
 */
package com.pelrovik.carpoolgame;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher activity as a user sees and touches it, with its surface drawn into a bitmap. */
class Screen {
    /**
     * setup() takes the activity through create, start, resume and visible, so the view already
     * has its laid-out size when the holder is made.
     */
    final ActivityController<CarpoolActivity> controller = Robolectric.buildActivity(CarpoolActivity.class).setup();
    final CarpoolActivity activity = controller.get();
    final SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    final BitmapHolder holder = new BitmapHolder(view.getWidth(), view.getHeight());

    Screen() {
        // Calls surfaceCreated and then surfaceChanged on each callback in turn, with the bitmap
        // holder, the RGBA_8888 format and the view's size.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
    }

    /** Lets the frame loop run for this many milliseconds of the main looper's clock. */
    void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(int x, int y) {
        // Down and up land at the same point with no looper time between them.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Drags from the first point through the others in small steps, a frame apart; the finger drifts
     * a pixel sideways at each step, as a real one does.
     */
    void drag(int... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // x and y track the last point sent, so each leg starts where the previous one ended,
        // drift included.
        int x = xy[0], y = xy[1];
        for (int i = 2; i < xy.length; i += 2) {
            int steps = 8;
            int fromX = x, fromY = y;
            for (int s = 1; s <= steps; s++) {
                // Each leg is split into 8 moves, and s % 2 adds a pixel on odd steps only: from 0
                // to 80 the x values are 11, 20, 31, 40, 51, 60, 71, 80, so every leg ends exactly
                // on its given point.
                x = fromX + (xy[i] - fromX) * s / steps + (s % 2);
                y = fromY + (xy[i + 1] - fromY) * s / steps + (s % 2);
                touch(MotionEvent.ACTION_MOVE, x, y);
                run(16);
            }
        }
        // Lifts at the last point sent, which is the final given point because step 8 adds no
        // drift.
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Saves the window, the action bar with it, to target/screens/NAME.png. */
    File save(String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The game's frames are in holder.bitmap, which is drawn over the decor at the view's
        // position in the window.
        canvas.drawBitmap(holder.bitmap, at[0], at[1], null);
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens when it is missing; the path is relative to the working
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    void close() {
        // Takes the activity down through pause, stop and destroy, in that order.
        controller.pause().stop().destroy();
    }
}
