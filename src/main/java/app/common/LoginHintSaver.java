/*
 * When the task succeeded and has a handler, goes through the parsed messages and stores each of
 * five login tags with non-empty text in the "paramsOfService" preferences, using the tag itself
 * as the key. Messages with any other tag are ignored.
 */
package app.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.library.parser.MessageListHandler;
import app.model2.Message2;
import app.request.NewsListSyncTask;
import app.request.SyncCallback;

import jaltetix.phone.gip.GipApplication;

import java.util.List;

/**
 * Saves the login hint and button texts of a finished sync task to the app preferences.
 */
public class LoginHintSaver implements SyncCallback {
	public final GipApplication application;
	public final NewsListSyncTask hintTask;

	public LoginHintSaver(GipApplication application, NewsListSyncTask hintTask) {
		this.application = application;
		this.hintTask = hintTask;
	}

	@Override
	public void onSuccess() {
		// process app data settings
		if (hintTask.handler != null && hintTask.succeeded) {
			// The handler must be a MessageListHandler, or this cast fails.
			List<Message2> list = ((MessageListHandler) hintTask.handler).messages;
			Application app = application;
			// Each matching entry is applied as its own asynchronous edit.
			SharedPreferences params = app.getSharedPreferences("paramsOfService", Context.MODE_PRIVATE);

			for (int j = 0; j < list.size(); j++) {
				String title = list.get(j).tag;
				String message = list.get(j).text;

				// Null or empty text is skipped, so a blank value from the server never overwrites
				// a hint that was saved earlier.
				if (!TextUtils.isEmpty(message)) {
					// Tags are matched exactly and case-sensitively. If a tag appears more than
					// once, the later message wins, because the edits are applied in list order.
					if ("webpac.AppLogin.idHint".equals(title)) {
						params.edit().putString(title, message).apply();
					} else if ("webpac.AppLogin.pwdHint".equals(title)) {
						params.edit().putString(title, message).apply();
					} else if ("webpac.AppLogin.btnLink.Message".equals(title)) {
						params.edit().putString(title, message).apply();
					} else if ("webpac.AppLogin.btnLink.Url".equals(title)) {
						params.edit().putString(title, message).apply();
					} else if ("webpac.AppLogin.Message".equals(title)) {
						params.edit().putString(title, message).apply();
					}
				}
			}

			for (int i = 0; i < list.size(); i++) {
				String name = list.get(i).tag;
				String message = list.get(i).text;
			}
		}
	}
}
