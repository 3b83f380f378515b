/*
 * Switches a CpFragment's tab. The tapped view's tag holds the tab number, and only a change of
 * tab does any work: it logs an event named after the tab, redraws the tabs, and loads that tab's
 * HTML from local storage into the owner's web view. The file sits under the storage path as
 * cp/<cpId>/tab_<n>.html, and a version placeholder in it is replaced before loading.
 */
package app.content;

import android.view.View;

import app.common.AppUtils;
import app.common.FlurryLogger;

import lib.common.io.storage.StorageUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TabClickListener implements View.OnClickListener {
    public final CpFragment owner;
    public final String tabName;

    public TabClickListener(CpFragment owner, String tabName) {
        this.owner = owner;
        this.tabName = tabName;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String of digits; anything else makes parseInt throw
        // NumberFormatException.
        int currentTabNumber = Integer.parseInt((String) v.getTag());
        // Tapping the tab that is already selected does nothing.
        if (currentTabNumber != this.owner.selectedTab) {
            this.owner.selectedTab = currentTabNumber;
            FlurryLogger.logEvent("CP_Tab_" + tabName, this.owner.cpParams);
            this.owner.drawCategoryTabs();
            StringBuilder contents = new StringBuilder();
            try {
                StringBuilder filePath = new StringBuilder();
                // Dots in cpId become _2E. Example: cpId a.b and tab 2 give <storage
                // path>cp/a_2Eb/tab_2.html.
                filePath.append(StorageUtils.getStoragePath(this.owner.getActivity())).append("cp/").append(this.owner.cpId.replace(".", "_2E")).append("/tab_").append(this.owner.selectedTab).append(".html");
                BufferedReader br = new BufferedReader(new FileReader(filePath.toString()));
                String line;
                while ((line = br.readLine()) != null) {
                    contents.append(line);
                    contents.append('\n');
                }
                br.close();
            }catch (IOException e){
                AppUtils.checkShowLog("TargetTypeCP", "error occured when read html file");
            }
            // Every {$$version$$} in the file becomes AppUtils.versionName.
            String reString = contents.toString().replace("{$$version$$}", AppUtils.versionName);
            // Loaded with an empty base URL and an empty history URL.
            this.owner.webView.loadDataWithBaseURL("", reString, "text/html", "UTF-8","");
        }
    }
}
