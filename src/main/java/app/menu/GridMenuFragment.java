/*
 * Builds a three-column grid of icon buttons with labels from the element children of one XML menu
 * node, and handles taps on them. onCreateView places every item at an absolute position inside a
 * RelativeLayout. A tap either opens another fragment through AppUtils or, for tel targets, stores
 * phoneNumber and asks for confirmation. Confirming goes through callConfirmListener. It dials at
 * once on devices before Marshmallow or when permission is already held, and otherwise launches
 * permissionLauncher, whose callback dials only if every requested permission was granted.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.ui.helpers.PermissionHelper;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GridMenuFragment extends Fragment {
	/**
	 * Used by the framework to recreate the fragment; menuNode stays null, so onCreateView then
	 * shows an empty container, and callConfirmListener is not set.
	 */
	public GridMenuFragment() {
	}

	@SuppressLint("ValidFragment")
	public GridMenuFragment(Node menuNode) {
		this.menuNode = menuNode;
		setRetainInstance(false);

		// Acts only on the positive button; the negative button shares this listener and so just
		// closes the dialog.
		callConfirmListener =  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Below API 23, permissions are granted at install time, so no runtime check
					// is needed before calling.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
						// call Phone;
						dialCall();
					}else{
						// check permission is passed or not;
						permissionHelper = new PermissionHelper(getActivity(), GridMenuFragment.this);
						if(permissionHelper.hasPermissions(AppUtils.callPermissionList)){
							dialCall();
						}else if(permissionHelper.shouldShowRationale(AppUtils.callPermissionList)){
							permissionLauncher.launch(AppUtils.callPermissionList);
						}else{
							permissionLauncher.launch(AppUtils.callPermissionList);
						}
					}
				}
			}
		};
	}

	public Node menuNode;
	public String phoneNumber;
	public DialogInterface.OnClickListener callConfirmListener;
	public PermissionHelper permissionHelper;

	/**
	 * Expects phoneNumber to have been set by an item tap. '#' becomes ',' and '-' is removed, so
	 * 02-1234#56 becomes tel:021234,56. ACTION_CALL places the call directly, which is why the
	 * call permissions are checked first on API 23 and above.
	 */
	public final void dialCall(){
		String number = "tel:"+ phoneNumber.replace("#", ",").replace("-", "");
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		getActivity().startActivity(callIntent);
	}
	
	// request for phone call permission in application.
	public ActivityResultLauncher<String[]> permissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
						// The launcher is registered in a field initializer because AndroidX
						// requires registration before the fragment is created. The callback
						// receives one entry per requested permission: a single denial blocks the
						// call, while an empty map leaves checkAllGranted true.
						boolean checkAllGranted = true;
						for(Map.Entry<String, Boolean> entry : isGranted.entrySet())
							if(!entry.getValue())
								checkAllGranted = false;
						if(checkAllGranted)
							dialCall();
						else{
							// On denial only a message is shown; its button listener does nothing,
							// so tapping it just dismisses the dialog.
							new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setMessage("\u8acb\u5148\u63d0\u4f9b\u6b0a\u9650\u624d\u80fd\u64a5\u6253\u96fb\u8a71")
									.setPositiveButton(StringResources.common_confirm, new EmptyClickListener(GridMenuFragment.this))
									.show();
						}
			});
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup menuContent = (ViewGroup) inflater.inflate(LayoutRes.mp_frame_container, container, false);
		// Fragments built with the no-argument constructor have no node and show the empty layout.
		if (menuNode == null)
			return menuContent;
		NodeList childNodes = menuNode.getChildNodes();
		// Each column is a third of the screen width, and the top margin is a fifth of a column:
		// with a 1080 px screen, width is 360 and margin is 72.
		int tabWidth = AppUtils.screenWidth; // share one element in row.
		int width = tabWidth/3;
		double scale = getResources().getDisplayMetrics().density;
		int margin = (width / 5);
		RelativeLayout container2 = (RelativeLayout) menuContent.findViewById(IdRes.menuItemContainer);
		int row = 0; //3 elements each row.
		int count = 0;
		for(int i=0;i<childNodes.getLength();i++ ){
			Node node = childNodes.item(i);
			
			if(node.getNodeType() == Node.ELEMENT_NODE){
				// row advances before the fourth, seventh and later elements, so counts 0 to 2 sit
				// in row 0 and counts 3 to 5 in row 1; count%3 gives the column. Text and other
				// non-element children are skipped and never advance count.
				if(count>0 && count%3 == 0)
					row++;
				Element item = (Element) node;
				String text = item.getAttribute("text");
				String icon = item.getAttribute("icon");
				// nextTop pushes the label below the icon; it stays 0 when there is no icon or
				// loading fails, so the label then takes the icon's place.
				int nextTop = 0;
				if(icon.length()>0){
					ImageButton btn = new ImageButton(getActivity());
					Drawable drawable;
					try {
						drawable = AppUtils.loadDrawable(getActivity(), icon);
						BitmapDrawable bit = (BitmapDrawable)drawable;
						int imgWidth = bit.getBitmap().getWidth();
						int imgHeight = bit.getBitmap().getHeight();
						btn.setBackgroundDrawable(drawable);
						RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// The width check uses density-independent units, but the resulting size
						// is in pixels. With width 360 and density 3, a 900 px image (300 dp)
						// exceeds 252 and shrinks to 252 px wide, with its height scaled by
						// 252/900. A 300 px image (100 dp) is under 144 and grows to 216 px wide.
						// A 600 px image (200 dp) keeps its natural size.
						if(imgWidth/scale > width * 0.7){
							double _rateScale = (width * 0.7)/imgWidth;
							l.width = (int)(width * 0.7);
							l.height = (int) (imgHeight * _rateScale);
						}else if(imgWidth/scale < width * 0.4){
							l.width = (int)(width*0.6);
							l.height = (int) (imgHeight * (width * 0.6/imgWidth));
						}else{
							l.width = imgWidth;
							l.height = imgHeight;
						}
						// Centres the icon in its column: a 216 px icon in column 1 gets a left
						// margin of (360-216)/2 + 360 = 432.
						l.leftMargin = (width-l.width)/2 + width * (count%3);
						l.topMargin = margin + width * row;
						btn.setLayoutParams(l);
						btn.setScaleType(ImageView.ScaleType.FIT_XY);
						// The tag carries the item element, so the click logic can read its
						// attributes.
						btn.setTag(item);
						btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Element e = (Element) v.getTag();
								// Items whose target type is tel show a confirmation dialog;
								// phoneNumber is stored first because dialCall, run later from the
								// dialog or the permission callback, reads it.
								if(e.getAttribute(AppUtils.targetTypeKey) != null && e.getAttribute(AppUtils.targetTypeKey).equalsIgnoreCase("tel")){
									if(e.getAttribute(AppUtils.targetTelKey) != null){
										String tel = e.getAttribute(AppUtils.targetTelKey);
										phoneNumber = e.getAttribute(AppUtils.targetTelKey);
										new AlertDialog.Builder(getActivity())
											.setMessage("\u78ba\u5b9a\u8981\u64a5\u6253\u96fb\u8a71\u5230" + phoneNumber + "\u55ce\uff1f")
											.setPositiveButton("\u662f", callConfirmListener)
											.setNegativeButton("\u5426", callConfirmListener)
											.show();
									}
								}else{
									// Any other target opens a fragment with a Bundle that
									// AppUtils.readAttributes builds from the element.
									String targetType = e.getAttribute(AppUtils.textKey);
									NodeList childNodes = e.getChildNodes();
									Bundle _args = new Bundle();
									AppUtils.readAttributes(_args, e);
									AppUtils.openFragment(getActivity(), _args);
								}
							}
						});
						container2.addView(btn);
						nextTop = 10 + l.height;
					} catch (Exception e) {
						// icon could not be loaded; only the label is shown
					}
				}
				TextView textView = new TextView(getActivity());
				textView.setMaxLines(2);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				RelativeLayout.LayoutParams llayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The label sits in the same cell below the icon, 90% of the column wide with a 5%
				// inset; with width 360 in column 2, its left margin is 18 + 720 = 738.
				llayout.topMargin = margin + width * row + nextTop;
				llayout.leftMargin = (int)(width*0.05 + width * (count%3));
				llayout.width = (int)(width*0.9);
				textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				textView.setLayoutParams(llayout);
				textView.setText(text);
				container2.addView(textView);
				// count advances only for element children, so it is the item's position in the
				// grid.
				count++;
			}
		}
		return menuContent;
	}
}
