// Stand-in for Play services' LocationServices, written from RequestActivity: a is the location API.
package q3;

import com.google.android.gms.common.api.Api;

public final class c_2 {

    public static final Api<Api.ApiOptions.NoOptions> a = new Api<>("LocationServices.API");
}
