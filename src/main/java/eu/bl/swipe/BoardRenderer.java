/*
 * Lays out and paints the game board's fixed surroundings: a centred background, a nine-patch
 * frame around a 7 by 7 grid of cells, corner badges chosen by the registry mode, and an outlined,
 * gradient-filled letter on an overlay bitmap. The constructor derives cell sizes and pixel
 * offsets from Graphics.baseSize and builds two panels of text items that share one symbol grid.
 * render repaints only when the graphics generation, the board origin or the mode differs from
 * what lastX, lastY, lastMode and cachedVersion recorded at the previous repaint.
 */
package eu.bl.swipe;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import eu.bl.common.base.BaseApp;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.ButtonBackground;
import eu.bl.common.graphics.DrawItem;
import eu.bl.common.graphics.Font;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.graphics.ImageItem;
import eu.bl.common.graphics.Panel;
import eu.bl.common.graphics.Sprite;
import eu.bl.common.graphics.SpriteSheet;
import eu.bl.common.graphics.SymbolGrid;
import eu.bl.common.graphics.SymbolSet;
import eu.bl.common.graphics.TextItem;
import eu.bl.common.render.Renderer;

import java.util.ArrayList;

public class BoardRenderer extends Renderer
{
	/**
	 * Board origin and mode from the last repaint; render compares them to skip unchanged frames.
	 */
	protected int lastX, lastY, lastMode;

	/**
	 * Index 2 is replaced in the constructor, so its entry here has no effect.
	 */
	protected int[] layerOffsetUnits = { 15, 69, 0, 286, -6, -50, 15, 65, 114, 163, 112, 133, 112, 139, 114, 164, 116, 165, 116, 146, 116, 140, 116, 152, 116, 164 };

	public int[] colors = { 0x80BCCFA1, 0x80FFFFFF, 0x80A0A0B4, 0x80E796C7, 0x80FFFFCC, 0x80ADE391, 0x80FFC184, 0x80FC9A98, 0x8064A754 };

	/**
	 * Starts at -1 so the first render repaints unless the graphics generation is itself -1.
	 */
	protected int cachedVersion = -1;

	public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	{
		overlayPaint.setColor(0x80FFFF00);
	}

	public int columns = 7, rows = 7;

	public int cellWidth, cellHeight;

	public int boardWidth, boardHeight;

	public int halfCellWidth, halfCellHeight;

	int iconLeft, iconTop;

	int smallIconLeft, smallIconTop;
	
	int lightningLeft, lightningTop, lightningFrames;

	Panel levelPanel, gameOverPanel;

	protected int leftBadgeWidth, rightBadgeWidth, badgeHeight;

	protected int ribbonWidth, ribbonX;

	protected int cornerWidth, cornerX;

	protected int shuffleWidth, shuffleX;

	protected NinePatch frameNinePatch;
	
	protected int padding;

	protected Rect frameRect;

	public Matrix matrix = new Matrix();

	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	String title, labels[];
	
	public int[] layerOffsets;
	
	public Paint[] colorFilters;
	
