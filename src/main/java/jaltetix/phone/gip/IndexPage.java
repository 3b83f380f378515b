/*
 * Builds the home grid from the menu XML that XmlConfigLoader supplies: loadMenu turns either
 * every <item> (when a Tabbar element exists) or the element children of each <Menu> into maps,
 * and collects them in items. onCreate sets the layout and stores the screen size in AppUtils
 * before calling loadMenu, because loadMenu looks up the background view and scales by those
 * sizes. The filled list then backs an IndexPageAdapter on the GridView, and gridTopMargin,
 * computed while loading, pushes the grid down. The parsed root stays in the static menuDocument.
 */
package jaltetix.phone.gip;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.common.AppSettings;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.IndexPageAdapter;
import app.common.IndexPageItemClickListener;
import app.common.LayoutRes;
import app.common.StringResources;
import app.common.XmlConfigLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 首頁入口
 */
public class IndexPage extends Activity {

	//視窗版面元件
	public IndexPageAdapter adapter;		//介面卡
	public GridView gridView;				//網格視窗
	//後台Menu檔資訊
	public static Element menuDocument;	//Menu檔內容
	public XmlConfigLoader menuLoader;		//XML Loader
	//暫存資料
	public int gridTopMargin = 0;	//首頁按鈕上方空間
	/**
	 * Each entry is one grid cell: key image holds a Drawable (possibly null), text and id hold
	 * attribute strings; the adapter is given this same list.
	 */
	public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();	//Menu資訊暫存集合
	public ProgressBar progressBar;	//進度條

