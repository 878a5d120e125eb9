package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.welnodex.peyk.R;

/**
 * Tells that a new version is out, shows its link and opens it.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, String link) {
        super(context);
        setContentView(R.layout.dialog_update);
        setCancelable(false);
        ((TextView) findViewById(R.id.UpdateDialog_linktv)).setText(link);
        findViewById(R.id.UpdateDialog_updatebutton).setOnClickListener(v ->
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    }
}
