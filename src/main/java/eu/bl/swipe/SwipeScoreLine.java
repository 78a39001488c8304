/*
 * Draws a one-row score bar: the score right-aligned in the ribbon, an "x" multiplier in the
 * corner, the level near the left, and either a tinted bonus level or a count near the shuffle
 * area. Game code passes new targets through setState, setLevel and setBonus. animate, called with
 * the parent's clock, moves the shown values toward those targets, counts down fades, and
 * invalidates only when something changed. onDraw formats the score lazily and cross-fades
 * changing text. All positions and sizes come from renderer metrics read once in the constructor.
 */
package eu.bl.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import eu.bl.common.base.BaseApp;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.Font;
import eu.bl.common.graphics.Graphics;

public class SwipeScoreLine extends View {

	protected StringBuffer valueText;
	/**
	 * currentValue is the score on screen and targetValue is where animate moves it. cachedValue
	 * is the value valueText was last built from, and -1 forces the first build.
	 */
	protected int currentValue, targetValue, cachedValue;
	protected float valueX, baselineY, textSize;
	protected int level, multiplier;
	protected String levelText, pendingLevelText;
	/**
	 * Each counts down from 30 in animate. While fadeFrames is nonzero, the old and pending level
	 * texts cross-fade; while multiplierFadeFrames is nonzero, the multiplier fades in.
	 */
	protected int fadeFrames, multiplierFadeFrames;
	protected StringBuffer multiplierText;
	protected float multiplierX;
	protected int targetCount, displayCount;
	protected StringBuffer countText;
	protected float countX;

	/**
	 * onDraw indexes these eleven colours 0 to 10 by how far the bonus level is toward its
	 * maximum.
	 */
	private static final int[] COLORS = { -3862245, -965861, -960231, -951276, -1010160, -17920, -1985023, -4739580,
			-8412663, -13071346, -14846458
		};
	private ColorFilter[] colorFilters = null;
	protected int bonusLevel, bonusMax;
	protected String bonusText;
	protected float bonusX;
	protected Paint valueFillPaint, valueStrokePaint;
	protected Paint levelFillPaint, levelStrokePaint;
	protected Paint multiplierFillPaint, multiplierStrokePaint;
	protected Paint bonusFillPaint, bonusStrokePaint;
	protected Paint countFillPaint, countStrokePaint;

	protected Bitmap buffer;
	protected Canvas bufferCanvas;

	protected BoardRenderer metrics;
	protected int mode;