	/**
	 * 載入後台版面設定內容
	 */
	public void loadMenu() {
		menuLoader = XmlConfigLoader.getInstance();
		//取得根元素
		menuDocument = menuLoader.loadRootElement(this.getApplicationContext());
		//設定 tabbar 全域參數
		NodeList tabbarNodes = menuDocument.getElementsByTagName("Tabbar");
		// A Tabbar element anywhere in the document selects the flat <item> layout; otherwise
		// cells come from <Menu> elements.
		if (tabbarNodes.getLength() > 0) {
			for (int x = 0; x < tabbarNodes.getLength(); x++) {
				//取得文件中所有 <item> 節點
				NodeList childItemNodes = menuDocument.getElementsByTagName("item");
				// The lookup runs on the whole document, so every <item> at any depth is read, not
				// only children of the current Tabbar.
				final int size = childItemNodes.getLength();
				for (int i = 0; i < size; i++) {
					Element childItemElement = (Element) childItemNodes.item(i);
					final HashMap<String, Object> map = new HashMap<String, Object>();
					Drawable gridIcon = null;
					try {
						AssetManager am = getAssets();
						// The icon path is relative to the assets: AppUtils.assetsFolder followed
						// by the gridIcon attribute; a missing file lands in the catch and the
						// cell keeps a null image.
						InputStream buttonbg = am.open(AppUtils.assetsFolder + childItemElement.getAttribute(AppUtils.gridIconKey));
						AppUtils.checkShowLog("path",AppUtils.assetsFolder + childItemElement.getAttribute(AppUtils.gridIconKey));
						gridIcon = Drawable.createFromStream(buttonbg, null);
					} catch (IOException e) {
						AppUtils.checkShowLog("getAssetDrawable", "IOException");
					}
					map.put("image", gridIcon);
					map.put("text", childItemElement.getAttribute("text"));
					this.items.add(map);
				}
			}
		} else {
			//取得所有 Menu
			NodeList nodes = menuDocument.getElementsByTagName("Menu");
			Node menuNode;
			NodeList children;
			int i,ii;
			String bgImgUrl = "";
			for (i = 0; i < nodes.getLength(); i++) {
				try {
					/**<Menu> 的元素撈出背景圖設定 */
					menuNode = nodes.item(i);
					children = nodes.item(i).getChildNodes();
					NamedNodeMap elementMap = nodes.item(i).getAttributes();
					elementMap.getLength();
					// Only the exact value "false" turns grid text off; the flag is global in
					// AppUtils and nothing here sets it back to true.
					if (elementMap.getNamedItem("displayTextInGridView") != null
							&& elementMap.getNamedItem("displayTextInGridView").getNodeValue().equals("false")) {//不在 gridview 顯示文字時
						elementMap.getNamedItem("displayTextInGridView").getNodeValue();
						AppUtils.showGridText =false;
					}
					if (menuNode.getNodeType() == Node.ELEMENT_NODE) {
						Element menuNodeElem = (Element) menuNode;
						// Each Menu with a background attribute replaces the background and
						// recomputes gridTopMargin, so with several Menus the last one wins.
						bgImgUrl = menuNodeElem.getAttribute(AppUtils.navBackgroundImageKey);
						try {
						ImageView image = (ImageView) findViewById(IdRes.bg);
						Drawable bgImg = AppUtils.loadDrawable(this, bgImgUrl);
						image.setImageDrawable(bgImg);
						String logText = "before getBitmap 3:bgImg = " + bgImg;
						// A null drawable or one that is not a BitmapDrawable throws here and is
						// caught below, leaving gridTopMargin at its earlier value.
						Bitmap bm = ((BitmapDrawable) bgImg).getBitmap();
						float ratio = (float) AppUtils.screenWidth / bm.getWidth();
						//上方空間 = 縮放後HEIGHT * gird_margin_top + ((手機螢幕HEIGHT - 縮放後HEIGHT) / 2)
						int ratioHeight = (int) (bm.getHeight() * ratio);
						bm.getWidth();
						int centerOffset = (AppUtils.screenHeight - ratioHeight) / 2;
						// Example: screen 720x1280 and image 360x640 give ratio 2.0, ratioHeight
						// 1280 and centerOffset 0; with gird_margin_top "0.3" the margin is 384
						// pixels.
						gridTopMargin = (int) (ratioHeight * Float.parseFloat(getString(StringResources.gird_margin_top))) + centerOffset;
						} catch (Exception e) {
							AppUtils.checkShowLog("loadMenu", "background image: " + e);
						}
					}
					
					/**<Menu> 的元素撈出 <item> 節點定義的 gridIcon,gridText... */
					for (ii = 0; ii < children.getLength(); ii++) {
						Node childNode = children.item(ii);
						// Only element children count, so text and comment nodes between <item>
						// tags are skipped; each element becomes a cell with image, text and id.
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							Element childElem = (Element) childNode;
							final HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("image", AppUtils.loadDrawable(this, childElem.getAttribute(AppUtils.gridIconKey)));
							map.put("text", childElem.getAttribute("text"));
							map.put("id", childElem.getAttribute("id"));
							this.items.add(map);
						}
					}
				} catch (Exception e) {
					// A failure in one Menu is logged and the loop moves to the next; cells
					// already added from the failing Menu stay in items.
					AppUtils.checkShowLog("loadMenu", "menu error: " + e);
				}
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.checkShowLog("IndexPage","onCreate");
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.index_page);
		progressBar = (ProgressBar) findViewById(IdRes.progress_bar);
		// 螢幕解析度
		DisplayMetrics dm = new DisplayMetrics();
		// The screen size has to be in AppUtils before loadMenu, whose margin calculation scales
		// by it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppUtils.screenHeight = dm.heightPixels;
		AppUtils.screenWidth = dm.widthPixels;
		try {
			loadMenu();
		} catch (NullPointerException e) {
			AppUtils.showMessage(getApplicationContext(), "menu.xml error");
		}
		gridView = (GridView) this.findViewById(IdRes.inde_grid_view);
		adapter = new IndexPageAdapter(this, items);
		gridView.setAdapter(adapter);
		gridView.setVerticalSpacing(10);
		gridView.setHorizontalSpacing(10);
		gridView.setNumColumns(AppSettings.getInstance().columnsPerRow);
		// A columnsPerRow of 0 falls back to 3 columns.
		if (AppSettings.getInstance().columnsPerRow == 0) {
			gridView.setNumColumns(3);
		}
		// 點一下
		gridView.setOnItemClickListener(new IndexPageItemClickListener(this));

		// Unless the assets_folder string equals "tpml", the grid's layout params are replaced by
		// wrap-content ones whose top margin is gridTopMargin.
		if (!getString(StringResources.assets_folder).equals("tpml")) {
			RelativeLayout.LayoutParams menuPageBodyParams = new RelativeLayout.LayoutParams(//WRAP
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			menuPageBodyParams.setMargins(0, gridTopMargin, 0, 0);//setMargins(left, top, right, bottom)
			gridView.setLayoutParams(menuPageBodyParams);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first (non-repeat) back press kills the whole process; every key returns true, so none
		// reaches default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	/**
	 * 　暫停時
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 重新啟動時
	 */
	@Override
	public void onResume() {
		// Hides the progress bar each time the page comes back to the foreground.
		progressBar.setVisibility(View.GONE);
		super.onResume();
	}
}
