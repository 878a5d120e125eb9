/*
 * Carries a Bundle through EventBus; LoginCodeFragment reads its "action" and "code" keys.
 */
package app.login;

import android.os.Bundle;

public class MessageEvent {
    public Bundle bundle;

    public MessageEvent(Bundle message) {
        bundle = message;
    }
}
