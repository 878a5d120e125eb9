package dialog;

import android.app.Dialog;
import android.content.Context;

import com.welnodex.peyk.R;

/**
 * Tells that a request failed. Its button dismisses it, and the caller's dismiss listener retries.
 */
public class ErrorDialog extends Dialog {

    public ErrorDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_error);
        findViewById(R.id.ErrorDialog_retrybutton).setOnClickListener(v -> dismiss());
    }
}
