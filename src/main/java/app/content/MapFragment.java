/*
 * Shows a map page from a bundled HTML asset in a WebView and feeds it the user's position.
 * onCreate reads a title and target coordinates from the fragment arguments into location.
 * onCreateView sets the titles, loads the page and registers this fragment for GPS and network
 * updates when permission and a provider are available. Each update stores the best last known fix
 * in the shared AppUtils.lastLocation and, once pageLoaded is true, passes it to the page's
 * updateUserLocation script; onDestroyView unregisters.
 */
package app.content;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.menu.BaseFragment;
import app.ui.helpers.PermissionHelper;

import app.util.StringUtils;

import jaltetix.phone.gip.MainTabActivity;

public class MapFragment extends BaseFragment implements LocationListener
{		
	public LocationManager				locationManager;
	public Location						location;
	public Context						context;
	public View							rootView;
	public String						title;
	public WebView						webView;
	/**
	 * Starts false; onLocationChanged only calls into the page while this is true.
	 */
	public boolean						pageLoaded = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		context = getActivity();

        Bundle bundle = getArguments();

        // Title falls back from the title key to the text key and then to the literal "title" key,
        // stopping at the first non-null value.
        if((title = bundle.getString(AppUtils.titleKey)) == null)
        {
        	if((title = bundle.getString(AppUtils.textKey)) == null)
        		title = bundle.getString("title");
        }

        double longitude = bundle.getDouble("longitude");
        double latitude = bundle.getDouble("latitude");

        // getDouble yields 0.0 for a missing key, so 0,0 means the lowercase keys were absent; for
        // example, arguments holding only LATITUDE 25.0 and LONGITUDE 121.5 end up using those
        // uppercase values.
        if(longitude == 0 && latitude == 0)
        {
        	longitude = bundle.getDouble("LONGITUDE");
        	latitude = bundle.getDouble("LATITUDE");
        }
        
		// The title serves as the Location's provider name, with an empty string when no title key
		// was found.
		location = new Location(title == null ? "" : title);
		
		location.setLongitude(longitude);
		location.setLatitude(latitude);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MainTabActivity.updateTitle(title);
		
		AppUtils.setToolbarTitle(getActivity(), title, null);
		
		// Clears the container before inflating; inflate is called with attachToRoot false, so the
		// returned view is not added here.
		container.removeAllViews();
		
		rootView = inflater.inflate(LayoutRes.targettype_map, container, false);
		
        webView = (WebView) rootView.findViewById(IdRes.webViewMap);
        
        webView.setWebViewClient(new LocationPageClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.loadUrl("file:///android_asset/map.html");
        
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// refused the location permission, the location counts as unavailable
		boolean isEnableLocationProvider = new PermissionHelper(getActivity(), this).hasPermissions(AppUtils.locationPermissionList)
				&& (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		
		if(isEnableLocationProvider)
		{
			String locationProvider = LocationManager.GPS_PROVIDER;
			
			// Updates come at most every 2000 ms and after a 30 m move for GPS; the network
			// provider below uses 50 m.
			locationManager.requestLocationUpdates(locationProvider, 2000, 30, this);
			
			locationProvider = LocationManager.NETWORK_PROVIDER;
			
			locationManager.requestLocationUpdates(locationProvider, 2000, 50, this);
			
			Toast.makeText(context, "正在取得目前位置", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(context, "無法取得使用者位置", Toast.LENGTH_LONG).show();
		}
		
		return rootView; 
	}
	
	@Override
    public void onLocationChanged(Location location)
    {
    	// Both providers' last known fixes are read here, and the fix passed in as the parameter
    	// is not used.
    	Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	
    	// Prefer the more accurate of the last known GPS and network fixes
    	if(locationGPS != null && locationNetwork != null)
    	{
    		// A smaller accuracy value means a tighter radius: GPS at 8 m beats network at 40 m,
    		// and a tie goes to network.
    		if(locationGPS.getAccuracy() < locationNetwork.getAccuracy())
    		{
    			AppUtils.lastLocation = locationGPS;
    		}
    		else
    		{
    			AppUtils.lastLocation = locationNetwork;
    		}
    	}
    	else if(locationGPS != null)
    	{
    		AppUtils.lastLocation = locationGPS;
    	}
    	else if(locationNetwork != null)
    	{
    		AppUtils.lastLocation = locationNetwork;
    	}
    	
    	if(pageLoaded)
    	{
    		// Longitude comes before latitude, giving a call such as
    		// javascript:updateUserLocation(121.5, 25.0).
    		webView.loadUrl(StringUtils.builder("javascript:updateUserLocation(").append(AppUtils.lastLocation.getLongitude()).append(", ").append(AppUtils.lastLocation.getLatitude()).append(")").toString());
    	}
    }

    @Override
    public void onDestroyView()
    {
    	// Unregistering before the view is torn down stops further callbacks that would touch
    	// webView.
    	locationManager.removeUpdates(this);
    	
    	super.onDestroyView();
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {	
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {	
    }
}
