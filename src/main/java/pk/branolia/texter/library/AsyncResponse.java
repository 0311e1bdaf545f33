package pk.branolia.texter.library;

/**
 * Callback whose implementer receives a response state and a message.
 */
public interface AsyncResponse {
    void processFinish(String resposeState, String msg);
}
