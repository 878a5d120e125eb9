// Stand-in for Play services' OnCompleteListener (held by i_2), written from
// StopLocationUpdatesListener: a(task) runs once the task is complete.
package t3;

public interface b_2<T> {
    void a(o_2<T> task);
}
