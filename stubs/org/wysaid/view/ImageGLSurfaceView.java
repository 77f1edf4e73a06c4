package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.texUtils.TextureRenderer;

/**
 * Stand-in for wysaid android-gpuimage-plus' ImageGLSurfaceView, a GL renderer whose native library
 * is built for Android devices only. It starts no GL thread: the "GL thread" events run in turn on
 * the main thread, and the view draws the picture last set on it with a Canvas, fitted and centred
 * in the render viewport. With no native filters (CGEImageHandler), the picture is shown as given.
 */
public class ImageGLSurfaceView extends GLSurfaceView {
    private final Handler mGlQueue = new Handler(Looper.getMainLooper());
    private final CGEImageHandler mImageHandler = new CGEImageHandler();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        mBitmap = bitmap;
        requestRender();
    }

    /** The picture shown, as last set. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public CGEImageHandler getImageHandler() {
        return mImageHandler;
    }

    /**
     * The largest area of the picture's shape that fits the view, centred as wysaid's calcViewport
     * places it (the whole view with no picture).
     */
    public TextureRenderer.Viewport getRenderViewport() {
        int width = getWidth();
        int height = getHeight();
        if (mBitmap == null || width == 0 || height == 0) {
            return new TextureRenderer.Viewport(0, 0, width, height);
        }
        float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        int w = Math.round(mBitmap.getWidth() * scale);
        int h = Math.round(mBitmap.getHeight() * scale);
        return new TextureRenderer.Viewport((width - w) / 2, (height - h) / 2, w, h);
    }

    /** Runs the event, then shows the result; with no native filters, nothing is reverted first. */
    public void flush(boolean applyFilters, Runnable event) {
        queueEvent(() -> {
            if (event != null) {
                event.run();
            }
            requestRender();
        });
    }

    public void lazyFlush(boolean applyFilters, Runnable event) {
        flush(applyFilters, event);
    }

    @Override
    public void queueEvent(Runnable event) {
        mGlQueue.post(event);
    }

    @Override
    public void requestRender() {
        invalidate();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void release() {
        mGlQueue.removeCallbacksAndMessages(null);
        mBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        TextureRenderer.Viewport v = getRenderViewport();
        canvas.drawBitmap(mBitmap, null, new Rect(v.x, v.y, v.x + v.width, v.y + v.height), mPaint);
    }
}
