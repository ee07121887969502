/*
 * Renders a multi-line text or a drawable into a bitmap, uploads it as one GL texture, and draws
 * it each frame as a single quad that drifts at a fixed velocity, bounces off the screen edges and
 * pulses in scale. The setters only record state and set mDirty, and the renderer callbacks do the
 * GL work. onSurfaceChanged creates the native batch and records the screen size, onBeforeDraw
 * uploads the texture and advances the motion, and onAfterDraw emits the quad. onTouch hit-tests
 * the quad's current rectangle and opens MainActivity on a press inside it.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.wallpapers.TMERenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A text or image notification that bounces around the screen and opens the main activity when touched.
 */
public class GLNotification implements TMERenderer.Listener {

    /**
     * Used by setText to measure and by updateTexture to draw, so the measured size matches the
     * painted text.
     */
    protected final Paint mPaint;
    protected final TMERenderer mRenderer;

    protected String mText;
    protected Bitmap mBitmap;
    /**
     * True when the text or image changed and the bitmap must be re-uploaded by the next
     * updateTexture call.
     */
    protected boolean mDirty = false;
    /**
     * Holds one GL texture name, created on the first upload and deleted once the notification is
     * emptied.
     */
    protected int[] mTextures;

    // gl
    protected long mBatch = 0;
    /**
     * onSurfaceChanged replaces this with the surface size; onAfterDraw divides by it to map pixel
     * positions into the 0..1 range.
     */
    protected final Point mScreenSize = new Point(1, 1);

    // direction & speed
    protected final PointF mPosition = new PointF(10, 10), mDirSpeed = new PointF(15, 25);
    protected final Rect mTextBounds = new Rect(), mImageBounds = new Rect();

    protected long mLastTimeMilis = 0;

    protected float mScale = 1f, mScaleMin = 1f, mScaleMax = 1f;

