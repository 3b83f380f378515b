package app.valnovan.list;

import android.content.DialogInterface;

import app.util.StringUtils;

/**
 * Listener to return selected sorting configuration.
 */
public class SortOrderListener implements DialogInterface.OnClickListener {
	public final BaseAccountFragment fragment;
	
	public SortOrderListener(BaseAccountFragment f){
		fragment = f;
	}

	@Override
    public void onClick(DialogInterface dialog, int id) {
        // The chosen sort type and field are committed together and the list is reloaded with the
        // new parameter, e.g. "&parameter=<paramName>&parameter=sorttype:<type>".
        fragment.sortOrderIndex = fragment.chosenSortOrderIndex;
		fragment.sortFieldIndex = fragment.chosenSortFieldIndex;
        fragment.sortParameter = StringUtils.newBuilder("&parameter=")
        .append(fragment.sortableFieldsList.get(fragment.sortFieldIndex).get("paramName"))
        .append("&parameter=sorttype:")
        .append(fragment.sortTypeValues[fragment.chosenSortOrderIndex]).toString();

        fragment.reloadData();
    }
}
