/*
 * Opens the linked screen for a tapped list row, copying the row's target map into the arguments
 * of the opened fragment.
 */
package app.valnovan.list;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.common.AppUtils;

import java.util.Map;
import java.util.Set;

public class TargetItemClickListener implements AdapterView.OnItemClickListener {
    public final TargetListFragment fragment;

    public TargetItemClickListener(TargetListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no targets there is nothing to open, even if articles are shown.
        if(fragment.dataSource.getArticleTargets().isEmpty())
            return;// 如果沒有對應的連結子項目，就不需要做任何事了

        AppUtils.checkShowLog("onItemClick!!!", "onItemClick");
        Bundle args = new Bundle();
        // Targets and articles are read by the same position, so both lists must be index-aligned;
        // every target value is put as a String.
        Map target = (Map) fragment.dataSource.getArticleTargets().get(position);
        for(String k : (Set<String>) target.keySet()) {
            args.putString(k, (String)target.get(k));
        }
        // 傳入標題字串
        String headline = ((Map) fragment.dataSource.getArticles().get(position)).get("title").toString();
        if(headline != null && headline.length() > 0)
            args.putString("text", headline);

        // 特定類型則進行轉換
        if(args.getString(AppUtils.targetTypeKey).equals(AppUtils.lpType)) {
            args.putString(AppUtils.targetTypeKey, AppUtils.syncableLpType);
            args.putString("action", fragment.module + ":" + fragment.method);
            args.putString(AppUtils.moduleKey, fragment.module);
            args.putString(AppUtils.methodKey, fragment.method);
            // For example, module "m", method "q" and targetId "42" give action "m:q" and
            // tmpParams "&parameter=nodeID:42".
            args.putString("tmpParams", "&parameter=nodeID:" + ((String) target.get("targetId")).toString());
        }

        AppUtils.openFragment(fragment.getActivity(), args);
    }
}
