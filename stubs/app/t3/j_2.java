// Stand-in for Play services' failure-listener registration, written from RequestActivity: it
// calls its c_2 on its executor when the task failed.
package t3;

import java.util.concurrent.Executor;

public class j_2<T> implements o_2.Entry<T> {

    private final Executor executor;
    private final c_2 listener;

    public j_2(Executor executor, c_2 listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(o_2<T> task) {
        if (!task.isSuccessful()) {
            executor.execute(() -> listener.a(task.getException()));
        }
    }
}
