/*
 * Shows one RSS item passed in the arguments (title, rssid, guid, pubdate, description) and marks
 * it read in RSS_content as soon as the fragment is created. The description is rendered as HTML
 * with tappable links. The date appears only when a string resource enables it, and a read-more
 * link appears when guid is non-empty. Tapping that link opens a TargetTypeFragment with guid as
 * its URL and adds it to the back stack.
 */
package app.rss;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.content.TargetTypeFragment;

import jaltetix.phone.gip.MainTabActivity;

public class RssContentFragment extends Fragment {

	public Bundle arguments;
	public View rootView;
	public String rssId, guid, title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.checkShowLog("TargetTypeRssContent", "onCreate");
		arguments = getArguments();
		// Arguments are required; if getArguments returns null, this line throws.
		title = arguments.getString("title");
		rssId = arguments.getString("rssid");
		guid = arguments.getString("guid");

		RssDatabaseHelper rssDh = new RssDatabaseHelper(getActivity());
		SQLiteDatabase db_w = rssDh.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("is_read", "true");
		// Stores the text true in is_read for the row matching both rssid and guid. A count of
		// zero means no stored row matched, and the count is only logged.
		int updateQuantity = db_w.update("RSS_content", cv, "`rssid` = ? and `guid`=?",
				new String[]{String.valueOf(rssId), String.valueOf(guid)});
		AppUtils.checkShowLog("int", updateQuantity + "");
		// Closed straight away; every creation opens the database again through a new helper.
		db_w.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Empties the container first, so views already in it are removed even though the new view
		// is not attached here.
		container.removeAllViews();

		// inflate the layout
		rootView = inflater.inflate(LayoutRes.targettype_rss_content, container, false);

		TextView txtTitle = (TextView) rootView.findViewById(IdRes.titleText);
		TextView txtPubdate = (TextView) rootView.findViewById(IdRes.pubdateText);
		TextView txtDescription = (TextView) rootView.findViewById(IdRes.descriptionText);
		TextView txtLink = (TextView) rootView.findViewById(IdRes.linkText);

		txtTitle.setText(arguments.getString("title"));

		String rss_display_date_in_cp = getActivity().getResources().getString(StringResources.rss_display_date_in_cp);
		// Compared ignoring case, so True or TRUE also show the date.
		if(rss_display_date_in_cp!=null && rss_display_date_in_cp.equalsIgnoreCase("true")){
			txtPubdate.setText(arguments.getString("pubdate"));
		}else{
			txtPubdate.setVisibility(View.GONE);
		}
		txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
		
		// An empty description is set and then hidden. A missing one throws at the equals call
		// below.
		txtDescription.setText(Html.fromHtml(arguments.getString("description")));
		if (arguments.getString("description").equals(""))
			txtDescription.setVisibility(View.GONE);
		String linkText = (String) getResources().getText(StringResources.rss_read_more);
		
		// guid is used as the article URL. Without one, the link view keeps its layout text and
		// has no click handler.
		if (guid != null && guid.length() > 0) {
			SpannableString mSpannableString = new SpannableString(linkText);
			// The underline covers the whole text, from 0 to its length.
			mSpannableString.setSpan(new UnderlineSpan(), 0, mSpannableString.length(), 0);
			txtLink.setText(mSpannableString);
			txtLink.setTextColor(Color.parseColor("#0066FF"));

			txtLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					// guid is passed under AppUtils.targetUrlKey and the title under textKey, for
					// the target fragment to read.
					args.putString(AppUtils.targetUrlKey, guid);
					args.putString(AppUtils.textKey, title);
					final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					final Fragment targetFragment = new TargetTypeFragment();
					targetFragment.setArguments(args);
					ft.replace(IdRes.realtabcontent, targetFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_NONE);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
		}
		// Sets the title through the activity's static method after the view is built.
		MainTabActivity.updateTitle(title);
		return rootView;
	}
}
