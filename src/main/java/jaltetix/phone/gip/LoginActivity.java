/*
 * Login screen that pre-fills account and password from an encoded file in app storage, runs a
 * LoginTask on submit and opens IndexPage once the task reports a successful login. The task is
 * kept in loginTask so onStop and onDestroy can cancel it while it is still running; the keep
 * checkbox state is passed to the task.
 */
package jaltetix.phone.gip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.request.LoginTask;
import app.request.SyncCallback;
import app.account.UserSession;
import lib.common.io.storage.StorageUtils;

import java.io.File;

/**
 * 登入頁
 */
public class LoginActivity extends Activity {

	//暫存檔 路徑
	public String tmpFileName = "tmp.data";//記住密碼
	/**
	 * Absolute path under the app's files directory, set in onCreate; after decoding, the file
	 * holds account and password separated by a comma.
	 */
	public String tmpFilePath;

	// 外部參數
	public String extraParam;

	/* 驗證任務 */
	public LoginTask loginTask;

	/* 記住密碼核取方塊 */
	public CheckBox keepCheckBox;

	/**
	 * 頁面建立
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得外部參數
		Bundle extras = getIntent().getExtras();
		// The launching Intent is expected to carry extras with AppUtils.actionKey; onSubmit
		// appends this value to AppUtils.dataSourceUrl.
		extraParam = (String) extras.get(AppUtils.actionKey);
		setContentView(LayoutRes.login);
		//記住密碼
		tmpFilePath = getApplicationContext().getFilesDir().getAbsolutePath()+ "/" +tmpFileName;
		keepCheckBox = ((CheckBox) findViewById(IdRes.keepCb));
		LinearLayout outLayout = (LinearLayout)findViewById(IdRes.outly);
		// Catching Error as well as Exception lets a failed background load leave the layout's
		// default background instead of ending the activity.
		try {
			outLayout.setBackgroundDrawable(AppUtils.loadDrawable(this, "images/bg02.png"));
		} catch (Exception e) {
			AppUtils.checkShowLog("de", e.toString());
		} catch (Error e) {
			AppUtils.checkShowLog("de", e.toString());
		}
		//從本機取出先前儲存的帳、密並顯示
		File tmpFile = new File(tmpFilePath);	//暫存檔
		if (tmpFile.exists()) {
			//讀取暫存檔內容
			byte[] readBytes = StorageUtils.readBytes(tmpFile);
			try {
				// Fewer than two fields throw before setChecked, so the box stays unchecked,
				// though the account field may already be filled.
				String[] fileString = (new String(StorageUtils.decode(readBytes)).split(","));
				((EditText)findViewById(IdRes.account)).setText(fileString[0]);
				((EditText)findViewById(IdRes.pw)).setText(fileString[1]);
				keepCheckBox.setChecked(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels with interruption any task still pending or running when the page is destroyed.
		if (loginTask != null	//登入Task
				&& loginTask.getStatus() != AsyncTask.Status.FINISHED) {
			loginTask.cancel(true);
		}
	}

	/**
	 * 按下按鍵時
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back kills the whole process; other keys go to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)//返回鍵 => 強制結束程式
				&& event.getRepeatCount() == 0) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 停止時 (登入Task未執行完時取消)
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (loginTask != null
				&& loginTask.getStatus() != AsyncTask.Status.FINISHED) {
			loginTask.cancel(true);
		}
	}

	/**
	 * 按下登入
	 */
	public void onSubmit(View v) {
		final String account = ((EditText) findViewById(IdRes.account)).getText().toString();
		final String password = ((EditText) findViewById(IdRes.pw)).getText().toString();
		//建立登入Task
		final Intent intent = new Intent();
		loginTask = new LoginTask(
				this,//物件本身
				account,//帳號
				password,//密碼
				AppUtils.dataSourceUrl + extraParam,
				false, keepCheckBox.isChecked());
		//執行同步作業
		loginTask.listeners.add(new SyncCallback() {
			@Override
			public void onSuccess() {
				// Navigation happens only when the task set loginSucceeded; otherwise the page
				// stays as it is.
				if (loginTask.loginSucceeded) {
					AppUtils.checkShowLog("de", new StringBuilder("Hello ~ ")
							.append(UserSession.getInstance().userName)
							.toString());
					// 頁面跳至首頁(IndexPage)
					intent.setClass(LoginActivity.this, IndexPage.class);
					// With a notice, IndexPage opens only after the dialog's confirm button;
					// without one it opens at once, and finish() drops the login page either way.
					if (UserSession.getInstance().notice != null) {
						new AlertDialog.Builder(LoginActivity.this)
								.setMessage(
										new StringBuilder("Hello ~ ")
												.append(UserSession
														.getInstance().userName)
												.append("\n")
												.append(UserSession
														.getInstance().notice)
												.toString())
								.setPositiveButton(
										StringResources.common_confirm,	//確定
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int btn) {
												startActivity(intent);
												finish();
											}
										}).show();
					} else {
						startActivity(intent);
						finish();
					}
				}
			}
		});
		loginTask.execute();
	}
}
