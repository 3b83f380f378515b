/*
 * Library account page that shows either a login form or, when the session already has a password,
 * the user's name and a message list loaded through LandingPageFragment. Credentials saved in a
 * file in app storage prefill the form. The login button is handled by LoginClickListener, which
 * fills account and password and runs loginTask. List items open their target with the session
 * token attached. A long press asks to delete a message through DeleteMessageTask, which reloads
 * the list afterward. URLs fetched through fetchBytes get account and password parameters.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.R;
import app.content.LandingPageFragment;
import lib.common.io.storage.StorageUtils;
import app.util.StringUtils;

import jaltetix.phone.gip.MainTabActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the library login form, or the logged-in account's name and message list.
 */
public class LibraryUserInfoFragment extends LandingPageFragment {

	public LinearLayout loginLayout, userInfoLayout;
	/**
	 * account and password hold the form values set by LoginClickListener; tmpFileName and
	 * tmpFilePath are set in loadSavedCredentials and reused when saving credentials.
	 */
	public String account, password, tmpFileName, tmpFilePath;
	public CheckBox keepCheckBox;
	public UserSession userSession;
	public Map<String, String> loginResult;
	public TextView userNameView, forgetPwView, signUpView, introView;
	public Button logoutButton;
    public LoadTask loginTask;
    public DeleteMessageTask deleteTask;

    //Methods from Fragment
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		title = bundle.getString(AppUtils.textKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		container.removeAllViews();
		userSession = UserSession.getInstance();
		rootView = inflater.inflate(R.layout.nsc_user_info_function, container, false);

		userInfoLayout = (LinearLayout) rootView.findViewById(R.id.lp_valnovan_layout);
		userNameView = (TextView) rootView.findViewById(R.id.userName);

		logoutButton = (Button) rootView.findViewById(R.id.logoutBtn);
		logoutButton.setOnClickListener(logoutListener);

		loginLayout =  (LinearLayout) rootView.findViewById(R.id.loginPageLayout);
		forgetPwView = (TextView) rootView.findViewById(R.id.valnovan_login_forget_pw);
		// Each link view carries its URL in its tag, and linkClickListener opens that tag with a
		// view intent.
		forgetPwView.setTag(getString(R.string.website_forget_pw));
		forgetPwView.setOnClickListener(linkClickListener);

		signUpView = (TextView) rootView.findViewById(R.id.valnovan_login_sign_up);
		signUpView.setTag(getString(R.string.website_sign_up));
		signUpView.setOnClickListener(linkClickListener);

		introView = (TextView) rootView.findViewById(R.id.valnovan_login_intro);
		introView.setTag(getString(R.string.website_indro));
		introView.setOnClickListener(linkClickListener);
		keepCheckBox = (CheckBox) rootView.findViewById(R.id.keepCb);

		((Button) rootView.findViewById(R.id.loginBtn)).setOnClickListener(new LoginClickListener(this));
				
        // Runs before the session check, so the form is prefilled even when it is then hidden.
        loadSavedCredentials();
        if (this.title != null && this.title.length() > 0) {
            MainTabActivity.updateTitle(this.title);
        }

		// login credentials exist
		if(userSession!=null && userSession.getPassword()!=null) {

			// With a stored password the form is hidden, the name is shown and startLoad fetches
			// the messages right away.
			loginLayout.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.VISIBLE);
			userNameView.setText(userSession.name);

			startLoad();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTasks();
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelTasks();
	}

	/**
	 * Called from both onStop and onDestroy; only tasks that exist and have not finished are
	 * cancelled.
	 */
	public final void cancelTasks() {
		if(this.loginTask != null && this.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.loginTask.cancel(true);
		}

		if(deleteTask != null && this.deleteTask.getStatus()!=AsyncTask.Status.FINISHED) {
			this.deleteTask.cancel(true);
        }
	}

