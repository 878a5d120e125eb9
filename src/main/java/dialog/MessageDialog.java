/*
 * A confirmation dialog that fills its title and message from the constructor. Each of its two
 * buttons closes the dialog and then passes its fixed result to the listener.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welnodex.peyk.R;

/**
 * Asks the user to confirm: reports "ok" or "cancel" to its listener, then closes.
 */
public class MessageDialog extends Dialog {

    /**
     * The listener is only called on a tap, so a null listener fails at the first tap, not during
     * construction.
     */
    public MessageDialog(Context context, DialogListener listener, String title, String message) {
        super(context);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.MessageDialog_titletv)).setText(title);
        ((TextView) findViewById(R.id.MessageDialog_messagetv)).setText(message);
        // The dialog is dismissed before the listener is told, so it is already closing while the
        // listener acts on "ok".
        findViewById(R.id.MessageDialog_okbutton).setOnClickListener(v -> {
            dismiss();
            listener.onDialogResult("ok");
        });
        findViewById(R.id.MessageDialog_cancelbutton).setOnClickListener(v -> {
            dismiss();
            listener.onDialogResult("cancel");
        });
    }
}
