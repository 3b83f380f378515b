/*
 * Shows a bundled or downloaded HTML page in a WebView. onCreate takes the file name and title
 * from the arguments. onCreateView sets the titles, hides the web toolbar unless it is requested,
 * configures the WebView, and prefers a copy under the app's storage directory over the asset of
 * the same name. The file's text is read, its version placeholder is filled, and it is loaded with
 * the file's own URL as base, while UrlOverrideClient and HtmlTouchListener handle links and
 * touches.
 */
package app.content;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;
import app.util.StringUtils;
import app.menu.BaseFragment;
import lib.common.io.storage.StorageUtils;

import jaltetix.phone.gip.MainTabActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HtmlFragment extends BaseFragment {
    public String htmlFile;
    public String pageTitle;

    public View rootView;

    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("TargetTypeHtml", "onCreate");
        Bundle arguments = getArguments();
        String custId = arguments.getString(AppUtils.idKey);
		String menuType = arguments.getString(AppUtils.menuTypeKey);
        String targetType = arguments.getString(AppUtils.targetTypeKey);
        // htmlFile is a path relative to an "html/" folder; the same path is used for both the
        // stored copy and the asset.
        htmlFile = arguments.getString(AppUtils.targetPathKey);
        pageTitle = arguments.getString(AppUtils.textKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainTabActivity.updateTitle(pageTitle);
		AppUtils.setToolbarTitle(getActivity(), pageTitle, null);

        // Clears the container's existing views first. Inflating with attachToRoot false leaves
        // attaching the returned view to the fragment framework.
        container.removeAllViews();
        rootView = inflater.inflate(LayoutRes.targettype_html, container, false);

        progressBar = (ProgressBar) rootView.findViewById(IdRes.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        String displayTool = getArguments().getString(AppUtils.displayToolKey);
        // The toolbar is kept only when displayTool equals webviewWithToolbarKey; a missing value
        // hides it.
        boolean showTool = displayTool != null && displayTool.equals(AppUtils.webviewWithToolbarKey);
        if (!showTool) {
            LinearLayout toolbar = (LinearLayout) rootView.findViewById(IdRes.webToolbar);
            toolbar.setVisibility(View.GONE);
        }

        WebView web = (WebView) rootView.findViewById(IdRes.web);
        web.requestFocus(View.FOCUS_DOWN);
        web.setOnTouchListener(new HtmlTouchListener(this));

        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        Context context = getActivity();
        // The default font size comes from an integer resource, so it can vary by device
        // configuration.
        int defaultFontSize = context.getResources().getInteger(IntResourceIds.html_default_size);
        webSettings.setDefaultFontSize(defaultFontSize);

        String targetUrl = StorageUtils.getBaseDir(getActivity()) + "html/" + htmlFile;
        File fileObj = new File(targetUrl);
         if (!fileObj.isFile()) {
            // file doesn't exist, use asset file instead
            targetUrl = StringUtils.concat("file:///android_asset/").append(AppUtils.assetsFolder).append("/html/").append(htmlFile).toString();
        }
        else
        {
            targetUrl = "file://" + targetUrl;
        }
        AppUtils.checkShowLog("TargetTypeHtml", targetUrl);

        web.setWebViewClient(new UrlOverrideClient(this));
        StringBuilder buf = new StringBuilder();
        try {
	    // The stored copy is read by path, the bundled one through the assets.
	    BufferedReader in = new BufferedReader(fileObj.isFile() ? new FileReader(fileObj) : new InputStreamReader(context.getAssets().open(AppUtils.assetsFolder + "/html/" + htmlFile)));
            String str;
            // Lines are rejoined with '\n', so original line endings become plain newlines. If
            // reading fails partway, whatever was read so far is still loaded.
            while ((str = in.readLine()) != null) {
                buf.append(str);
                buf.append('\n');
            }
            in.close();
        } catch (IOException e) {
            e.getLocalizedMessage();
        }
        //--------------------<replace contents inside html file>--------------------
        String data = buf.toString().replace("{$$version$$}", AppUtils.versionName);
        // Loading the text rather than the URL is what lets the version placeholder be filled;
        // the page's own URL is the base, so relative links in the page resolve against its folder.
        web.loadDataWithBaseURL(targetUrl, data, "text/html", "UTF-8", "");
        // Loading is asynchronous, so the progress bar is hidden as soon as the load starts rather
        // than when the page finishes.
        progressBar.setVisibility(View.GONE);

        return rootView;
    }



}
