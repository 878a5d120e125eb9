// Stand-in for Play services' API call description, written from RequestActivity, which builds it
// with new k_2.a_2<>(): a = the call, d = its method key, a() = build.
package d3;

import android.content.Context;

import t3.o_2;

public class k_2<ResultT> {

    /** The work of one call: it completes task. */
    public interface RemoteCall<ResultT> {
        void run(Context context, o_2<ResultT> task);
    }

    public final RemoteCall<ResultT> call;
    public final int methodKey;

    public k_2(RemoteCall<ResultT> call, int methodKey) {
        this.call = call;
        this.methodKey = methodKey;
    }

    public void run(Context context, o_2<ResultT> task) {
        call.run(context, task);
    }

    public static class a_2<ResultT> {

        public RemoteCall<ResultT> a;
        public int d;

        public k_2<ResultT> a() {
            return new k_2<>(a, d);
        }
    }
}
