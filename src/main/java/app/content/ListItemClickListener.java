/*
 * Turns a tap on a list row into navigation. onItemClick finds the tapped article in the
 * fragment's current category by position, then builds a Bundle from the article's target type. A
 * "valnovanForm" article with both module and method also pushes a DynamicFormFragment into
 * realtabcontent, adding it to the back stack. Whenever a bundle was built, every field of the
 * article is copied into it as a string and AppUtils.openFragment is called with the hosting
 * activity.
 */
package app.content;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.IdRes;
import app.valnovan.list.DynamicFormFragment;
import app.busstop.nearby.ListPageDao.ArticleItem;

import java.util.Map;

public class ListItemClickListener implements OnItemClickListener {

	public final TwoLevelsListFragment fragment;

	public ListItemClickListener(TwoLevelsListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used as an index into the list for selectedCategory, the same list the tab
		// adapter is given, so the row index and the article index line up.
		ArticleItem articleItem = fragment.listPage.getArticles(fragment.selectedCategory).get(position);
		String targetId = articleItem.targetId;
		Bundle bundle = null;
		// "cp" articles, and "valnovanForm" articles that have both module and method, get a bundle.
		// Any other type is only logged.
		if (articleItem.targetType.equalsIgnoreCase("cp")) {
			bundle = new Bundle();
			bundle.putString("targetType", "cp");
			bundle.putString("targetId", targetId);
		} else if (articleItem.targetType.equalsIgnoreCase("valnovanForm")) {
			for(Map.Entry entry : articleItem.attributes.entrySet()) {
				AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "hylibform with " + entry.getKey().toString() + ":" + entry.getValue().toString());
			}
			if (articleItem.attributes.containsKey("module") && articleItem.attributes.containsKey("method")) {
				// Example: module "poll" and method "vote" give the action "poll:vote".
				String targetIdStr = articleItem.attributes.get("module") + ":" + articleItem.attributes.get("method");
				FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				bundle = new Bundle();
    			bundle.putString("title", "票選活動");
    			bundle.putString("action", targetIdStr);
    			bundle.putString("name", "票選活動");
    			Fragment vote = new DynamicFormFragment();
    			vote.setArguments(bundle);
    			ft.replace(IdRes.realtabcontent, vote);
    			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
    			ft.addToBackStack(null);
    			ft.commit();
			}
		} else {
			AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "article.targetType = "+articleItem.targetType);
		}
		if (bundle != null) {
			for(Map.Entry entry : articleItem.fields.entrySet()) {
				// Fields are written after the fixed keys, so a field named targetType, targetId,
				// title or action replaces the value set above.
				bundle.putString(entry.getKey().toString(), entry.getValue().toString());
			}
			AppUtils.openFragment(fragment.getActivity(), bundle);
		}
	}

}
