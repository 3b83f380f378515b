package app.common;

/**
 * Process-wide settings through a lazily created instance that is not synchronized.
 */
public class AppSettings {
	public static AppSettings instance;

	public String titleText;
	public String subtitleText;

	public String footerText;

	public int pageIndex;
	/**
	 * A Boolean object: reading it as a condition while still null throws.
	 */
	public Boolean gridHomeEnabled;

	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

}
