package eu.bl.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import eu.bl.common.base.BaseApp;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.Graphics;

/**
 * Progress bar
 */
public class SwipeProgress extends View
{
    /**
     * Progress bar bitmap
     */
    protected Bitmap bitmap;

    /**
     * Bar X in parent View
     */
    protected float bitmapX;

    /**
     * Bar Y in parent View
     */
    protected float bitmapY;

    /**
     * Bar width in pixels
     */
    protected int   barWidth;

    /**
     * Bar height in pixels
     */
    protected int   barHeight;

    /**
     * Maximum display value
     */
    protected int      maxValue;

    /**
     * Value to convey
     */
    protected int      targetValue;
    /**
     * The value restored at each blink peak and the value the bar settles on once the blink ends.
     */
    protected int      lastValue;

    /**
     * Value to display
     */
    protected int      currentValue;

    /**
     * Pending decrease step per frame
     */
    public int         pendingStep;

    /**
     * Pending value delayed rendering
     */
    public int pendingValue;
    /**
     * Clock value after which the blink may end. It is set 150 frames ahead when the hint is 1.
     */
    protected int pendingUntil;

    /**
     * Redraw needed
     */
    public boolean     dirty;

    /**
     * Fading
     */
    protected Paint    paint;

    /**
     * Stop animation ?
     */
    protected boolean  stopAnim;

