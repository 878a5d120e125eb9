/*
 * Shows the terms layout and reports nothing back. It is only ever closed, never answered.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

import com.welnodex.peyk.R;

/**
 * Shows the terms of use.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside taps close it as well, because it stays cancelable by Dialog
        // default.
        findViewById(R.id.PrivacyDialog_closebutton).setOnClickListener(v -> dismiss());
    }
}
