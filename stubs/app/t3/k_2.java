// Stand-in for Play services' success-listener registration, written from RequestActivity: it
// calls its d_2 with the result on its executor when the task succeeded.
package t3;

import java.util.concurrent.Executor;

public class k_2<T> implements o_2.Entry<T> {

    private final Executor executor;
    private final d_2<? super T> listener;

    public k_2(Executor executor, d_2<? super T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(o_2<T> task) {
        if (task.isSuccessful()) {
            executor.execute(() -> listener.a(task.getResult()));
        }
    }
}
