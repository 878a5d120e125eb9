// Stand-in for Play services' ApiException, written from LocationFailureListener: e is the status.
package c3;

import com.google.android.gms.common.api.Status;

public class a_2 extends Exception {

    public final Status e;

    public a_2(Status status) {
        super(String.valueOf(status.f));
        this.e = status;
    }
}
