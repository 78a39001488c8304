package eu.bl.common.graphics;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The tile images a SymbolGrid is made of, in the order they were added.
 */
public class SymbolSet
{
    final ArrayList<Bitmap> images = new ArrayList<Bitmap>();

    /**
     * Adds the image of symbol c. The character and its font name the symbol; tiles are drawn
     * from the image alone.
     */
    public void add(char c, Font font, Bitmap image)
    {
        images.add(image);
    }
}
