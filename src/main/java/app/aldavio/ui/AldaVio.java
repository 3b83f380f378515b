package app.aldavio.ui;

/**
 * One library branch (keep site), as parsed from LBSInfolModel:AldavioInfo and stored in the
 * AldaVioInfo table.
 */
public class AldaVio {
	/**
	 * Coordinates and strokeCount are kept as text from the reply; numeric use needs parsing
	 * first.
	 */
	public String name;
	public String district;
	public String strokeCount;
	public String aldavioId;
	public String longitude;
	public String latitude;
	public String address;
	public String tel;
	public String period;

	/** Header text set by AldaVioSectionAdapter on the first item of each section. */
	public String sectionTitle;

	/** Distance from the user, in metres (DistanceListAdapter). */
	public double distance;
}
