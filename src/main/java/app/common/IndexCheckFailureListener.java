package app.common;

import c.c.a.c.a.j.a;

import jaltetix.phone.gip.IndexCheck;

/**
 * Continues starting the app when the check fails.
 */
public class IndexCheckFailureListener implements a {
	public final IndexCheck check;

	public IndexCheckFailureListener(IndexCheck check) {
		this.check = check;
	}

	/**
	 * Any failure still leads to startApp, so the app starts without the check.
	 */
	@Override
	public void a(Exception exception) {
		exception.toString();
		// on failure, start the app normally
		check.startApp();
	}
}
