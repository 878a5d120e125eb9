// Stand-in for Play services' settings client, written from RequestActivity: a GoogleApi whose
// b(0, call) runs the settings check that d.a_2 describes.
package q3;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;

public class h_2 extends GoogleApi {

    public h_2(Context context) {
        super(context);
    }
}
