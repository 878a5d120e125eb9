// Stand-in for Play services' complete-listener registration, written from RequestActivity: it
// calls its b_2 on its executor once the task is complete.
package t3;

import java.util.concurrent.Executor;

public class i_2<T> implements o_2.Entry<T> {

    private final Executor executor;
    private final b_2<T> listener;

    public i_2(Executor executor, b_2<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(o_2<T> task) {
        executor.execute(() -> listener.a(task));
    }
}
