package eu.bl.common.base;

/**
 * One line of a list menu: its text and the value handed to the click.
 */
public class MenuEntry
{
    public final int textId, data;

    public MenuEntry(int textId, int data)
    {
        this.textId = textId;
        this.data = data;
    }
}
