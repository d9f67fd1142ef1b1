package app.imagestore;

/**
 * Generalised interface we use to get a result.
 */
public interface ResultListener {
    /**
     * Receives a single string result. Its meaning is up to each caller.
     */
    void onResult(String result);
}