	public BoardRenderer()
	{
		final Graphics gfx = Graphics.instance;

		final SpriteSheet icons = gfx.spriteSheets[0];

		// Both divisions round to nearest because half the divisor is added first: with baseSize
		// 1000, cellWidth is (616000 + 2400) / 4800 = 128 and cellHeight is (23296 + 80) / 160 =
		// 146.
		cellWidth = (Graphics.baseSize * 4 * 154 + 2400) / 4800;
		cellHeight = (cellWidth * 182 + 80) / 160;

		boardWidth = cellWidth * columns;
		boardHeight = cellHeight * rows;

		halfCellWidth = cellWidth / 2;
		halfCellHeight = cellHeight / 2;

		// Each icon offset centres its sprite in a cell, except that the small icon sits a quarter
		// of its own height below the cell top.
		Sprite icon = icons.sprites[4];
		iconLeft = (cellWidth - icon.width) / 2;
		iconTop = (cellHeight - icon.height) / 2;

		icon = icons.sprites[5];
		smallIconLeft = (cellWidth - icon.width) / 2;
		smallIconTop = icon.height / 4;

		icon = icons.sprites[6];
		lightningLeft = (cellWidth - icon.width) / 2;
		// The vertical offset uses sprite 7's height, while the horizontal offset and the frame
		// count use sprite 6.
		lightningTop = (cellHeight - icons.sprites[7].height) / 2;
		lightningFrames = icons.sprites[6].frameCount;

		levelPanel = new Panel();

		gameOverPanel = new Panel();

		SymbolSet builder = new SymbolSet();

		builder.add('b', BaseApp.instance.titleFont, gfx.loadBitmap(R.drawable.tile_2, 2, false));

		// Both panels share this grid, placed (boardHeight - boardWidth) / 2 down; with 128 by 146
		// pixel cells that is (1022 - 896) / 2 = 63.
		levelPanel.grid = new SymbolGrid(builder, 0, (boardHeight - boardWidth) / 2.0f, boardWidth);

		gameOverPanel.grid = levelPanel.grid;

		// This first item is the style source: later items pass it to copyStyle as they are
		// created, so its colours are set before any of them.
		TextItem parent = createStringItem(R.string.write_message, 1.5f, 4.9f, 2.5f, 0.32f, 0.15f, null);

		parent.setColors(0, -1, 0xFF0C426C, new LinearGradient(0, 2 * cellHeight, 0, 4 * cellHeight, 0xFFAFEFFF, 0xFF7DB9EB, Shader.TileMode.MIRROR));

		levelPanel.texts.add(parent);

		levelPanel.texts.add(createStringItem(R.string.read_messages, 1.4f, 5, 3, 0.32f, 0.15f, parent));

		levelPanel.texts.add(createItem(false, "0", 1.4f, 5, 3.6f, 0.35f, 0.15f, parent));

		gameOverPanel.texts.add(createStringItem(R.string.game_gameover, 1.5f, 4.9f, 2.5f, 0.32f, 0.15f, parent));

		gameOverPanel.texts.add(createStringItem(R.string.game_finalscore, 1.4f, 5, 3, 0.32f, 0.15f, parent));

		gameOverPanel.texts.add(createItem(false, "0", 1.4f, 5, 3.6f, 0.35f, 0.15f, parent));

		gameOverPanel.firstButton = createBackground(2.1f, 4.85f);

		gameOverPanel.firstLabel = createNamedItem(2.05f, 4.77f, "n", parent);

		gameOverPanel.secondButton = createBackground(4.1f, 4.85f);

		gameOverPanel.secondLabel = createNamedItem(4.15f, 4.8f, "p", parent);

		gameOverPanel.thirdButton = createBackground(1.05f, 1.45f);

		gameOverPanel.image = new ImageItem(gfx.loadScaledBitmap(R.drawable.calendar_unpressed, 0.75f), 1.2952591f * cellWidth, 1.75035f * cellHeight, 1, true);

		levelPanel.arrange(48, 16);

		gameOverPanel.arrange(48, 16);

		// Badge sizes come from each drawable's decoded bounds scaled through Graphics.scaleSize;
		// the right badge width and the shared badge height both come from the cancel image.
		leftBadgeWidth = Graphics.scaleSize(gfx.decodeBounds(R.drawable.left).outWidth, 2);

		BitmapFactory.Options cancelBounds = gfx.decodeBounds(R.drawable.cancel);

		rightBadgeWidth = Graphics.scaleSize(cancelBounds.outWidth, 2);

		badgeHeight = Graphics.scaleSize(cancelBounds.outHeight, 2);

		ribbonWidth = Graphics.scaleSize(gfx.decodeBounds(R.drawable.ribbon).outWidth, 2);

		// These x positions are absolute: render uses them as they are and never adds the board's
		// left edge.
		ribbonX = (int) (1.2f * cellWidth + 0.5f);

		cornerWidth = Graphics.scaleSize(gfx.decodeBounds(R.drawable.corner).outWidth, 2);

		cornerX = (int) (3.9f * cellWidth + 0.5f);

		shuffleWidth = Graphics.scaleSize(gfx.decodeBounds(R.drawable.shuffle).outWidth, 2);

		shuffleX = (int) (5.8f * cellWidth + 0.5f);

		frameNinePatch = gfx.loadNinePatch(R.drawable.board, 2, true);
		
		padding = Graphics.scaleSize(4, 2);

		frameRect = new Rect();

		// The frame spans seven cells plus padding on each side; render moves it so the cells
		// start at left, top.
		frameRect.right = 7 * cellWidth + padding * 2;

		frameRect.bottom = 7 * cellHeight + padding * 2;

		title = BaseApp.instance.getString(R.string.title);

		labels = new String[3];

		labels[0] = BaseApp.instance.getString(R.string.normal_game);

		labels[1] = BaseApp.instance.getString(R.string.shuffle_back);

		labels[2] = BaseApp.instance.getString(R.string.shuffle_forward);

		layerOffsets = new int[layerOffsetUnits.length];

		// layerOffsetUnits are given in 360ths of a cell width
		for (int i = 0, n = layerOffsetUnits.length; i < n; i++)
		{
			layerOffsets[i] = (layerOffsetUnits[i] * cellWidth + 180) / 360;
		}

		// Index 2 is derived rather than scaled: it is the cell width left over after offset 1 and
		// sprite 8's width.
		layerOffsets[2] = cellWidth - layerOffsets[1] - icons.sprites[8].width;

		// All nine slots are filled; slots 0, 1, 4, 5 and 6 hold one shared Paint, so a change to
		// it shows in all five.
		colorFilters = new Paint[9];

		Paint paint = new Paint();

		paint.setColorFilter(new LightingColorFilter(0xffffffff, 0x00804040));

		colorFilters[3] = paint;

		paint = new Paint();

		paint.setColorFilter(new LightingColorFilter(0xffC9C2FF, 0x00804080));

		colorFilters[2] = paint;

		paint = new Paint();

		paint.setColorFilter(new LightingColorFilter(0xff703200, 0x0050A010));

		colorFilters[8] = paint;

		paint = new Paint();

		paint.setColorFilter(new LightingColorFilter(0xff4C1E00, 0x00000000));

		colorFilters[7] = paint;

		paint = new Paint();

		paint.setColorFilter(new LightingColorFilter(0xff4C1E00, 0xff401000));

		colorFilters[0] = colorFilters[1] = colorFilters[5] = colorFilters[6] = colorFilters[4] = paint;
	}

