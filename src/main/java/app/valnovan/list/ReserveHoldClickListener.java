/*
 * Click handler that runs any required session check for "GetReserveHoldByMarcId" and looks that
 * item action up on the owner. It then either shows the action's disabled message in a dialog or
 * opens a BaseAccountFragment with the text and action given at construction.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.R;

import java.util.Map;

public class ReserveHoldClickListener implements View.OnClickListener {

    public final LibraryAccountFragment owner;
	public final String text;
	public final String action;

	public ReserveHoldClickListener(LibraryAccountFragment owner, String text, String action) {
        this.owner = owner;
		this.text = text;
		this.action = action;
	}

    @Override
    public void onClick(View view) {

        if(LibraryAccountFragment.needsLogin(owner, "GetReserveHoldByMarcId") && !LibraryAccountFragment.checkSession(owner)) {
            return; // check session
        }

        // The found entry must hold an "itemAction" map, which carries the disabled flag and
        // message.
        Map reserveHold = owner.findItemAction("GetReserveHoldByMarcId");
        Map itemActionHash = (Map) reserveHold.get("itemAction");
        String disabledMessage = "";

        // The dialog appears only when "disabled" is exactly "true" and a message is present. A
        // disabled action without a message, or with an empty one, falls through to navigation.
        if( itemActionHash.get("disabled") != null &&
                itemActionHash.get("disabled").toString().equals("true") &&
                itemActionHash.get("disabledMessage") != null)
        {
            disabledMessage = itemActionHash.get("disabledMessage").toString();
        }

        if(!disabledMessage.equals("")) {
            // The dialog is titled with the owner's title, and its confirm button only closes it.
            new AlertDialog.Builder(owner.getActivity()).setTitle(owner.title).setMessage(disabledMessage).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dismiss
                }
            }).show();
            return;
        }

		FragmentTransaction fragmentTransaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("text", this.text);
		bundle.putString("action", this.action);
		// Unlike IllHoldClickListener, no method or module argument is passed.
		bundle.putBoolean("zero", true);
		Fragment valnoVanListFragment = new BaseAccountFragment();
		valnoVanListFragment.setArguments(bundle);

		fragmentTransaction.replace(R.id.realtabcontent, valnoVanListFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
    }
}