    public GLNotification(TMERenderer renderer) {
        mRenderer = renderer;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xff500e09);
        mPaint.setTextSize(14f);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * With the bitmap cleared and mDirty false, the next updateTexture deletes the texture, and
     * onAfterDraw stops drawing because it needs a bitmap.
     */
    public void setEmpty() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mDirty = false;
    }

    public void setText(String text) {
        if (text == null || text.isEmpty()) {
            setEmpty();
            return;
        }

        mText = text;
        mDirty = true;
        // the next upload makes a bitmap of the new text's size
        mBitmap = null;
        Rect bounds = new Rect();
        mTextBounds.setEmpty();
        int lines = 0;
        // Per-line bounds are baseline-relative, so only the horizontal extent of their union is
        // kept. Top and bottom are then replaced by a height of lines × 1.1 line spacing: with 16
        // px spacing and three lines, bottom = (int)(3 × 17.6) = 52.
        for (String sl : text.split("\n")) {
            mPaint.getTextBounds(sl, 0, sl.length(), bounds);
            mTextBounds.union(bounds);
            lines++;
        }
        mTextBounds.bottom = (int) (lines * ((mPaint.descent() - mPaint.ascent()) * 1.1d));
        mTextBounds.top = 0;
    }

    public void setScaleMinMax(float min, float max) {
        mScaleMin = min;
        mScaleMax = max;
    }

    public void setImage(Context context, int resId) {
        mBitmap = Utils.drawableToBitmap(ContextCompat.getDrawable(context, resId), false);
        mImageBounds.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mDirty = true;
    }

    /**
     * Returns true only when a bitmap was uploaded. It must run on the GL thread because it
     * creates, binds and deletes textures.
     */
    protected boolean updateTexture(GL10 gl) {
        if (!mDirty) {
            if (mBitmap == null && mTextures != null) {
                gl.glDeleteTextures(1, mTextures, 0);
                mTextures = null;
            }
            return false;
        }

        if (mBitmap == null) {
            // The extra 20 px is 10 px of padding on each side, matching the 10 px text offsets
            // below.
            mBitmap = Bitmap.createBitmap(mTextBounds.width() + 20, mTextBounds.height() + 20, Bitmap.Config.ARGB_8888);
        }

        // When no text is set, a bitmap from setImage is uploaded unchanged.
        if (mText != null && !mText.isEmpty()) {
            mBitmap.eraseColor(0xfffffad9);

            Canvas canvas = new Canvas(mBitmap);
            Paint paint = new Paint();
            paint.setColor(0xfff8aa00);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            canvas.drawRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), paint);

            // The first baseline sits 10 px below the top plus the ascent. Each later line moves
            // down by the same 1.1 spacing that setText used to compute the height.
            float y = 10f + (-mPaint.ascent());
            for (String sl : mText.split("\n")) {
                canvas.drawText(sl, 10f, y, mPaint);
                y += (mPaint.descent() - mPaint.ascent()) * 1.1f;
            }
        }

        // Shrinks both scale bounds when the bitmap at its largest scale would not fit the screen.
        // Example: screen 720×1280, bitmap 400×100 and mScaleMax 2 give dw = 720/800 = 0.9 and dh
        // = 1280/200 = 6.4. So s = 0.9 × 0.666 ≈ 0.6, and the widest frame becomes about 480 px.
        if (mScreenSize.x < mScaleMax * mBitmap.getWidth() || mScreenSize.y < mScaleMax * mBitmap.getHeight()) {
            float dw = mScreenSize.x / (mScaleMax * mBitmap.getWidth());
            float dh = mScreenSize.y / (mScaleMax * mBitmap.getHeight());
            float s = Math.min(dw, dh);
            s *= 0.666f;
            mScaleMin *= s;
            mScaleMax *= s;
        }

        if (mTextures == null) {
            mTextures = new int[1];
            gl.glGenTextures(1, mTextures, 0);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        }
        mDirty = false;

        // The bind above runs only on the first upload, so the texture is bound again here for
        // every upload.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
        return true;
    }

    /**
     * The hit box is half the scaled bitmap size on each side of mPosition, the same rectangle
     * onAfterDraw draws. FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
     */
    public void onTouch(Context context, MotionEvent ev) {
        if (mBitmap != null) {
            final float scale = 0.5f;
            float x = ev.getX();
            float y = ev.getY();
            float w = mBitmap.getWidth() * mScale * scale;
            float h = mBitmap.getHeight() * mScale * scale;
            float x1 = mPosition.x - w;
            float x2 = mPosition.x + w;
            float y1 = mPosition.y - h;
            float y2 = mPosition.y + h;
            if (y < y1 || y > y2 || x < x1 || x > x2) {
                return;
            }

            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Each new surface size gets a fresh native batch; the previous batch is deleted first, so
        // only one exists at a time.
        if (mBatch != 0) {
            Native.batchDelete(mBatch);
        }
        mBatch = Native.batchNew(mRenderer.getEngineId(), 4, 6);
        mScreenSize.x = width;
        mScreenSize.y = height;
    }

    @Override
    public void onBeforeDraw(GL10 gl) {
        final long currentTimeMilis = System.currentTimeMillis();
        if (mLastTimeMilis == 0) {
            mLastTimeMilis = currentTimeMilis;
        }
        // Frames closer than 1/60 s to the last processed frame are skipped, and so is their
        // texture upload. Longer gaps are capped at 0.1 s so that a pause does not make the quad
        // jump far. mLastTimeMilis only advances while a bitmap exists.
        float dt = (currentTimeMilis - mLastTimeMilis) / 1000f;
        if (dt < (1f / 60f)) {
            return;
        } else if (dt > 0.1f) {
            dt = 0.1f;
        }

        updateTexture(gl);
        if (mBitmap != null) {
            mPosition.x += dt * mDirSpeed.x;
            mPosition.y += dt * mDirSpeed.y;

            // sin(t × 90 / 180 × π) equals sin(t·π/2), which has a 4 s period, and (s + 1)/2 maps
            // it to 0..1. With min 1, max 2 and s = 0, the scale is 1.5.
            float s = (float) Math.sin((currentTimeMilis / 1000.d) * 90.d / 180.d * Math.PI);
            mScale = mScaleMin + ((mScaleMax - mScaleMin) * (0.5f * (s + 1f)));

            float w = mBitmap.getWidth() * mScale * 0.5f;
            float h = mBitmap.getHeight() * mScale * 0.5f;
            float x1 = mPosition.x - w;
            float x2 = mPosition.x + w;
            float y1 = mPosition.y - h;
            float y2 = mPosition.y + h;
            // When the quad overshoots an edge, the overshoot is subtracted from the position and
            // the velocity sign is forced away from that edge. The left and top checks run last,
            // so a quad larger than the screen ends up aligned to the left or top edge.
            if (x2 > mScreenSize.x) {
                mPosition.x += -(x2 - mScreenSize.x);
                mDirSpeed.x = -Math.abs(mDirSpeed.x);
            }
            if (y2 > mScreenSize.y) {
                mPosition.y += -(y2 - mScreenSize.y);
                mDirSpeed.y = -Math.abs(mDirSpeed.y);
            }

            if (x1 < 0) {
                mPosition.x -= x1;
                mDirSpeed.x = Math.abs(mDirSpeed.x);
            }
            if (y1 < 0) {
                mPosition.y -= y1;
                mDirSpeed.y = Math.abs(mDirSpeed.y);
            }
            mLastTimeMilis = currentTimeMilis;
        }
    }

    /**
     * Draws the notification as a quad in the native batch.
     *
     * @param gl The open GL to draw onto.
     */
    @Override
    public void onAfterDraw(GL10 gl) {
        if (mBitmap != null && mTextures != null && mBatch != 0) {
            float w = mBitmap.getWidth() * mScale * 0.5f;
            float h = mBitmap.getHeight() * mScale * 0.5f;
            float x1 = mPosition.x - w;
            float x2 = mPosition.x + w;
            float y1 = mPosition.y - h;
            float y2 = mPosition.y + h;
            Native.addQuad(mBatch, x1 / mScreenSize.x, y1 / mScreenSize.y, x2 / mScreenSize.x, y2 / mScreenSize.y, -1);
            Native.batchDraw(mBatch, mTextures[0], false);
        }
    }

    @Override
    public void onAfterBkgDraw(GL10 gl) {
    }

    @Override
    public void onBeforeWaterDraw(GL10 gl) {
    }

    @Override
    public void onAfterWaterDraw(GL10 gl) {
    }
}
