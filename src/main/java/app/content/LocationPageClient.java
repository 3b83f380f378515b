/*
 * Pushes the map fragment's current location into the web page each time a page finishes loading,
 * then flags the fragment as loaded.
 */
package app.content;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.StringUtils;

public class LocationPageClient extends WebViewClient {
    public final MapFragment mapFragment;

    public LocationPageClient(MapFragment fragment) {
        this.mapFragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Longitude is passed first; the page must define a global setLocation function.
        view.loadUrl(StringUtils.concat("javascript:setLocation(").append(mapFragment.location.getLongitude()).append(", ").append(mapFragment.location.getLatitude()).append(")").toString());
        mapFragment.pageLoaded = true;
    }

}
