/*
 * Fills the library card text on a LibraryCardFragment when its DataSyncTask succeeded with a
 * handler and the page's message type is "success". Otherwise the card text is left unchanged.
 */
package app.valnovan.list;

import android.view.View;

import app.library.parser.PageXmlHandler;
import app.request.DataSyncTask;
import app.request.SyncCallback;

public class LoginResultCallback implements SyncCallback
{
    public final LibraryCardFragment owner;
    public final DataSyncTask task;

    public LoginResultCallback(LibraryCardFragment owner, DataSyncTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void onSuccess() {
        if(task.handler != null && task.succeeded) {

            PageXmlHandler pageXmlHandler = (PageXmlHandler) task.handler;
            String msgType = pageXmlHandler.msgText;
            if("success".equals(msgType)) {
                String message = pageXmlHandler.messageText;
                // Literal backslash-n pairs become the platform line separator, so the four
                // characters a, backslash, n, b show as two lines.
                if(message.contains("\\n")) {
                    // turn escaped newline sequences into real line breaks
                    message = message.replace("\\n", System.getProperty("line.separator"));
                }

                owner.cardContentView.setVisibility(View.VISIBLE);
                owner.cardContentView.setText(message);
            }
        }
    }
}
