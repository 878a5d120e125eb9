package app.error;

/**
 * Unchecked, so callers can throw it without declaring it.
 */
public class ProcessingException extends RuntimeException {
    // The second argument does not change the message; both kinds pass it through.
    public ProcessingException(String str, int kind) {
        super(str);
    }

    public ProcessingException(String str, Throwable th) {
        super(str, th);
    }

    public ProcessingException(Throwable th) {
        super(th);
    }
}
