package app.common;

/**
 * Process-wide settings through a lazily created instance that is not synchronized.
 */
public class AppSettings {
	public static AppSettings instance;

	public String beginColor;
	public String endColor;

	public String backgroundImage;

	public int columnsPerRow;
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
		beginColor = color;
	}

	public void setEndColor(String color) {
		endColor = color;
	}

	public void setBgImage(String image) {
		backgroundImage = image;
	}

	/**
	 * IndexPage reads this as the grid's column count.
	 */
	public void setColumnsPerRow(int columns) {
		columnsPerRow = columns;
	}

	public void setGridHomeSupport(boolean enabled) {
		gridHomeEnabled = enabled;
	}

}