	@Override
	public void render(int left, int top, int offsetX, int offsetY, int screenWidth, int screenHeight)
	{
		int mode = GameRegistry.instance.mode;

		// Changes to offsetX, offsetY or the screen size alone do not trigger a repaint.
		if ((cachedVersion != (Graphics.instance.generation)) || (lastX != left) || (lastY != top) || (lastMode != mode))
		{
			ArrayList<DrawItem> items = new ArrayList<DrawItem>();

			DrawItem item = new DrawItem();

			item.bitmap = ((SwipeApp) BaseApp.instance).background;

			// Centres the background in the screen less the offsets; for example, a 1000-pixel
			// screen, an 800-pixel bitmap and offset 40 give x = 80.
			item.x = (screenWidth - item.bitmap.getWidth() - offsetX) / 2;

			item.y = (screenHeight - item.bitmap.getHeight() - offsetY) / 2;

			items.add(item);

			item = new DrawItem();

			item.ninePatch = frameNinePatch;

			item.bounds = frameRect;

			// frameRect is the same object the item holds as bounds, so moving it here moves the
			// drawn frame, starting padding above and left of the cells.
			frameRect.offsetTo(left - padding, top - padding);

			items.add(item);

			// In every mode but 3, a cancel badge goes above the board's top-left corner and a
			// left badge goes beside it.
			if (mode != 3)
			{
				item = Graphics.addImage(items, R.drawable.cancel, 0, "lb", 0xFFFFFF, 0);

				item.x = left - leftBadgeWidth;

				item.y = top - badgeHeight;

				item = Graphics.addImage(items, R.drawable.left, 0, "lb", 0xFFFFFF, 0);

				item.x = left - leftBadgeWidth;

				item.y = top;
			}

			// Mode 5 mirrors that pair at the top right with an ok badge; every other mode shows
			// the shuffle badge instead.
			if (mode == 5)
			{
				item = Graphics.addImage(items, R.drawable.ok, 0, "lb", 0xFFFFFF, 0);

				item.x = boardWidth + left + leftBadgeWidth - rightBadgeWidth;

				item.y = top - badgeHeight;

				item = Graphics.addImage(items, R.drawable.left, 0, "lb", 0xFFFFFF, 0);

				item.x = boardWidth + left;

				item.y = top;
			} else
			{
				item = Graphics.addImage(items, R.drawable.shuffle, 0, "lb", 0xFFFFFF, 0);

				item.x = shuffleX;

				item.y = top - badgeHeight;
			}

			item = Graphics.addImage(items, R.drawable.ribbon, 0, "lb", 0xFFFFFF, 0);

			item.x = ribbonX;

			item.y = top - badgeHeight;

			item = Graphics.addImage(items, R.drawable.corner, 0, "lb", 0xFFFFFF, 0);

			item.x = cornerX;

			item.y = top - badgeHeight;

			Graphics.instance.drawItems(items);

			if (mode != 5)
			{
				Canvas canvas = Graphics.instance.canvas;

				// The letter goes on the overlay bitmap, and the canvas is pointed back at
				// screenBitmap afterwards so that later drawing does not land on the overlay.
				canvas.setBitmap(Graphics.instance.overlayBitmap);

				final Font f = BaseApp.instance.titleFont;

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

				paint.setTextAlign(Paint.Align.LEFT);

				float h = badgeHeight * 0.7f;

				// baseLine only bounds the fill gradient, which runs from baseLine - h to
				// baseLine; with badgeHeight 40, h is 28 and baseLine is top - 40 + 31 = top - 9.
				int baseLine = top - badgeHeight + (int) ((badgeHeight + 0.8f * h) / 2 + 0.5f);

				final int[] colors = new int[]
				{ 0xFFE2843A, 0xFFC55416 };

				// The letter is drawn twice at the same spot: first as a dark stroked outline,
				// then as a gradient fill with zero stroke width over it.
				f.apply(paint, badgeHeight * 0.77f, 1.1f * h * 0.15f, 0xFF920606, Paint.Style.FILL_AND_STROKE, null);

				canvas.drawText("F", shuffleX + cellWidth * 0.2f, top - badgeHeight * 0.15f, paint);

				f.apply(paint, badgeHeight * 0.77f, 0, 0xffffffff, Paint.Style.FILL, new LinearGradient(0, baseLine - h, 0, baseLine, colors, null, Shader.TileMode.CLAMP));

				canvas.drawText("F", shuffleX + cellWidth * 0.2f, top - badgeHeight * 0.15f, paint);

				canvas.setBitmap(Graphics.instance.screenBitmap);
			}

			// The cache keys are stored only after drawing, so a repaint that throws is attempted
			// again on the next call.
			cachedVersion = Graphics.instance.generation;

			lastMode = mode;

			lastX = left;

			lastY = top;
		}
	}

