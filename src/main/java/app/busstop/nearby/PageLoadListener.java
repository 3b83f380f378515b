/*
 * Callbacks for a page load: one reports changes in loading state, and one reports the url
 * together with a success flag.
 */
package app.busstop.nearby;

public interface PageLoadListener {
	public void onResult(String url, boolean isOk);
	public void onLoading(boolean status);
}
