// Stand-in for Play services' OnFailureListener (held by j_2), written from LocationFailureListener.
package t3;

public interface c_2 {
    void a(Exception exception);
}
