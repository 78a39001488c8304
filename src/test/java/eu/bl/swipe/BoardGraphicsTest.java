package eu.bl.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import eu.bl.common.base.BaseApp;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.graphics.Panel;
import eu.bl.common.graphics.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The board atlas holds the 27 sprites, and the game-over panel's buttons answer and show touches.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardGraphicsTest
{
    @Test
    public void atlasAndPanelButtons()
    {
        BoardRenderer board = (BoardRenderer) BaseApp.instance.renderer;
        Sprite[] sprites = Graphics.instance.spriteSheets[0].sprites;
        assertEquals(27, sprites.length);
        assertEquals(7, sprites[6].frameCount);
        // the column lightning spans the board
        assertEquals(board.boardHeight, sprites[6].height, 2);

        Panel panel = board.gameOverPanel;
        int x = (int) (board.cellWidth * 4.1f * 1.1667f), y = (int) (board.cellHeight * 4.85f * 1.1667f);
        assertTrue(panel.touchMove(x, y));
        Bitmap shot = Bitmap.createBitmap(board.boardWidth, board.boardHeight, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(shot), 4);
        // the pressed second button shows the orange splash, left of its label
        int pixel = shot.getPixel(x - board.cellWidth / 3, y);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 100);
        assertEquals(1, panel.touchUp(x, y));
        panel.secondButton.enabled = false;
        assertEquals(-1, panel.touchUp(x, y));
        panel.secondButton.enabled = true;
    }
}
