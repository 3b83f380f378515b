/*
 * Fills the borrow screen's contentText from the finished DataSyncTask. The reply's messageText is
 * shown only when the handler exists, the task succeeded and msgText is exactly "success".
 */
package app.valnovan.list;

import android.view.View;

import app.library.parser.PageXmlHandler;
import app.request.SyncCallback;

import org.xml.sax.helpers.DefaultHandler;

public class ApiResultCallback implements SyncCallback {
    private final BorrowEntryFragment fragment;

    public ApiResultCallback(BorrowEntryFragment frag) {
        fragment = frag;
    }

    @Override
    public void onSuccess() {
        DefaultHandler handler = fragment.apiTask.handler;
        if (handler != null && fragment.apiTask.succeeded) {
            // The handler is assumed to be a PageXmlHandler.
            PageXmlHandler pgHandler = (PageXmlHandler) fragment.apiTask.handler;
            if("success".equals(pgHandler.msgText)){
                String messageText = pgHandler.messageText;
                //根據api回應資料並判斷是否含責換行符號\\n
                if(messageText.contains("\\n")){
                    //存在則進行換行
                    messageText = messageText.replace("\\n",System.getProperty("line.separator"));
                }
                fragment.contentText.setVisibility(View.VISIBLE);
                fragment.contentText.setText(messageText);
            }
        }
    }

}
