// Stand-in for Play services' ResolvableApiException, written from LocationFailureListener: an
// a_2 whose status carries a resolution.
package c3;

import com.google.android.gms.common.api.Status;

public class d_2 extends a_2 {

    public d_2(Status status) {
        super(status);
    }
}
