package dialog;

import android.app.Dialog;
import android.content.Context;

import com.welnodex.peyk.R;

/**
 * Shown while a request is under way; the caller dismisses it when the answer comes.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
    }
}
