/*
 * Computes great-circle distances from a stored reference point. setLocation must be called first;
 * otherwise the reference stays at latitude and longitude 0.
 */
package app.aldavio.ui;

import android.content.Context;
import android.location.Location;

import java.math.BigDecimal;

public class DistanceCalculator {
	
	public double longitudeRad;
	public double latitudeRad;
	
	public DistanceCalculator(Context context){
	}
	
	/**
	 * Great-circle distance from the stored location, in kilometres, rounded to two decimals.
	 */
	public double distanceKm(double latitude, double longitude){
		// Degrees become radians; r is in kilometres, so the arc length comes out in kilometres.
		double merId = latitude * 0.017453292519943295D;
		double r = 6371.0D;

		// Rounding can push the cosine just outside [-1, 1], where acos returns NaN, so it is
		// clamped first.
		double average1 = Math.acos(Math.min(1.0D, Math.max(-1.0D, Math.sin(latitudeRad) * Math.sin(merId)
						+ Math.cos(latitudeRad)
						* Math.cos(merId)
						* Math.cos(longitude * 0.017453292519943295D
								- longitudeRad))))
				* r
				* 1000 / 1000;

		// Going through Double.toString rounds the printed decimal, so 2.345 becomes 2.35 and its
		// binary value doesn't shift the result.
		BigDecimal b = new BigDecimal(Double.toString(average1));
		BigDecimal one = new BigDecimal("1");
		return b.divide(one, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public void setLocation(Location location){
		latitudeRad = location.getLatitude() * 0.017453292519943295D;
		longitudeRad = location.getLongitude() * 0.017453292519943295D;
	}
}
