// Stand-in for Play services' task, written from RequestActivity: b queues the listener
// registrations (a(x) adds one), and g() hands the outcome to each queued one once the task is
// complete. Completing the task does the same.
package t3;

import java.util.ArrayList;

public class o_2<T> {

    /** A registration that waits for the outcome: i_2, j_2 or k_2. */
    public interface Entry<T> {
        void a(o_2<T> task);
    }

    public static class Queue<T> {

        private final ArrayList<Entry<T>> entries = new ArrayList<>();

        public synchronized void a(Entry<T> entry) {
            entries.add(entry);
        }

        synchronized ArrayList<Entry<T>> take() {
            ArrayList<Entry<T>> taken = new ArrayList<>(entries);
            entries.clear();
            return taken;
        }
    }

    public final Queue<T> b = new Queue<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public static <T> o_2<T> done(T result) {
        o_2<T> task = new o_2<>();
        task.setResult(result);
        return task;
    }

    public void setResult(T result) {
        synchronized (this) {
            this.result = result;
            complete = true;
        }
        g();
    }

    public void setException(Exception exception) {
        synchronized (this) {
            this.exception = exception;
            complete = true;
        }
        g();
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public void g() {
        if (isComplete()) {
            for (Entry<T> entry : b.take()) {
                entry.a(this);
            }
        }
    }
}
