/*
 * Called on the main thread after a task finishes with HTTP status 200.
 */
package app.request;

public interface SyncCallback {
    void onSuccess();
}
