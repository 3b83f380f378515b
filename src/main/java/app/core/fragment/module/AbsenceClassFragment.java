/*
 * Lists the logged-in student's absence records. onCreate reads the needLogin flag and the title
 * from the arguments and takes the session. onCreateView either loads at once or, if needLogin is
 * "true", asks for a login and loads once it is confirmed. loadRecords sends a GET through
 * HttpRequester with this fragment as listener. onResult turns the reply's rows into maps, and an
 * AlternatingRowAdapter shows them.
 */
package app.core.fragment.module;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.list.AlternatingRowAdapter;
import app.ui.helpers.HttpRequester;
import app.ui.helpers.ResultListener;

import jaltetix.phone.gip.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in student's absence records (targetModule "AbsenceClass"): GET absenceClassApiUrl +
 * userId, a JSON reply {"rows":[{"semester","className","dateAndSection"}]}, one list row each.
 */
public class AbsenceClassFragment extends Fragment implements ResultListener {
	public String needLogin;
	public String pageTitle;
	public UserSession userSession;
	public Context hostContext;
	public View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		needLogin = arguments.getString(AppUtils.needLoginKey);
		pageTitle = arguments.getString(AppUtils.textKey);
		userSession = UserSession.getInstance();
		hostContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.absence_class, container, false);
		MainTabActivity.updateTitle(pageTitle);

		// A session counts as logged in only when both userId and account are set; with no login
		// and needLogin not "true", nothing loads and the list stays empty.
		if (userSession != null && userSession.userId != null && userSession.getAccount() != null) {
			loadRecords();
		} else if (needLogin != null && needLogin.equals("true")) {
			AppUtils.showLoginDialog(getActivity(), new AppUtils.LoginCallback() {
				@Override
				public void onConfirm() {
					// The session is read again so that the values the login just set are used.
					userSession = UserSession.getInstance();
					loadRecords();
				}
			}, false, null);
		}
		return rootView;
	}

	public final void loadRecords() {
		HttpRequester requester = new HttpRequester();
		requester.listener = this;
		HttpRequester.RequestTask task = requester.new RequestTask(null);
		task.requester = requester;
		// The reply comes back in onResult through the listener set above; userId is appended to
		// the base URL as it stands.
		task.execute(AppUtils.absenceClassApiUrl + userSession.userId, "GET", "JSON");
	}

	@Override
	public void onResult(String url, String method, Object result, Object tag) {
		// A failed request gives null, and a reply that arrives after the fragment has left its
		// activity is dropped, so no views are touched in either case.
		if (result == null || getActivity() == null) {
			return;
		}
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		JSONArray rows = ((JSONObject) result).optJSONArray("rows");
		// A reply without a rows array gives an empty list, and the adapter is still set;
		// optString gives an empty string for a missing key.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("semester", row.optString("semester"));
			record.put("className", row.optString("className"));
			record.put("dateAndSection", row.optString("dateAndSection"));
			records.add(record);
		}
		String[] from = new String[]{"semester", "className", "dateAndSection"};
		// from and to pair by index: semester goes to IdRes.semaster, className to
		// IdRes.classsName and dateAndSection to IdRes.date_and_section.
		int[] to = new int[]{IdRes.semaster, IdRes.classsName, IdRes.date_and_section};
		((ListView) rootView.findViewById(IdRes.absence_class_listview)).setAdapter(
				new AlternatingRowAdapter(hostContext, records, LayoutRes.absenceclass_simpleadapter, from, to));
	}
}
