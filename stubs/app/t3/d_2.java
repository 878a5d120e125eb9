// Stand-in for Play services' OnSuccessListener (held by k_2), written from LocationSuccessListener.
package t3;

public interface d_2<T> {
    void a(T result);
}