	/**
	 * Multiplied with the cell size into every panel text position and button coordinate.
	 */
	private static final float SCALE = 1.1667f;

	private TextItem createNamedItem(float minX, float maxX, String name, TextItem parent)
	{
		// Turns a button position into a large-font label; for example, 2.05 and 4.77 give minX
		// 0.55, x 3.65 and top 4.37.
		return createItem(true, name, minX - 1.5f, minX + 1.6f, maxX - 0.4f, 0.6f, 0.07f, parent);
	}

	private ButtonBackground createBackground(float x, float y)
	{
		// The start and end caps are sprites 19 and 22 of the first sheet, and the position is
		// scaled the same way as the text items.
		Sprite start = Graphics.instance.spriteSheets[0].sprites[19];

		Sprite end = Graphics.instance.spriteSheets[0].sprites[22];

		return new ButtonBackground(cellWidth * x * SCALE, cellHeight * y * SCALE, 1.5f, start, 3, end, 3);
	}

	private TextItem createStringItem(int resId, float minX, float x, float top, float lineHeight, float y, TextItem parent)
	{
		return createItem(false, BaseApp.instance.getResources().getString(resId), minX, x, top, lineHeight, y, parent);
	}

	private TextItem createItem(boolean largeFont, String text, float minX, float x, float top, float lineHeight, float y, TextItem parent)
	{
		final Font f = largeFont ? BaseApp.instance.titleFont : BaseApp.instance.textFont;

		float offset;

		// a leading '^' raises the text a little
		if (text.length() > 0 && text.charAt(0) == '^')
		{
			text = text.substring(1);

			offset = 0.4f;

			// offset is used only here, to lift top by 0.4 cell units before scaling.
			top -= offset;
		}

		// minX, x, top and lineHeight are in cell units scaled by SCALE, while y is passed
		// unscaled; for example, minX 1.5 with 128-pixel cells gives 1.5 * 1.1667 * 128 = 224.
		TextItem item = new TextItem(f, Paint.Align.CENTER, text, minX * SCALE * cellWidth, x * SCALE * cellWidth,
				top * SCALE * cellHeight, lineHeight * SCALE * cellHeight, y);

		if (parent != null)
		{
			item.copyStyle(parent);
		}

		return item;
	}
}
