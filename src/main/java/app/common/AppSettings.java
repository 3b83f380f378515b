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

	/**
	 * The NavigationBar settings of menu.xml are kept in the fields above in attribute order:
	 * backgroundcolor, backgroundcolorend, backgroundimage, columnsPerRow, displayGridHome.
	 */
	public void setBeginColor(String color) {
		titleText = color;
	}

	public void setEndColor(String color) {
		subtitleText = color;
	}

	public void setBgImage(String image) {
		footerText = image;
	}

	/**
	 * IndexPage reads this as the grid's column count.
	 */
	public void setColumnsPerRow(int columns) {
		pageIndex = columns;
	}

	public void setGridHomeSupport(boolean enabled) {
		gridHomeEnabled = enabled;
	}

}
