/*
 * Lets tests draw the board off-screen. Every lockCanvas wraps the same bitmap, so drawing builds
 * up in it and can be read pixel by pixel. The frames count of posts lets a test tell whether
 * drawing happened. Surface, size and callback settings are ignored.
 */
package com.pelrovik.carpoolgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** A SurfaceHolder whose canvas draws into a bitmap, in place of a device's surface. */
class BitmapHolder implements SurfaceHolder {
    final Bitmap bitmap;
    /**
     * Number of canvases posted; tests compare it before and after running frames.
     */
    int frames;

    BitmapHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Like a surface's canvas, this one has no density, so bitmaps are drawn unscaled. */
    @Override public Canvas lockCanvas() {
        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        return canvas;
    }
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
    /**
     * Reports the bitmap's size as the surface size.
     */
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    @Override public Surface getSurface() { return null; }
    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
}
