/*
 * Shows each branch's name, address and distance in a list. The constructor takes the network
 * provider's last known location and passes it to a DistanceCalculator. getView builds each row
 * from the item's fields and picks the unit and precision of the distance text by its size.
 */
package app.aldavio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;

import java.text.DecimalFormat;
import java.util.List;

public class DistanceListAdapter extends BaseAdapter {
	
	public List<AldaVio> items;
	
	public LayoutInflater inflater;
	
	public Context context;
	
	public DistanceCalculator distanceCalculator;
	
	public Location lastLocation;
	
	public DistanceListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		
		distanceCalculator = new DistanceCalculator(context);
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// This is null when the provider has no fix, and the calculator then keeps its zero
		// reference.
		lastLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (lastLocation != null) {
			distanceCalculator.setLocation(lastLocation);
		}
	}
	
	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public Object getItem(int position) {
		// Returns no data; rows are built straight from items.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View content = inflater.inflate(LayoutRes.lp_valnovan_lbs_list_item, null);
		if (items == null) {
			return content;
		}
		AldaVio item = items.get(position);
		LinearLayout ll = (LinearLayout) content
				.findViewById(IdRes.descript);
		// The name is shown in bold at title size, and the address below it in gray at normal
		// size.
		TextView text = new TextView(context);
		text.setText(item.name);
		text.setTextColor(Color.parseColor("#000000"));
		text.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				context.getResources().getInteger(
						IntResourceIds.lib_list_title));
		text.setTypeface(null, Typeface.BOLD);
		text.getPaint().setFakeBoldText(true);
		ll.addView(text);

		TextView addressView = new TextView(context);
		addressView.setText(item.address);
		addressView.setTextColor(Color.GRAY);
		addressView.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				context.getResources().getInteger(
						IntResourceIds.lib_list_normal));
		ll.addView(addressView);

		TextView distance = (TextView) content
				.findViewById(IdRes.lbs_dis_tv);
		// distance is in metres: whole kilometres above 10 km, one decimal from 1 km, else metres
		if (item.distance > 10000) {
			distance.setText("距"
					+ new DecimalFormat("#")
							.format(item.distance / 1000)
					+ "公里");
		} else if (item.distance >= 1000) {
			distance.setText("距"
					+ new DecimalFormat("#.0")
							.format(item.distance / 1000)
					+ "公里");
		} else {
			distance.setText("距"
					+ new DecimalFormat("#")
							.format(item.distance)
					+ "公尺");
		}

		distance.setGravity(Gravity.CENTER);
		distance.setTextSize(
				TypedValue.COMPLEX_UNIT_SP,
				context.getResources().getInteger(
						IntResourceIds.lib_list_count));
		return content;
	}
}
