/*
 * Handles a tap on one item of an action dialog for a row of a BaseAccountFragment. The row's
 * actions come from owner.rowItemslList at the stored index, and the tapped position picks one
 * action map. That map's itemAction map supplies name, module, method, type and an optional
 * confirmText. An action URL of the form module:method plus parameters is built, and then one of
 * three paths runs: a delete confirmation, a DynamicFormFragment form when the action has fields,
 * or a plain confirmation dialog that calls owner.performAction.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.StringResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionClickListener implements DialogInterface.OnClickListener {

    public final BaseAccountFragment owner;
    /**
     * Position of the row in both owner.rowItemslList and owner.functionList, fixed when the
     * listener is created.
     */
    public final int index;
    /**
     * Labels of the dialog items, indexed by the same which as the row's action list; the chosen
     * label becomes the form title.
     */
    public final String[] itemNames;

    public ActionClickListener(BaseAccountFragment owner, int index, String[] itemNames) {
        this.owner = owner;
        this.index = index;
        this.itemNames = itemNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int index = this.index;
        // The row entry is a list of action maps, one per dialog item, so which must be a valid
        // index into it.
        ArrayList actions = (ArrayList) owner.rowItemslList.get(index);
        Map action = (Map) actions.get(which);
        String actionString = action.toString();
        AppUtils.checkShowLog("actionData", actionString);
        // Used only for logging, but toString throws NullPointerException if the action has no
        // itemAction.
        Object actionObject = action.get("itemAction");
        String newAction = actionObject.toString();
        AppUtils.checkShowLog("actionDataItemAction", newAction);
        // param must be a list, even an empty one, because its size drives the parameter loop; a
        // missing param throws NullPointerException there.
        List paramList = (ArrayList)action.get("param");

        Map itemAction = (Map)action.get("itemAction");
        // name, module, method and type must all be present, because toString on a missing entry
        // throws NullPointerException; confirmText is read only where needed.
        String actionName = itemAction.get("name").toString();
        String actionModule = itemAction.get("module").toString();
        String actionMethod = itemAction.get("method").toString();
        String actionType = itemAction.get("type").toString();
        String parameters = "";

        int j;
        // Each parameter is appended as "&parameter=name:value". For example, module "m", method
        // "x" and one parameter {a, 1} give the action_url "m:x&parameter=a:1".
        for(j = 0; j < paramList.size(); ++j) {
            String parameterString = "&parameter=";
            String parameterEntry = ((Map)paramList.get(j)).get("name") + ":" + ((Map)paramList.get(j)).get("value");
            parameters += parameterString + parameterEntry;
        }

        // This full URL, with parameters, is what performAction receives; the form path below
        // sends only module:method.
        final String action_url = actionModule + ":" + actionMethod + parameters;
        String modulaneme = actionModule + "," + actionMethod + "," + parameters;
        AppUtils.checkShowLog("cateId", modulaneme);
        AppUtils.checkShowLog("onclick", "actionUrl=" + action_url);
        // Assigned only on the no-field path, where the dialog listeners capture it.
        final String title;
        // Delete actions always ask for confirmation with the action's own confirmText, which must
        // then be present, and they skip the form even when fields are listed.
        if(actionType.equals("delete")) {
            String confirmMessage = itemAction.get("confirmText").toString();
            (new AlertDialog.Builder(owner.getActivity())).setTitle(actionName).setMessage(confirmMessage).setNegativeButton(StringResources.common_cancel, null).setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface confirmDialog, int button) {
                    owner.performAction(action_url, actionName);
                }
            }).show();
        } else {
            AppUtils.checkShowLog("action.get(which)", actions.get(which) + "");
            Map actionData = (Map)actions.get(which);
            // field lists the form inputs, and a non-empty list opens a form instead of running
            // the action directly; a null field throws NullPointerException at size().
            List field = (List)actionData.get("field");
            List param = (List)actionData.get("param");
            AppUtils.checkShowLog("field", field + "");
            String title1 = field.size() + "";
            AppUtils.checkShowLog("field size", title1);
            if(field.size() > 0) {
                // confirmText may stay null here, and it is handed to the form unchanged.
                String confirmText = null;
                if(itemAction.get("confirmText") != null) {
                    confirmText = itemAction.get("confirmText").toString();
                }

                // Collects the choices offered to the form, taken from owner.itemList as value and
                // text, plus region when the row has a RegionId.
                ArrayList itemsList = new ArrayList();
                String itemSizeMsg = owner.itemList.size() + "";
                AppUtils.checkShowLog("itemsList size", itemSizeMsg);

                for(int i = 0; i < owner.itemList.size(); ++i) {


                    String sitesMsg = owner.functionList.get(index).get("AldaVioId") + "," + (String)((Map)owner.itemList.get(i)).get("value");
                    AppUtils.checkShowLog("!!!1", sitesMsg);
                    String wts_2 = owner.functionList.get(index).get("RegionId") + "," + ((Map)owner.itemList.get(i)).get("region");
                    AppUtils.checkShowLog("!!!2", wts_2);
                    // When the item has a RegionId, the option matching both its AldaVioId and
                    // its RegionId is left out, so it is not offered as a target. Without a
                    // RegionId, every option is kept, without region.
                    if(owner.functionList.get(index).get("RegionId") != null) {
                        // For example, with AldaVioId "5" and RegionId "2", an entry with value
                        // "5" and region "3" is kept, and one with value "5" and region "2" is
                        // dropped.
                        if(!owner.functionList.get(index).get("AldaVioId").equals(((Map)owner.itemList.get(i)).get("value")) || !owner.functionList.get(index).get("RegionId").equals(((Map)owner.itemList.get(i)).get("region"))) {
                            HashMap item = new HashMap();
                            item.put("value", ((Map)owner.itemList.get(i)).get("value"));
                            item.put("region", ((Map)owner.itemList.get(i)).get("region"));
                            item.put("text", ((Map)owner.itemList.get(i)).get("text"));
                            itemsList.add(item);
                        }
                    } else {
                        HashMap item = new HashMap();
                        item.put("value", ((Map)owner.itemList.get(i)).get("value"));
                        item.put("text", ((Map)owner.itemList.get(i)).get("text"));
                        itemsList.add(item);
                    }
                }

                String itemsMsg = itemsList + "";
                AppUtils.checkShowLog("!!!newItemsList", itemsMsg);
                // The form replaces the content of the realtabcontent container and is added to
                // the back stack, so Back returns to the screen that showed this dialog.
                FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
                Bundle data = new Bundle();
                data.putString("title", itemNames[which]);
                // The form gets module:method only; the action's parameters travel separately
                // under param.
                data.putString("action", actionModule + ":" + actionMethod);
                data.putString("confirmText", confirmText);
                data.putString("name", actionName);
                data.putSerializable("data", (Serializable)field);
                data.putSerializable("param", (Serializable)param);
                // Without itemsAttributesMap, the itemsList built above is not sent to the form at
                // all.
                if(owner.itemsAttributesMap != null) {
                    data.putSerializable("other_param_id", owner.itemsAttributesMap.get("parameterName"));
                    data.putSerializable("other_param_value", itemsList);
                }

                Fragment fragment = new DynamicFormFragment();
                fragment.setArguments(data);
                ft.replace(IdRes.realtabcontent, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                title = actionName;
                // With a confirmText the dialog shows that text; otherwise it shows a fixed title
                // and a default question built around the action name. Either way, the positive
                // button runs performAction with the full URL, and cancel only closes the dialog.
                if(itemAction.get("confirmText") != null) {
                    String confirmText1 = itemAction.get("confirmText").toString();
                    (new AlertDialog.Builder(owner.getActivity())).setTitle(title).setMessage(confirmText1).setNegativeButton(StringResources.common_cancel, null).setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface confirmDialog, int button) {
                            owner.performAction(action_url, title);
                        }
                    }).show();
                } else {
                    (new AlertDialog.Builder(owner.getActivity())).setTitle("訊息").setMessage("您確定要" + title + "嗎？").setNegativeButton(StringResources.common_cancel, null).setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface confirmDialog, int button) {
                            owner.performAction(action_url, title);
                        }
                    }).show();
                }
            }
        }

    }

}
