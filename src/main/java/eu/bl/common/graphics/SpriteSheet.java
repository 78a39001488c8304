package eu.bl.common.graphics;

/**
 * The sprites of one atlas, by index.
 */
public class SpriteSheet
{
    public Sprite[] sprites;
}
