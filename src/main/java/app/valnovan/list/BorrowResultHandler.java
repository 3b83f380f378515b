/*
 * Handles the server reply to a borrow request made from a LibraryAccountFragment. When the
 * fragment's load task finishes, onSuccess reads the parsed page and keeps it as the fragment's
 * result handler. It then branches on the hold id. A usable id swaps the confirm panel for a
 * result panel that has a summary text and a finish button. Any other id shows a blocking failure
 * dialog. On both paths, the user's confirmation pops the fragment back stack.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.StringUtils;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.StringResources;
import app.library.parser.PageXmlHandler;
import app.request.SyncCallback;

public class BorrowResultHandler implements SyncCallback {

    public final LibraryAccountFragment fragment;

    public BorrowResultHandler(final LibraryAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {

        // Runs only when the task produced a handler and reported success. A failed or empty load
        // leaves the screen unchanged and shows no message. The handler is cast to PageXmlHandler
        // without a check.
        if(fragment.loadTask.handler != null && fragment.loadTask.succeeded) {

            AppUtils.checkShowLog("de", StringUtils.concat("got rows => ").append(((PageXmlHandler)fragment.loadTask.handler).rows.size()).toString());

            fragment.resultHandler = (PageXmlHandler)fragment.loadTask.handler;
            String holdId = fragment.resultHandler.holdId;
            String msgText = fragment.resultHandler.msgText;

            AppUtils.checkShowLog("borrow", "holdId = " + holdId);

            // A null hold id or the literal "-1" counts as a failed borrow, so the parser must
            // keep using that value to mark failure.
            if(holdId != null && !holdId.equals("-1")) {

                String barcode = fragment.resultHandler.barcode;
                String returnDate = fragment.resultHandler.returnDate;

                AppUtils.checkShowLog("borrow", "barcode = " + barcode);
                AppUtils.checkShowLog("borrow", "returnDate = " + returnDate);

                fragment.borrowConfirmPanel.setVisibility(View.GONE);
                fragment.borrowResultPanel.setVisibility(View.VISIBLE);

                TextView t = (TextView)fragment.contentView.findViewById(IdRes.txt_borrow_result);
                StringBuilder b = StringUtils.concat("館藏條碼：");
                // The summary shows the fragment's own barcode field. The parsed barcode above is
                // only logged.
                b.append(fragment.barcode).append("\n");
                b.append("借閱結果：借閱成功").append("\n");
                b.append("應還日期：").append(returnDate).append("\n");
                b.append("系統訊息：").append("如需要確認借閱紀錄，請到讀者專區進行查詢");

                t.setText(b.toString());

                Button btn = (Button) fragment.contentView.findViewById(IdRes.btn_borrow_finished);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Popping the back stack leaves the borrow screen once the user has read
                        // the result.
                        fragment.getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity())
                        .setTitle("借閱失敗")
                        .setMessage(msgText)
                        .setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                fragment.getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });

                // The dialog can't be cancelled, so the confirm button is the only way out, and it
                // also leaves the screen.
                builder.setCancelable(false);
                builder.create().show();
            }

        }

    }
}
