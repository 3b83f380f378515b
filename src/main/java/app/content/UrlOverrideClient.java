package app.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppUtils;

public class UrlOverrideClient extends WebViewClient {
    public final HtmlFragment fragment;
    public UrlOverrideClient(HtmlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in and needs no permission.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            fragment.getActivity().startActivity(intent);
            return true;
        }
        else if (url.startsWith("mobilegip://")) {
            Uri uri = Uri.parse(url);
            String hostName = uri.getHost();
            if (hostName.equalsIgnoreCase("lp")) {
                String nodeId = uri.getQueryParameter("nodeId");
                if(nodeId != null)
                {
                    Bundle arguments = new Bundle();

                    arguments.putString(AppUtils.targetTypeKey, "lp");
                    arguments.putString(AppUtils.targetIdKey, nodeId);
                    arguments.putString(AppUtils.updateModeKey, "updatable");
                    AppUtils.openFragment(fragment.getActivity(), arguments);
                }
            }
            else if (hostName.equalsIgnoreCase("cp")) {
                String nodeId = uri.getQueryParameter("icuitem");
                if(nodeId != null)
                {
                    Bundle arguments = new Bundle();

                    arguments.putString(AppUtils.targetTypeKey, "cp");
                    arguments.putString(AppUtils.targetIdKey, nodeId);
                    arguments.putString(AppUtils.updateModeKey, "updatable");
                    AppUtils.openFragment(fragment.getActivity(), arguments);
                }
            }
            else if (hostName.equalsIgnoreCase("map")) {
                // Example: the coordinate "25.03,121.56" is placed both after "dir//" and after
                // "/@" in the maps URL, giving directions to that point.
                String location = uri.getQueryParameter("coordinate");
                if(location != null)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.google.com/maps/dir//" + location + "/@" + location + ",18z"));
                    fragment.startActivity(intent);
                }
            }
            else if (hostName.equalsIgnoreCase("customized")) {
                String controller = uri.getQueryParameter("controller");
                if (controller != null) {
                    // The customized target passes only the controller, without the update mode
                    // that the other in-app targets set.
                    Bundle arguments = new Bundle();

                    arguments.putString(AppUtils.targetTypeKey, "customized");
                    arguments.putString(AppUtils.controllerKey, controller);
                    AppUtils.openFragment(fragment.getActivity(), arguments);
                }
            }
            return true;
        }
        // Returning super's result lets the WebView load ordinary links itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
