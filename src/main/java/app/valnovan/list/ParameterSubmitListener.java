package app.valnovan.list;

import android.content.DialogInterface;

public class ParameterSubmitListener implements DialogInterface.OnClickListener{
	public final BaseAccountFragment owner;
	public ParameterSubmitListener(BaseAccountFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Picks the location at locationIndex, which must be a valid index into locations,
		// and reloads with it as the ksCode parameter.
		owner.extraParams = "&parameter=ksCode:"
                + owner.filterItemsList.get(owner.locationIndex).get("value").toString();
		owner.reloadData();
	}
}
