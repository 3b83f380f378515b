package app.common;

import android.content.Intent;
import android.os.Bundle;

import jaltetix.phone.gip.Guide;
import jaltetix.phone.gip.IndexCheck;
import jaltetix.phone.gip.IndexPage;
import jaltetix.phone.gip.MainTabActivity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Opens the first screen after the index check, through the guide if set: the main tabs
 * (always for a notification launch) or the index page.
 */
public class IndexCheckNavigator implements Runnable {
	public final IndexCheck check;

	public IndexCheckNavigator(IndexCheck check) {
		this.check = check;
	}

	@Override
	public void run() {
		Element element = XmlConfigLoader.getInstance().loadRootElement(check.getApplicationContext());

		// if grid home disabled, or for a notification launch, go to main tab and ignore the index page
		AppSettings navigationBar = AppSettings.getInstance();
		AppUtils.checkShowLog("navigationBar.getDisplayGridHome()!!!", navigationBar.gridHomeEnabled + "");
		boolean notification = check.getIntent().getAction() != null && check.getIntent().getAction().equalsIgnoreCase("notification");
		if (!navigationBar.gridHomeEnabled || notification) {
			AppUtils.checkShowLog("getDisplayGridHome", "false");

			check.firstPageId = null;
			// Each Menu leaves its first element child's id in firstPageId, so the last Menu with an
			// element child decides; firstPageId stays null without one.
			NodeList menus = element.getElementsByTagName("Menu");
			for (int i = 0; i < menus.getLength(); i++) {
				Node menu = menus.item(i);
				Element elementPage = null;

				NodeList nl = menu.getChildNodes();
				for (int j = 0; j < nl.getLength(); j++) {
					Node item = nl.item(j);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						elementPage = (Element) item;
						check.firstPageId = elementPage.getAttribute("id");
						break;
					}
				}
			}
			String id = check.firstPageId;

			Intent intent = new Intent();
			// A notification launch forwards its target id, type and message under the
			// NOTIFICATION action.
			if (notification) {
				intent = new Intent("NOTIFICATION");
				intent.putExtra("TARGET_ID", check.getIntent().getStringExtra("TARGET_ID"));
				intent.putExtra("TARGET_TYPE", check.getIntent().getStringExtra("TARGET_TYPE"));
				intent.putExtra("MESSAGE", check.getIntent().getStringExtra("MESSAGE"));
			}

			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			// Position 0 selects the first tab.
			bundle.putInt("position", 0);
			try {
				// The guide flag set by IndexCheck after a fresh copy chooses between the guide and
				// the main tabs; the guide shows once.
				if (AppUtils.showGuide) {
					AppUtils.showGuide = false;
					bundle.putString("StartActivity", "MainTabActivity");
					intent.putExtras(bundle);
					intent.setClass(check, Guide.class);
					check.startActivity(intent);
					check.finish();
				} else {
					intent.putExtras(bundle);
					intent.setClass(check, MainTabActivity.class);
					check.startActivity(intent);
					check.finish();
				}
			} catch (Exception ex) {
				ex.getLocalizedMessage();
			}
		} else {
			// otherwise go to the index page, through the guide as above
			AppUtils.checkShowLog("gotoIndexPageActivity in trunk", "true");
			Intent intent = new Intent();
			intent.setClass(check, IndexPage.class);
			if (AppUtils.showGuide) {
				AppUtils.showGuide = false;
				intent.putExtra("StartActivity", "IndexPage");
				intent.setClass(check, Guide.class);
			}
			check.startActivity(intent);
			check.finish();
		}
	}
}
