/*
 * Runs when the dynamic form's loading task finishes. If the task succeeded and has a handler, it
 * treats that handler as a PageXmlHandler, stores the first tab group as the form's field data and
 * the action list as its insert attributes, then builds the form fields. Otherwise nothing
 * happens.
 */
package app.valnovan.list;

import app.common.AppUtils;
import app.request.BaseSyncTask;
import app.request.SyncCallback;
import app.library.parser.PageXmlHandler;

public class TaskReadyListener implements SyncCallback{
    public final DynamicFormFragment owner;

    public TaskReadyListener(DynamicFormFragment form) {
        this.owner = form;
    }

    @Override
    public void onSuccess() {
        BaseSyncTask task = owner.loadFormTask;
        if ((task.handler != null) && task.succeeded) {
            AppUtils.checkShowLog("TargetTypeValnoVanForm", "task getHandler != null");
            PageXmlHandler handler = (PageXmlHandler) task.handler;
            owner.fieldData = handler.tabGroups.get(0);
            owner.insertAttrs = handler.actionList;
            owner.buildFormFields();
        }
    }
}