    public SwipeProgress(Context context, AttributeSet xmlAttributes)
    {
        super(context, xmlAttributes);

        // In the layout editor nothing is loaded, and onMeasure and onDraw take their own
        // edit-mode paths.
        if (isInEditMode())
        {
            return;
        }

        Graphics graphics    = Graphics.instance;
        BoardRenderer boardRenderer = (BoardRenderer)BaseApp.instance.renderer;

        // The bar fills half the width left beside the board. For example, a 1080 screen and a 720
        // board give 180.
        barWidth  = (Graphics.screenWidth - boardRenderer.boardWidth) / 2;
        barHeight = boardRenderer.boardHeight;

        // The challenge bar loads its bitmap only in mode 5. Otherwise bitmap stays null.
        if ((getId() != R.id.challengeprogress) || (GameRegistry.instance.mode == 5))
        {
            bitmap  = graphics.loadBitmap(
                getId() == R.id.boardprogress ? R.drawable.progress_foreground : R.drawable.progress_time,
                    2, false);
            // Centers the bitmap in the bar. For example, a width of 180 and a bitmap of 100 give
            // x = 40.
            bitmapX = (barWidth - bitmap.getWidth()) / 2.0f;
            bitmapY = (barHeight - bitmap.getHeight()) / 2.0f;
        }

        paint        = new Paint();
        maxValue     = 100;
        targetValue  = 0;
        lastValue    = 0;
        currentValue = 0;
        stopAnim     = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isInEditMode())
        {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                                 View.MeasureSpec.getSize(heightMeasureSpec));
        }
        else
        {
            setMeasuredDimension(barWidth, barHeight);
        }
    }

    /**
     * Advances the animation by one frame
     */
    public final void animate(SwipeView view)
    {
        // Apply pending decrease
        if (pendingStep != 0)
        {
            // Drops by pendingStep per call until the next step would pass pendingValue, then
            // snaps to it. For example, target 50, pending 40 and pendingStep 3 give 47, 44, 41,
            // then 40, and pendingStep becomes 0.
            int score = (targetValue > pendingValue + pendingStep) ? (targetValue - pendingStep) :
                            pendingValue;

            targetValue  = score;
            lastValue    = score;
            currentValue = score;
            pendingStep  = targetValue > pendingValue ? pendingStep : 0;
            dirty        = true;
        }

        // Step down towards the target
        if (currentValue > targetValue)
        {
            // A fixed step of 1/50 of the range per frame. For example, maxValue 100 gives 2. A
            // result of 0 is raised to 1.
            int displayStep = maxValue / 50;
            displayStep = displayStep > 0 ? displayStep : 1;
            currentValue -= displayStep;

            // Target reached ?
            if (currentValue <= targetValue)
            {
                lastValue = targetValue;
                currentValue = lastValue;
            }

            dirty = true;
        }
        else if (currentValue != targetValue)
        {
            // Blink the pending range
            int clock = view.clock;
            // This makes a triangle wave over 60 frames. Clock 45 gives 15, which becomes alpha
            // (15*255)/30 = 127.
            int alpha = clock % 60;

            if (alpha > 30)
            {
                alpha = 60 - alpha;
            }

            paint.setAlpha((alpha * 255) / 30);

            // Restore score
            if (alpha >= 29)
            {
                currentValue = lastValue;
            }

            // Timeout ?
            if ((pendingUntil + 30 < clock) ||
                    ((alpha >= 29) && ((pendingUntil < clock) || (stopAnim))))
            {
                // The blink ends 30 frames past pendingUntil at the latest. It ends earlier at a
                // peak once the deadline has passed or a reset was requested.
                lastValue = targetValue;
                currentValue = lastValue;
                stopAnim = false;
            }

            // invalidate is called directly here, so dirty is cleared rather than set.
            dirty = false;

            invalidate();

            return;
        }

        if (dirty)
        {
            invalidate();
        }

        dirty    = false;
        stopAnim = false;
    }

    /**
     * Must stop pending animation
     */
    public final void requestReset()
    {
        stopAnim = true;
    }
    
    /**
     * Set expected value
     */
    public final void setTarget(SwipeView swipeView, int target, int hints)
    {
        dirty = true;

        // While a decrease is running, a lower target only replaces the pending value. A hint of 2
        // always overrides this.
        if ((pendingStep > 0) && (target < targetValue) && (hints != 2))
        {
            // Do not interrupt animation
            pendingValue = target;
        }
        else
        {
            // Or clear queue and display inputed value
            pendingStep = 0;

            // Targets above the range are clamped to maxValue.
            if (target > maxValue)
            {
                target = maxValue;
            }

            // A hint of 2 jumps straight to the target with no animation.
            if (hints == 2)
            {
                lastValue    = target;
                currentValue = target;
                targetValue  = target;
                pendingStep  = 0;
            }
            else
            {
                // A hint of 1 keeps the old target as the value the blink restores to.
                if (hints == 1)
                {
                    lastValue    = targetValue;
                    pendingUntil = swipeView.clock + 150;
                }

                targetValue = target;
            }
        }
    }

    /**
     * Set progress bar data
     */
    public final void setMax(int max, boolean reuseValue)
    {
        // When reuseValue is set or the bar is empty, it restarts at 0.
        if (reuseValue || (targetValue == 0))
        {
            pendingStep  = 0;
            targetValue  = 0;
            lastValue    = targetValue;
            currentValue = lastValue;
        }
        else
        {
            // Rescales with rounding. For example, 37 of 100 moved to a maximum of 200 gives (7400
            // + 50) / 100 = 74.
            targetValue  = (targetValue * max + (maxValue / 2)) / maxValue;
            lastValue    = targetValue;
            // 74 gives (74 * 2) / 60 = 2 per frame. A result of 0 is raised to 1.
            pendingStep  = (targetValue * 2) / 60;
            pendingStep  = pendingStep > 0 ? pendingStep : 1;
            currentValue = targetValue;
        }

        maxValue = max;
        dirty    = true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (isInEditMode())
        {
            super.onDraw(canvas);

            return;
        }

        float displayHeight     = bitmap.getHeight();
        float displayOrigin     = bitmapY + displayHeight;
        // This is pixels per unit. For example, a 300 px bitmap with max 100 gives 3 px, so a
        // value of 40 fills the bottom 120 px.
        float pixelsPerUnit     = displayHeight / maxValue;
        float displayStart      = displayOrigin - (currentValue * pixelsPerUnit);
        float displayEnd        = displayOrigin - (targetValue * pixelsPerUnit);

        // Display progress bar
        if (currentValue != 0)
        {
            // First part: no fading
            canvas.save();
            // The solid part runs from the current level down to the bottom of the bar.
            canvas.clipRect(0.0f, displayStart, barWidth, barHeight);
            canvas.drawBitmap(bitmap, bitmapX, bitmapY, null);
            canvas.restore();
        }

        // Second part: fading range between displayed and target value
        if (currentValue < targetValue)
        {
            canvas.save();
            // The faded part lies between the target level and the current level, drawn with the
            // blinking alpha.
            canvas.clipRect(0.0f, displayEnd, barWidth, displayStart);
            canvas.drawBitmap(bitmap, bitmapX, bitmapY, paint);
            canvas.restore();
        }

        super.onDraw(canvas);
    }
}
