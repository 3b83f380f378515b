package app.ui.helpers;

/**
 * Receives an HttpRequester reply on the main thread: the url, the method, the parsed reply
 * (a DOM Document for "XML", a JSONObject for "JSON"; null on failure) and the task's tag.
 */
public interface ResultListener {
    /**
     * result is null on any failure, so check it before casting.
     */
    void onResult(String url, String method, Object result, Object tag);
}
