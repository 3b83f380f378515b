/*
 * Keeps Flurry state in static fields that createInstance sets once. logView and logEvent prefix
 * the title, for example logView("Home") sends "VIEW_Home", and they send nothing while enabled is
 * false.
 */
package app.common;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Log Flurry events.
 */
public class FlurryLogger
{
	public static Context appContext;
	public static boolean sessionStarted = false;
	public static String apiKey;
	public static boolean enabled;

	/**
	 * Starts Flurry with the flurry_api_key resource; an empty key leaves logging off.
	 */
	public static void createInstance(Context context)
	{
		appContext = context.getApplicationContext();
		apiKey = context.getString(StringResources.flurry_api_key);
		enabled = apiKey != null && apiKey.length() > 0;
		if (enabled) FlurryAgent.init(appContext, apiKey);
	}

	public static void logView(String title)
	{
		// The true argument logs this as a timed event.
		if (enabled) FlurryAgent.logEvent("VIEW_" + title, true);
	}

	public static void logEvent(String title, HashMap<String,String> map)
	{
		if (enabled) FlurryAgent.logEvent("EVENT_" + title, map);
	}

}
