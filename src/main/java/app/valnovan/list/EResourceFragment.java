/*
 * Lets the user pick one of three e-resource types and opens a TargetListFragment for it. Each
 * type TextView carries a node id tag of 1, 3 or 5. Two layouts act as a toggle that decides
 * whether one is added to that id before it goes into the list request. The click listener builds
 * the request as method LP on module GIPInfoModel with a nodeID parameter, and picks an icon from
 * the unshifted tag.
 */
package app.valnovan.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.DrawableRes;
import app.common.IdRes;
import app.common.LayoutRes;

public class EResourceFragment extends Fragment {
	private View rootView;
	private TextView dbTypeText, volumeTypeText, ebookTypeText;
	private LinearLayout singleTypeLayout, multiTypeLayout;
    /**
     * Starts false and is kept on the fragment instance, so it survives the view being rebuilt
     * when this fragment returns from the back stack.
     */
    private boolean useNodeIdOffset = false;

    private View.OnClickListener typeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			// Every view given this listener must be a TextView with an Integer tag; the three set
			// up in onCreateView are.
			int nodeId = (Integer) tv.getTag();

			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

			Fragment listFragment = new TargetListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("method", "LP");
			bundle.putString("module", "GIPInfoModel");

			if (useNodeIdOffset) {
                // For example, the ebook entry with tag 5 requests nodeID:6 when the second layout
                // is selected, and nodeID:5 otherwise.
                bundle.putString("tmpParams", "&parameter=nodeID:" + (nodeId + 1));
            } else {
                bundle.putString("tmpParams", "&parameter=nodeID:" + nodeId);
            }

			bundle.putString("text", tv.getText().toString());

			// The icon follows the tag before any offset, so tag 5 gets the ebook icon with either
			// layout selected.
			if (nodeId == 1 || nodeId == 2) {
				bundle.putInt("image", DrawableRes.e_resource_db_icon);
			} else if (nodeId == 3 || nodeId == 4) {
				bundle.putInt("image", DrawableRes.e_resource_volumn_icon);
			} else if (nodeId == 5 || nodeId == 5) {
				bundle.putInt("image", DrawableRes.e_resource_ebook_icon);
			}

			listFragment.setArguments(bundle);
			transaction.replace(IdRes.realtabcontent, listFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be set, since values are read from them.
		Bundle bundle = getArguments();

		bundle.getString(AppUtils.moduleKey);
		bundle.getString(AppUtils.methodKey);
		bundle.getString(AppUtils.logoImageKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String title = "電子資源";
		AppUtils.setToolbarTitle(getActivity(), title, null);

		rootView = inflater.inflate(LayoutRes.valnovan_e_resource, container, false);
		ImageView logoImageView = (ImageView) rootView.findViewById(IdRes.logoImageView);
		logoImageView.setBackgroundResource(DrawableRes.logo_name);

		dbTypeText = (TextView) rootView.findViewById(IdRes.dbTextView);
		// Tags 1, 3 and 5 are the node ids that the click listener sends and matches icons
		// against.
		dbTypeText.setTag(1);
		volumeTypeText = (TextView) rootView.findViewById(IdRes.volumnTextView);
		volumeTypeText.setTag(3);
		ebookTypeText = (TextView) rootView.findViewById(IdRes.ebookTextView);
		ebookTypeText.setTag(5);
		dbTypeText.setOnClickListener(typeClickListener);
		volumeTypeText.setOnClickListener(typeClickListener);
		ebookTypeText.setOnClickListener(typeClickListener);
		singleTypeLayout = (LinearLayout) rootView.findViewById(IdRes.typeLayout1);
		singleTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Selecting the first layout removes the offset and moves the highlight onto it.
				useNodeIdOffset = false;
				singleTypeLayout.setBackgroundDrawable(AppUtils.getDrawableById(getActivity(),
						DrawableRes.e_resource_selected));
				multiTypeLayout.setBackgroundDrawable(ContextCompat.getDrawable(getActivity() ,
						DrawableRes.e_resource_unselected));
			}
		});
		multiTypeLayout = (LinearLayout) rootView.findViewById(IdRes.typeLayout2);
		multiTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				useNodeIdOffset = true;
				multiTypeLayout.setBackgroundDrawable(AppUtils.getDrawableById(getActivity(),
						DrawableRes.e_resource_selected));
				singleTypeLayout.setBackgroundDrawable(ContextCompat.getDrawable(getActivity() ,
						DrawableRes.e_resource_unselected));
			}
		});

		// Reapplies the second layout's highlight and flag when it was chosen before the view was
		// rebuilt; a new fragment keeps the layout's default backgrounds.
		if (useNodeIdOffset) {
		    multiTypeLayout.performClick();
        }

        return rootView;
	}
}
