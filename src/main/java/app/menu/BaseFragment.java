/*
 * Empty Fragment subclass that adds no behaviour; PagerFragment extends it.
 */
package app.menu;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment{
	
}