    public final void loadSavedCredentials() {
		this.tmpFileName = "tmp.data";
    	// Points into the app's files directory, the same place LoginClickListener writes through
    	// openFileOutput with tmpFileName.
    	this.tmpFilePath = getActivity().getFilesDir().getAbsolutePath() + "/" + this.tmpFileName;
		File tmpFile = new File(this.tmpFilePath);
		if (tmpFile.exists()) {
			byte[] encryptedUserData = StorageUtils.readFile(tmpFile);
			try {
				// The stored text is split on commas into account then password. If unprotect
				// fails or fewer than two parts come back, the exception is caught, only a stack
				// trace is printed, and the checkbox stays unchecked.
				String[] userData = new String(StorageUtils.unprotect(encryptedUserData)).split(",");
				((EditText) rootView.findViewById(R.id.account)).setText(userData[0]);
				((EditText) rootView.findViewById(R.id.pw)).setText(userData[1]);
				this.keepCheckBox.setChecked(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    @Override
	public void populateList() {
    	super.populateList();

		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no article targets, clicks do nothing.
				if (pageHandler.getArticleTargets().isEmpty()) {
					return;
				}

				Bundle bundle = new Bundle();
				// Targets and articles are looked up by the same position, so both lists must stay
				// in step.
				Map<String, String> articleTarget = (Map) pageHandler.getArticleTargets().get(position);

				for (String key: articleTarget.keySet()) {
					String value = articleTarget.get(key);
					if ("targetId".equals(key)) {
						// The targetId value is combined with "&tokenId=" and the session's
						// tokenId.
						value = StringUtils.appendToBuilder(value, "&tokenId=").append(userSession.tokenId).toString();
					}
					bundle.putString(key, value);
				}

				Map articleMap = (Map) pageHandler.getArticles().get(position);
				// A non-empty title becomes the text argument of the opened page.
				String text = articleMap.get("title").toString();
				if (text != null && text.length() > 0) {
					bundle.putString("text", text);
				}

				AppUtils.openFragment(getActivity(), bundle);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(getActivity()).setMessage("是否刪除訊息?")
				.setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {
						// The delete URL comes from the article's itemAction map under "url".
						Map hashMap = (Map) pageHandler.getArticles().get(position);
						HashMap itemAction = (HashMap) hashMap.get("itemAction");
						String url = (String) itemAction.get("url");
						deleteTask = new DeleteMessageTask(url);
						deleteTask.execute();
					}
				}).show();

				// Returning true consumes the long press, so no item click follows.
				return true;
			}
		});
	}
    
	public View.OnClickListener logoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logout clears the session, empties both fields and shows the form again;
			// loadSavedCredentials then refills them if the saved file still exists.
			if (userSession != null) {
				userSession.logout();
			}

			((EditText) rootView.findViewById(R.id.account)).setText("");
			((EditText) rootView.findViewById(R.id.pw)).setText("");

			loginLayout.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.GONE);

			loadSavedCredentials();
		}
	};

	public View.OnClickListener linkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Views whose tag is null or empty are ignored.
			String url = (String)v.getTag();
			if(url != null && url.length() > 0) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		}
	};

	/**
	 * Sends one delete request in the background, then reloads the list on the UI thread.
	 */
	public class DeleteMessageTask extends AsyncTask<Void, Integer, Void> {
		public String url;
		
		public DeleteMessageTask(String url) {
			this.url = url;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
            	// plain request, without the account parameters added by this fragment
            	byte[] webRec = LibraryUserInfoFragment.super.fetchBytes(StringUtils.concat(getString(R.string.website), url));
            	String result = new String(webRec);
        	} catch (Exception localException) {
        		localException.printStackTrace();
        	}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The reload runs whether or not the request succeeded.
			startLoad();
			super.onPostExecute(result);
		}
		
	};

    @Override
    public byte[] fetchBytes(String url) throws Exception {
        // add account and password
        StringBuilder sb = new StringBuilder(url);
        // Session credentials take priority; without a stored session password the form values are
        // used. For example, account "a b" is added as "&account=a%20b".
        if (userSession != null && userSession.getPassword() != null) {
            sb.append("&account=").append(Uri.encode(userSession.account)).append("&password=").append(Uri.encode(userSession.getPassword()));
        } else {
            sb.append("&account=").append(Uri.encode(account)).append("&password=").append(Uri.encode(password));
        }
        return super.fetchBytes(sb.toString());
    }

}
