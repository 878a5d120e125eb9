// Stand-in for Play services' API client base, written from its callers: b(type, call) runs the
// call here against the context and returns the task that the call completes.
package com.google.android.gms.common.api;

import android.content.Context;

import d3.k_2;
import t3.o_2;

public class GoogleApi {

    public final Context context;

    public GoogleApi(Context context) {
        this.context = context;
    }

    /** Runs call (type 0 is a read) and returns its task. */
    public <T> o_2<T> b(int type, k_2<T> call) {
        o_2<T> task = new o_2<>();
        call.run(context, task);
        return task;
    }
}