	public SwipeScoreLine(final Context context, final AttributeSet attr) {
		super( context, attr );

		// In the layout preview, metrics and paints stay null, so onMeasure and onDraw test edit
		// mode before using them.
		if (isInEditMode( )) {
			return;
		}

		metrics = (BoardRenderer) BaseApp.instance.renderer;

		mode = GameRegistry.instance.mode;

		cachedValue = -1;
		valueText = new StringBuffer( 20 );

		final Font p = BaseApp.instance.textFont;
		final float s = metrics.badgeHeight * 0.7f;
		valueX = metrics.ribbonX + (int) (metrics.ribbonWidth * 0.90f + 0.5f);
		// s is the text height, 70% of the badge. The baseline centres a glyph of about 0.8*s in
		// the badge: (badgeHeight + 0.8s) / 2.
		baselineY = (int) ((metrics.badgeHeight + s * 0.8f) / 2 + 0.5f);

		textSize = (int) (metrics.rightBadgeWidth * 0.55f);
		levelText = "";
		level = -1;
		multiplier = -1;
		multiplierText = new StringBuffer( 8 );
		multiplierX = metrics.cornerX + metrics.cornerWidth * 0.5f;

		displayCount = -1;
		countText = new StringBuffer( 8 );
		countX = metrics.shuffleX + (int) (metrics.shuffleWidth * 0.85f + 0.5f);

		// Bonus level is points / 30, so 95 points gives 3, of a maximum of the full bonus / 30, as
		// setBonus gives it. -1 marks other modes and makes onDraw show the count instead.
		bonusLevel = mode == 5 ? ((SwipeGame) GameRegistry.instance.current).getBonusPoints( ) / 30 : -1;
		bonusMax = mode == 5 ? ((SwipeGame) GameRegistry.instance.current).maxBonus( ) / 30 : -1;
		bonusText = String.valueOf( bonusLevel );
		bonusX = (int) (Graphics.screenWidth - metrics.rightBadgeWidth * 0.5f);

		valueFillPaint = new Paint( Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
		valueFillPaint.setTextAlign( Paint.Align.RIGHT );
		// The gradient runs from baselineY - s down to the baseline so it spans the glyph height.
		// onDraw draws each stroke paint first and its fill on top, so the outline shows only
		// around the letters.
		p.apply( valueFillPaint, s, 0, 0xffffffff, Paint.Style.FILL, new LinearGradient( 0, baselineY - s, 0, baselineY, new int[] {
			-1932230, -3845098 }, null, Shader.TileMode.CLAMP ) );

		valueStrokePaint = new Paint( Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
		valueStrokePaint.setTextAlign( Paint.Align.RIGHT );
		p.apply( valueStrokePaint, s, s * 0.15f, -7207418, Paint.Style.STROKE, null );

		levelFillPaint = new Paint( Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
		levelFillPaint.setTextAlign( Paint.Align.CENTER );
		p.apply( levelFillPaint, s, 0, 0xffffffff, Paint.Style.FILL, new LinearGradient( 0, baselineY - s, 0, baselineY, new int[] {
			-6904878, -13484952 }, null, Shader.TileMode.CLAMP ) );

		levelStrokePaint = new Paint( Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
		levelStrokePaint.setTextAlign( Paint.Align.CENTER );
		p.apply( levelStrokePaint, s, s * 0.15f, -15130569, Paint.Style.STROKE, null );

		multiplierFillPaint = new Paint( Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
		multiplierFillPaint.setTextAlign( Paint.Align.CENTER );
		p.apply( multiplierFillPaint, s, 0, 0xffffffff, Paint.Style.FILL, new LinearGradient( 0, baselineY - s, 0, baselineY, new int[] {
			-1932230, -3845098 }, null, Shader.TileMode.CLAMP ) );

		multiplierStrokePaint = new Paint( Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
		multiplierStrokePaint.setTextAlign( Paint.Align.CENTER );
		p.apply( multiplierStrokePaint, s, s * 0.15f, -7207418, Paint.Style.STROKE, null );

		// The buffer is exactly the corner area, so the whole multiplier can be faded as one
		// image.
		buffer = Bitmap.createBitmap( metrics.cornerWidth, metrics.badgeHeight, Bitmap.Config.ARGB_8888 );
		bufferCanvas = new Canvas( buffer );

		// Filters and bonus paints exist only in bonus mode, and onDraw reads them only while
		// bonusLevel != -1.
		if (bonusLevel != -1) {
			colorFilters = new ColorFilter[COLORS.length];
			for (int k = 0; k < colorFilters.length; k++) {
				colorFilters[k] = new LightingColorFilter( COLORS[k], 0 );
			}
			bonusFillPaint = new Paint( Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
			bonusFillPaint.setTextAlign( Paint.Align.CENTER );
			p.apply( bonusFillPaint, s, 0, 0xffffffff, Paint.Style.FILL, new LinearGradient( 0, baselineY - s, 0, baselineY, new int[] {
				-1, -4210753 }, null, Shader.TileMode.CLAMP ) );

			bonusStrokePaint = new Paint( Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
			bonusStrokePaint.setTextAlign( Paint.Align.CENTER );
			p.apply( bonusStrokePaint, s, s * 0.15f, -8421505, Paint.Style.STROKE, null );
		}

		// The count shares the score's Paint objects, so a change to one changes the other.
		countFillPaint = valueFillPaint;
		countStrokePaint = valueStrokePaint;
	}

	public void setLevel(final int level) {
		// Mode 3 ignores level changes. Nothing is invalidated here: animate redraws while
		// fadeFrames > 0 and swaps in the pending text when it reaches zero.
		if (this.level != level && mode != 3) {
			pendingLevelText = Integer.toString( level );
			fadeFrames = 30;
			this.level = level;
		}
	}

	public void setDebugValue(final float value) {
		// The value appears at once with no fade. level = -1 makes onDraw shift the text right by
		// cellWidth, and it makes any later setLevel count as a change.
		pendingLevelText = levelText = String.format( "%.2f", value );
		fadeFrames = 0;
		level = -1;
		invalidate( );
	}

	/**
	 * Without immediate, only the targets are stored and animate steps the score and count toward
	 * them. With immediate, both jump and the view redraws once.
	 */
	public void setState(final int value, final int multiplier, int count, final boolean immediate) {
		boolean redraw = false;
		targetValue = value;
		if (count <= 0)
			count = 0;
		targetCount = count;

		// The multiplier text is rebuilt on any change. It appears at once when immediate and
		// otherwise fades in over 30 frames.
		if (this.multiplier != multiplier) {
			redraw = true;
			this.multiplier = multiplier;
			multiplierText.setLength( 0 );
			multiplierText.append( 'x' );
			multiplierText.append( this.multiplier );
			multiplierFadeFrames = immediate ? 0 : 30;
		}

		if (immediate) {
			if (currentValue != targetValue) {
				currentValue = targetValue;
				redraw = true;
			}

			if (displayCount != count) {
				redraw = true;
				displayCount = count;
				countText.setLength( 0 );
				countText.append( count );
			}

			if (redraw) {
				invalidate( );
			}
		}
	}

	public void setBonus(final int points, final int newMaximum) {
		// The bonus level is points / 30, so 95 gives 3. Outside bonus mode nothing happens, and
		// bonusMax is refreshed only when the level actually changes.
		final int bonusLevel = points / 30;
		if (this.bonusLevel != -1) {
			if (bonusLevel != this.bonusLevel) {
				this.bonusLevel = bonusLevel;
				this.bonusText = String.valueOf( this.bonusLevel );
				bonusMax = newMaximum / 30;
				invalidate( );
			}
		}
	}

	@Override
	protected void onMeasure(final int widthSpec, final int heightSpec) {
		if (isInEditMode( )) {
			setMeasuredDimension( MeasureSpec.getSize( widthSpec ), MeasureSpec.getSize( heightSpec ) );
		} else {
			// The height is fixed to the badge height; the width is whatever the parent offers.
			setMeasuredDimension( MeasureSpec.getSize( widthSpec ), metrics.badgeHeight );
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw( canvas );

		if (isInEditMode( )) return;

		// Digits are appended least significant first into the reused buffer and then reversed, so
		// 305 becomes "503" and then "305". The do-while makes 0 give "0".
		if (cachedValue != currentValue) {
			cachedValue = currentValue;
			valueText.setLength( 0 );
			int value = currentValue;
			do {
				valueText.append( (char) ('0' + value % 10) );
				value /= 10;
			} while (value != 0);
			valueText.reverse( );
		}

		int len = valueText.length( );
		canvas.drawText( valueText, 0, len, valueX, baselineY, valueStrokePaint );
		canvas.drawText( valueText, 0, len, valueX, baselineY, valueFillPaint );

		len = multiplierText.length( );
		if (multiplierFadeFrames == 0) {
			canvas.drawText( multiplierText, 0, len, multiplierX, baselineY, multiplierStrokePaint );
			canvas.drawText( multiplierText, 0, len, multiplierX, baselineY, multiplierFillPaint );
		} else {
			// Stroke and fill are drawn opaque into the buffer and blended once, so the stroke
			// never shows through a half-transparent fill. Alpha is 255 - 255*f/30: 0 at f=30 and
			// 170 at f=10, reaching 255 at the end.
			buffer.eraseColor( 0 );
			bufferCanvas.drawText( multiplierText, 0, len, multiplierX - metrics.cornerX, baselineY, multiplierStrokePaint );
			bufferCanvas.drawText( multiplierText, 0, len, multiplierX - metrics.cornerX, baselineY, multiplierFillPaint );

			final Paint p = Graphics.shared.bitmapPaint;
			p.setAlpha( 255 - 255 * multiplierFadeFrames / 30 );
			canvas.drawBitmap( buffer, metrics.cornerX, 0, p );
			p.setAlpha( 255 );
		}

		if (fadeFrames == 0) {
			// Text with no level (level -1) sits one cell further right.
			int shift = level != -1 ? 0 : metrics.cellWidth;
			canvas.drawText( levelText, textSize + shift, baselineY, levelStrokePaint );
			canvas.drawText( levelText, textSize + shift, baselineY, levelFillPaint );
		} else {
			// The old text's alpha falls with fadeFrames while the pending text's rises: at 15,
			// old gets 127 and new gets 128. Both paints are reset to 255 afterwards because they
			// persist between frames.
			int alpha = fadeFrames * 255 / 30;
			levelStrokePaint.setAlpha( alpha );
			levelFillPaint.setAlpha( alpha );
			canvas.drawText( levelText, textSize, baselineY, levelStrokePaint );
			canvas.drawText( levelText, textSize, baselineY, levelFillPaint );
			alpha = 255 - alpha;
			levelStrokePaint.setAlpha( alpha );
			levelFillPaint.setAlpha( alpha );
			canvas.drawText( pendingLevelText, textSize, baselineY, levelStrokePaint );
			canvas.drawText( pendingLevelText, textSize, baselineY, levelFillPaint );
			levelStrokePaint.setAlpha( 255 );
			levelFillPaint.setAlpha( 255 );
		}

		if (bonusLevel != -1) {
			// The index is 10 * level / max, so 3 of 10 gives index 3. The stroke colour halves
			// each RGB channel of the tint: the shift moves every bit right, the mask drops bits
			// carried in from the neighbouring channel, and alpha is forced opaque.
			final int index = 10 * bonusLevel / bonusMax;
			bonusFillPaint.setColorFilter( colorFilters[index] );
			bonusStrokePaint.setColor( (COLORS[index] >>> 1 & 0x7f7f7f) | 0xff000000 );
			canvas.drawText( bonusText, bonusX, baselineY, bonusStrokePaint );
			canvas.drawText( bonusText, bonusX, baselineY, bonusFillPaint );
		} else {
			len = countText.length( );
			canvas.drawText( countText, 0, len, countX, baselineY, countStrokePaint );
			canvas.drawText( countText, 0, len, countX, baselineY, countFillPaint );
		}
	}

	public final void animate(final SwipeView parent) {
		boolean redraw = false;

		// The score and count step only on even clock ticks; the fades step on every tick.
		if ((parent.clock & 1) == 0) {
			if (currentValue != targetValue) {
				redraw = true;
				if (currentValue < targetValue) {
					// Each step is the largest power of ten not above the gap, but at least 10,
					// clamped at the target. From 0 to 345 the score goes 100, 200, 300, 310 …
					// 340; the gap of 5 then gives a step of 10, clamped to 345.
					int d = (int) Math.pow( 10, Math.floor( Math.log10( targetValue - currentValue ) ) );
					if (d < 10) {
						d = 10;
					}
					currentValue += d;
					if (currentValue > targetValue) {
						currentValue = targetValue;
					}
				} else {
					int d = (int) Math.pow( 10, Math.floor( Math.log10( currentValue - targetValue ) ) );
					if (d < 10) {
						d = 10;
					}
					currentValue -= d;
					if (currentValue < targetValue) {
						currentValue = targetValue;
					}
				}
			}

			if (displayCount != targetCount) {
				redraw = true;
				// The count moves by one per even tick, so a gap of 4 takes eight ticks.
				displayCount += displayCount < targetCount ? 1 : -1;
				countText.setLength( 0 );
				countText.append( displayCount );
			}
		}

		if (fadeFrames > 0) {
			redraw = true;
			// When the fade ends, the pending text becomes the steady level text.
			if (--fadeFrames == 0) {
				levelText = pendingLevelText;
				pendingLevelText = null;
			}
		}

		if (multiplierFadeFrames > 0) {
			redraw = true;
			--multiplierFadeFrames;
		}

		if (redraw) {
			invalidate( );
		}
	}
}
