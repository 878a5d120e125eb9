package dialog;

/**
 * Receives the button a MessageDialog was closed with: "ok" or "cancel".
 */
public interface DialogListener {
    void onDialogResult(String result);
}
