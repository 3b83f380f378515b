/*
 * Shows one site's period, address, phone and news, using the AldaVioDao record found in onCreate
 * from the "aldaVioId" argument. onCreateView fills the views only when that record exists. The
 * address button either pops back or opens a MapFragment. The phone button goes through a
 * permission request to CallPermissionCallback, whose dialog hands confirmation to
 * CallConfirmListener. News is fetched by an AldaVioNewsTask and drawn by NewsListBinder, which
 * reads this fragment's public fields (context, newsContainer, itemHeight, tabIcons, weekdays,
 * calendar), so these are set before the task starts.
 */
package app.aldavio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.DrawableRes;
import app.common.IdRes;
import app.common.LayoutRes;
import app.valnovan.list.MapFragment;
import app.valnovan.list.PagedListFragment;
import app.util.StringUtils;

import java.util.Calendar;
import java.util.List;

public class AldaVioDetailFragment extends PagedListFragment {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one in NewsListBinder, so index 0 is Sunday and index
     * 6 is Saturday.
     */
    public String[] weekdays = { "日", "一", "二", "三", "四", "五", "六" };
    /**
     * One shared instance that NewsListBinder resets to each news item's date in turn to find its
     * weekday.
     */
    public Calendar calendar = Calendar.getInstance();

	public String aldaVioId;
	public AldaVio aldaVio;
	/**
	 * Holds the "isFromLbs" argument: "1" makes an address tap pop the back stack, while any other
	 * value, including null, opens a new map.
	 */
	public String fromLbs;

	public List<NewsItem> newsItems;

	public TextView periodText;

	public Button addressButton;

	public Button phoneButton;
    public Context context;
    public LinearLayout newsContainer;
    /**
     * Filled in onCreateView before the news task runs; NewsListBinder picks one entry per item by
     * its tab name.
     */
    public int[] tabIcons = new int[4];
    public int itemHeight ;

    public String sourceTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		this.context = getActivity();
		this.aldaVioId = arguments.getString("aldaVioId");
		this.fromLbs = arguments.getString("isFromLbs");
		
		// The lookup runs in onCreate. If the id is unknown, aldaVio is null and onCreateView
		// leaves the layout unfilled.
		this.aldaVio = new AldaVioDao(getActivity()).findAldaVio(this.aldaVioId);

        LayoutInflater.from(getActivity());

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Each news row is one seventh of the screen height, using integer division; a 1920-pixel
        // screen gives rows of 274 pixels.
        itemHeight = (metrics.heightPixels)/7;

        // Used as the action-bar title only when the in-layout title row is visible.
        sourceTitle = arguments.getString(AppUtils.textKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		
		this.contentView = inflater.inflate(LayoutRes.valnovan_lbs_cp, container, false);

		// With no record for the id, the bare inflated layout is returned and no news is loaded.
		if (this.aldaVio != null) {

			periodText = (TextView) contentView.findViewById(IdRes.lbs_period_tv);
			periodText.setText(this.aldaVio.period);

			addressButton = (Button) contentView
					.findViewById(IdRes.lbs_address_btn);
			addressButton.setText(this.aldaVio.address);
			addressButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fromLbs != null && fromLbs.equals("1")) {
						//點地址時就返回
						getActivity().getSupportFragmentManager().popBackStack();
					} else {
						//重新new mapfragment
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						
						// The map gets a fresh Bundle holding only aldaVioId, unlike the list's
						// reused arguments.
						Bundle arguments = new Bundle();
						arguments.putString("aldaVioId", aldaVio.aldavioId);
						Fragment mapFragment = new MapFragment();
						mapFragment.setArguments(arguments);
		                transaction.replace(IdRes.realtabcontent, mapFragment);
		                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		                // Adding to the back stack lets Back return from the map to this detail
		                // page.
		                transaction.addToBackStack(null);
		                transaction.commit();
					}
				}
			});
			
			phoneButton = (Button) contentView
					.findViewById(IdRes.lbs_phone_btn);
			phoneButton.setText(this.aldaVio.tel);
			phoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap does not dial directly: the permission result decides whether the
					// call dialog appears.
					AldaVioDetailFragment.requestPhonePermission(AldaVioDetailFragment.this);
				}
			});
		
	        tabIcons[0] = DrawableRes.tpml_list_tab_activity_icon;
            tabIcons[1] = DrawableRes.tpml_list_tab_course_icon;
            tabIcons[2] = DrawableRes.tpml_list_tab_learning_icon;
            tabIcons[3] = DrawableRes.tpml_list_tab_service_msg_icon;
        
	        newsContainer = ((LinearLayout) contentView.findViewById(IdRes.newsLL));
	        
	        // The binder is registered before execute, so it is already listening when the task
	        // reports success.
	        AldaVioNewsTask loader = new AldaVioNewsTask(context, aldaVioId);
	        NewsListBinder binder = new NewsListBinder(this, loader);
			loader.listeners.add(binder);
			loader.execute();
		
			View titleLL = contentView.findViewById(IdRes.lbs_lib_title_tv_ll);
	        // The layout's title-row visibility picks the style: if hidden, the site name goes in
	        // the action bar; otherwise the bar shows sourceTitle, the row shows the name, and the
	        // address and phone are underlined.
	        if (titleLL.getVisibility()==View.GONE) {
	        	AppUtils.setActionBarTitle(getActivity(), this.aldaVio.name);
				
	        } else {
	        	AppUtils.setActionBarTitle(getActivity(), sourceTitle);
	        	SpannableString addressString = new SpannableString(aldaVio.address);
	        	// The span covers the whole text, from 0 to its length.
	        	addressString.setSpan(new UnderlineSpan(), 0, addressString.length(), 0);
	        	addressButton.setText(addressString);

	            SpannableString phoneString = new SpannableString(aldaVio.tel);
	            phoneString.setSpan(new UnderlineSpan(), 0, phoneString.length(), 0);
	            phoneButton.setText(phoneString);
	            TextView titleTv = (TextView) contentView.findViewById(IdRes.lbs_lib_title_tv);
	            titleTv.setText(aldaVio.name);
	        }
		}

		return contentView;
	}

    /**
     * Stores a CallPermissionCallback in the inherited permissionCallback field before requesting
     * the call permissions, so the result goes to that callback.
     */
    public static void requestPhonePermission(AldaVioDetailFragment fragment) {
        fragment.permissionCallback = new CallPermissionCallback(fragment);
        fragment.requestPermissions(AppUtils.callPermissionList);
    }

    /**
     * Only reached from the phone button, which is wired only when aldaVio is non-null, so reading
     * aldaVio.tel here has a record behind it; Cancel just closes the dialog.
     */
    public static void showCallDialog(AldaVioDetailFragment fragment) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("撥打電話")
                .setMessage(StringUtils.builder("是否確定要撥號:").append(fragment.aldaVio.tel).toString())
                .setPositiveButton("撥號", new CallConfirmListener(fragment))
                .setNegativeButton("取消", null).show();
    }

	/**
	 * Nothing reloads here; the news list is loaded only once from onCreateView.
	 */
	@Override
	public void reloadData() {
	}
}
