/*
 * Single-method callback that hands one String result back to the code that registered it.
 */
package app.callback;

public interface StringCallback {
    public void onResult(String value);
}
