/*
 * Creates no view of its own: onCreateView hands back whatever rootView holds. rootView must
 * therefore be set before the fragment's view is created, and while it is null the fragment has no
 * view.
 */
package app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * Shows the view held in rootView as the tab content.
 */
public class MainTabContentFragment extends Fragment {
	public View rootView;

	public MainTabContentFragment() {
		new HashMap<String, View>();
		rootView = null;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.checkShowLog("mydebug", "in MainTabContent");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// return the held view
		return rootView;
	}
}
