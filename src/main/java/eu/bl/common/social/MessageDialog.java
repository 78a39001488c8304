/*
 * Dialog in BaseApp's theme whose only content is one padded text view on the app's dialog
 * background; touching outside closes it, and setMessage replaces the text.
 */
package eu.bl.common.social;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import eu.bl.common.base.BaseApp;

/**
 * Dialog in the app's dialog theme showing one message (the game's score)
 */
public class MessageDialog extends Dialog
{
    private final TextView message;

    public MessageDialog(Context context)
    {
        super(context, BaseApp.instance.themeId);
        // getContext() is the dialog's themed context, so the text view picks up the dialog
        // theme's styling.
        message = new TextView(getContext());
        message.setPadding(32, 32, 32, 32);
        setContentView(message);
        getWindow().setBackgroundDrawable(BaseApp.instance.getDialogBackground(this));
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(String text)
    {
        message.setText(text);
    }
}
