/*
 * Draws a background bitmap with a second picture sliding and rising into place, plus a
 * congratulation message written along an arc, animated over two seconds. start stamps the start
 * time and calls run, which invalidates the drawable and posts itself on the handler 20 ms later
 * while startTime is non-zero. draw derives progress from the elapsed time and sets startTime back
 * to 0 once progress passes one, which stops further posts. The sliding picture is held strongly
 * while shown and only softly after recycle, so updateBackground can reuse it or reload it.
 */
package eu.bl.swipe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;

import eu.bl.common.base.BaseApp;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.graphics.OffsetBitmapDrawable;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class PathTextDrawable extends OffsetBitmapDrawable implements Runnable
{
	WeakReference viewRef;

	/**
	 * Set on the first animated draw after start, so the listener is told only once per start.
	 */
	boolean finished;

	Bitmap cachedBitmap;

	SoftReference cachedBitmapRef;

	Handler handler;

	String message;

	Path textPath;

	Paint textPaint;

	long startTime;

	float textSize;

	public PathTextDrawable()
	{
		super(((SwipeApp) BaseApp.instance).background, 0, 0);
		
		final Bitmap bmp = getBitmap();

		if (bmp != null)
		{
			// Centres the background vertically against the display's full pixel height.
			this.offsetY = ((BaseApp.instance.getResources().getDisplayMetrics().heightPixels - bmp.getHeight()) / 2);
		}

		startTime = 0;

		handler = new Handler();

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

		textPaint.setTypeface(BaseApp.instance.textFont.typeface);

		textSize = 90 * Graphics.scale;

		textPaint.setTextSize(textSize);

		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void start()
	{
		startTime = SystemClock.uptimeMillis();
		
		finished = false;

		// Calls run at once, so the first invalidate and frame post happen here.
		message = BaseApp.instance.getResources().getString(R.string.congratulations) + "!";

		this.run();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		boolean changed = true;

		Rect r = getBounds();

		if ((r.left == left) && (r.top == top) && (r.right == right) && (r.bottom == bottom))
		{
			changed = false;
		}

		super.setBounds(left, top, right, bottom);

		// The arc path is built only on the first setBounds, so later bounds changes leave the
		// text where it was.
		if (textPath == null)
		{
			textPath = new Path();

			float y = ((top + bottom) / 2.0f) - 550 * Graphics.scale;
			float cx = (left + right) / 2.0f;
			float dX = 0.8f * Graphics.baseSize;
			float dY = 1.5f * Graphics.baseSize;

			// Adds the upper half of an ellipse 1.6 baseSize wide and 1.5 baseSize high, swept
			// from its left end over the top; centre alignment places the message in the middle of
			// it.
			textPath.addArc(new RectF(cx - dX, y, cx + dX, y + dY), 180, 180);
		}

		updateBackground(changed);
	}

	public void recycle()
	{
		handler.removeCallbacks(this);

		// Drops pending frames and keeps the bitmap only through a soft reference, so the system
		// may reclaim it.
		cachedBitmapRef = refreshRef(cachedBitmapRef, cachedBitmap);
	}

	@SuppressWarnings("unchecked")
	protected SoftReference refreshRef(SoftReference ref, final Bitmap bmp)
	{
		if ((ref == null) || (ref.get() != bmp))
		{
			ref = new SoftReference(bmp);
		}

		return ref;
	}

	protected Bitmap loadBitmap(SoftReference ref, int resId, int densityResId)
	{
		Bitmap bmp = null;

		if (ref != null)
		{
			bmp = (Bitmap) ref.get();
		}

		if (bmp == null)
		{
			bmp = Graphics.instance.loadDensityBitmap(resId, densityResId, 2);
		}

		return bmp;
	}
	
	public void updateBackground(boolean sizeChanged)
	{
		cachedBitmap = loadBitmap(cachedBitmapRef, R.drawable.durero300, R.drawable.durero160);
		
		// A running animation restarts from zero when the background is reloaded.
		if (startTime != 0)
		{
			start();
		}
	}

	public void run()
	{
		invalidateSelf();

		scheduleFrame(SystemClock.uptimeMillis());
	}

	public void scheduleFrame(long next)
	{
		handler.removeCallbacks(this);

		if (startTime != 0)
		{
			// Posting stops once draw resets startTime after two seconds.
			handler.postAtTime(this, next + 20);
		}
	}

	public void draw(Canvas canvas)
	{
		final long uptimeMillis = SystemClock.uptimeMillis();

		float t;

		// animation progress over two seconds
		if (startTime != 0)
		{
			t = (uptimeMillis - startTime) / 2000.f;
		} else
		{
			t = 1;
		}

		if ((startTime != 0) && (!finished) && (viewRef != null) && (viewRef.get() != null))
		{
			finished = true;

			((MenuListener) viewRef.get()).onAnimationStarted();
		}

		if (t > 1)
		{
			startTime = 0;

			t = 1;
		}

		super.draw(canvas);

		Rect r = getBounds();

		// Square-root easing: progress 0.25 becomes 0.5, so the movement is fast early and slows
		// near the end.
		t = (float) Math.pow(t, 0.5);

		if (cachedBitmap != null)
		{
			// With w as the picture's width, x goes from left - 0.58w at t 0 to left + 0.04w at t
			// 1, and y goes from 0.05w above the vertical centre to 0.33w below it.
			canvas.drawBitmap(cachedBitmap, r.left + cachedBitmap.getWidth() * (0.62f * t - 0.58f), (r.bottom + r.top) * 0.5f + (t * 0.38f - 0.05f) * cachedBitmap.getWidth(), null);
		}

		// The text comes with start(), so a draw before it shows the picture alone.
		if ((textPath != null) && (message != null))
		{
			textPaint.setStrokeWidth(0.15f * textSize);

			textPaint.setShadowLayer(0.1f * textSize, 0.05f * textSize, 0.05f * textSize, 0xC0000000);
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setColor(0xff1A2842);

			canvas.drawTextOnPath(message, textPath, 0, 0, textPaint);

			// The shadow and stroke belong only to the dark outline, so the shadow is cleared
			// before the lighter fill is drawn on top.
			textPaint.setShadowLayer(0, 0, 0, 0);
			
			textPaint.setColor(0xff5269AD);
			textPaint.setStyle(Paint.Style.FILL);
			
			canvas.drawTextOnPath(message, textPath, 0, 0, textPaint);
		}
	}
}
