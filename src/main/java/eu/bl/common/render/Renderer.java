package eu.bl.common.render;

/**
 * Draws the game's backdrop into the shared screen bitmap (Graphics.instance.screenBitmap).
 */
public abstract class Renderer
{
    /**
     * Draws for a board at (left, top) inside a content area of width x height that lies at
     * (offsetX, offsetY) in the window.
     */
    public abstract void render(int left, int top, int offsetX, int offsetY, int width, int height);
}
