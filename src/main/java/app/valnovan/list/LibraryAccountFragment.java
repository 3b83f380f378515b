/*
 * Shows one library record from a paged XML server reply, either as a detail view or, when
 * forBorrowDiy is set, in a borrow-by-barcode mode. onCreate reads the node, title, module, method
 * and action from the arguments, and onCreateView inflates the layout, picks the panels for the
 * mode and calls reloadData. reloadData runs a DataSyncTask whose callback passes the
 * PageXmlHandler to renderDetail and then wires optional action buttons. The item actions in the
 * first itemActions section drive those buttons, the LBS menu, the login check and the barcode
 * request, turned into "module:method&parameter=..." strings by findItemAction and buildActionUrl.
 * Every request is stored in the one loadTask field, which onStop, onDetach and onDestroy cancel.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import at.blogc.android.views.ExpandableTextView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.DrawableRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;
import app.common.StringResources;
import app.request.DataSyncTask;
import app.request.SyncCallback;
import app.library.parser.PageXmlHandler;
import app.account.UserSession;

import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LibraryAccountFragment extends PagedListFragment {
	public Context context;
	public PageXmlHandler resultHandler;

	/**
	 * Only element 0 is read: a list of entries, each a map with an "itemAction" map (module,
	 * method, name, disabled, needLogin...) and a "param" list of name/value maps.
	 */
	public ArrayList<Object> itemActions;

	public String nodeId;
	public String title;
	public UserSession session;
	public String module;
	public String method;
	public String actionUrl;
	public DataSyncTask loadTask;
	public boolean forBorrowDiy;
	public String barcode;


	/**
	 * displayNames, fieldKeys and fieldTypes are parallel lists indexed together in renderDetail;
	 * fieldKeys sets the loop length.
	 */
	public List<String> displayNames;

	public List<String> fieldKeys;

	/**
	 * Only row 0 is rendered.
	 */
	public List<Map<String, Object>> rows;

	public List<String> fieldTypes;

	public LinearLayout borrowConfirmPanel;

	public LinearLayout borrowResultPanel;

	public TextView barcodeText;

	public LinearLayout displayTextZone;

	public TextView displayText;

	public static final String TAG = LibraryAccountFragment.class.getSimpleName();

	/**
	 * Matches the entry's method case-insensitively and returns the whole first matching entry,
	 * params included, so "share" finds method "Share". Returns null when itemActions or action is
	 * null or nothing matches.
	 */
	public final Map<String, Object> findItemAction(String action) {
		if (itemActions == null || action == null) {
			return null;
		}
		// Only the first section is searched.
		ArrayList<?> actions = (ArrayList<?>) itemActions.get(0);
		for (int i = 0; i < actions.size(); i++) {
			Map<?, ?> entry = (Map<?, ?>) actions.get(i);
			Map<?, ?> act = (Map<?, ?>) entry.get("itemAction");
			if (act.get("method").toString().toLowerCase().equals(action.toLowerCase())) {
				return (Map<String, Object>) entry;
			}
		}
		return null;
	}

	public void renderDetail(PageXmlHandler handler) {
		AppUtils.checkShowLog("TargetTypeValnoVanGetBookDetail", "setCustomView");
		rows = handler.rows;
		if (rows != null && rows.size() > 0) {
			// the label is kept for following fields that have no display name
			String display = "";
			AppUtils.checkShowLog("rows", "" + rows.toString());
			displayNames = handler.displayNames;
			fieldKeys = handler.displayTags;
			fieldTypes = handler.displayTypes;
			itemActions = handler.rowItems;
			AppUtils.checkShowLog("itemActions!!", "" + itemActions);
			// If the first entry is marked disabled, its message is shown; rendering still goes on
			// behind the dialog, whose confirm button pops this fragment.
			if (itemActions != null) {
				ArrayList<?> zeroRow = (ArrayList<?>) itemActions.get(0);
				Map<?, ?> idents = (Map<?, ?>) zeroRow.get(0);
				Map<?, ?> act = (Map<?, ?>) idents.get("itemAction");
				if (act.get("disabled") != null && "true".equals(act.get("disabled").toString())) {
					showMessage(act.get("disabledMessage").toString());
				}
			}
			// A NullPointerException here means the fragment has no activity, and the menu refresh
			// is simply skipped.
			try {
				getActivity().invalidateOptionsMenu();
			} catch (NullPointerException e) {
			}
			LinearLayout ll = (LinearLayout) contentView.findViewById(IdRes.text);
			// Clears fields from an earlier load so a reload does not add them twice.
			ll.removeAllViews();
			
			for (int n = 0; n < fieldKeys.size(); n++) {
				AppUtils.checkShowLog("for dispTags", fieldKeys.get(n).toString());
				String dispTagStr = fieldKeys.get(n).toString();

				AppUtils.checkShowLog("dispNames!!!", displayNames.get(n));
				// With names "Author" then "", both fields are prefixed "Author:".
				if (displayNames.get(n).length() > 0) {
					display = new StringBuilder().append(displayNames.get(n)).append(":").toString();
				}

				String content;

				// A key missing from row 0 gives a null value, whose toString throws; the field is
				// then skipped.
				try {
					content = rows.get(0).get(dispTagStr).toString();
				} catch (NullPointerException e) {
					continue;
				}
				// A null type treats "bookDesc" as an expandable description and any other key
				// like a "normal" field.
				if (fieldTypes.get(n) == null) {

					if ("bookDesc".equals(dispTagStr)) {
						// An empty description leaves the expandable zone as the layout defines
						// it.
						if (!TextUtils.isEmpty(content)) {
							String str = AppUtils.unescapeXml(display + content);
							LinearLayout llall = (LinearLayout) contentView
									.findViewById(IdRes.linear_expand_textView_zone);
							llall.setVisibility(View.VISIBLE);

							final ExpandableTextView expTv1 = (ExpandableTextView) contentView
									.findViewById(IdRes.expandableTextView);
							expTv1.setText(str);
							final Button button = (Button) contentView.findViewById(IdRes.button_toggle);

							expTv1.setAnimationDuration(300L);

							expTv1.setInterpolator(new LinearInterpolator());

							expTv1.setExpandInterpolator(new LinearInterpolator());
							expTv1.setCollapseInterpolator(new LinearInterpolator());

							button.setOnClickListener(new ExpandToggleListener(this, button, expTv1));

							// Posted so it runs after the view has been laid out with its text.
							expTv1.post(new DescCollapseRunnable(this, expTv1, button));

						}
					} else {
						TextView tv0 = new TextView(context);
						tv0.setText(display + content);
						tv0.setTextColor(Color.parseColor("#000000"));
						// Each size resource is read as sp.
						tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_normal));
						ll.addView(tv0);
					}

				} else if (fieldTypes.get(n).equals("title")) {
					// Only the content is unescaped here; the label is prepended afterwards as it
					// is.
					String displayStr = AppUtils.unescapeXml(content);
					content = new StringBuilder().append(display).append(displayStr).toString();
					TextView tv0 = new TextView(context);
					tv0.setText(content);
					tv0.setTextColor(Color.parseColor("#000000"));
					tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_title));
					ll.addView(tv0);
				} else if (fieldTypes.get(n).equals("normal")) {
					TextView tv0 = new TextView(context);
					tv0.setText(display + content);
					tv0.setTextColor(Color.parseColor("#000000"));
					tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_normal));
					ll.addView(tv0);
				} else if (fieldTypes.get(n).equals("notice")) {
					TextView tv0 = new TextView(context);
					tv0.setText(display + content);
					tv0.setTextColor(Color.parseColor("#228b22"));
					tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_notice));
					ll.addView(tv0);
				} else if (fieldTypes.get(n).equals("warning")) {
					TextView tv0 = new TextView(context);
					tv0.setText(display + content);
					tv0.setTextColor(Color.parseColor("#dc143c"));
					tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_warning));
					ll.addView(tv0);
				} else if (fieldTypes.get(n).equals("image")) {
					AppUtils.checkShowLog("url", content);
					String url2 = content;

					ImageView imageView2 = (ImageView) contentView.findViewById(IdRes.image);
					imageView2.setVisibility(View.VISIBLE);
					// Content without "http" is passed to loadDrawable as a local name; anything
					// else is fetched with Glide while the progress bar shows.
					if (!url2.contains("http")) {
						imageView2.setImageDrawable(AppUtils.loadDrawable(context, url2));
					} else {
						ProgressBar p = (ProgressBar) contentView.findViewById(IdRes.progress_bar);
						p.setVisibility(View.VISIBLE);
						AppUtils.loadImageWithGlide(getActivity(), url2, imageView2, p);
					}
				}
			}

			LinearLayout areaMain = (LinearLayout) contentView.findViewById(IdRes.main);
			// The main area is revealed only after every field has been added.
			areaMain.setVisibility(View.VISIBLE);
		} else {
			// No rows: the dialog's confirm button leaves this screen.
			showMessage("查無資料");
		}
	}

	/**
	 * Not cancelable, so the user must press confirm, which pops this fragment off the back stack.
	 */
	public final void showMessage(String msg) {
		new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(title).setMessage(msg)
				.setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						getActivity().getSupportFragmentManager().popBackStack();
					}
				}).show();
	}

	/**
	 * Builds "module:method" followed by "&parameter=name:value" for each param. For example,
	 * params id=5 and type=b give "M:X&parameter=id:5&parameter=type:b". Values are appended as
	 * they are, with no escaping.
	 */
	public final String buildActionUrl(Map<String, Object> entry, String method, String module) {
		List<?> params = (ArrayList<?>) entry.get("param");
		String extra = "";
		for (int n = 0; n < params.size(); n++) {
			extra = extra + "&parameter=" + (String) ((Map<?, ?>) params.get(n)).get("name")
					+ ":" + (String) ((Map<?, ?>) params.get(n)).get("value");
		}
		String actionUrl2 = module + ":" + method + extra;
		AppUtils.checkShowLog(TAG, "actionUrl=" + actionUrl2);
		return actionUrl2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.checkShowLog("TargetTypeValnoVanGetBookDetail", " onCreate");
		// Kept for building TextViews and reading resources in renderDetail.
		context = getActivity();
		Bundle args = getArguments();
		nodeId = args.getString(AppUtils.idKey);
		title = args.getString(AppUtils.textKey);
		module = args.getString(AppUtils.moduleKey);
		method = args.getString(AppUtils.methodKey);
		args.getString(AppUtils.needLoginKey);
		actionUrl = args.getString(AppUtils.actionKey);
		forBorrowDiy = args.getBoolean("forBorrowDIY", false);
		// The barcode is read only in borrow mode.
		if (forBorrowDiy) {
			barcode = args.getString("barcode");
		}
		// No explicit action: module "M" and method "X" give "M:X", to which reloadData later adds
		// paging parameters.
		if (actionUrl == null || actionUrl.length() == 0) {
			actionUrl = module + ":" + method;
		}
		AppUtils.checkShowLog("de", "node2Id=" + nodeId);
		AppUtils.checkShowLog("de oncreate", "action=" + actionUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppUtils.checkShowLog("TargetTypeValnoVanGetBookDetail", "onCreateView");
		MainTabActivity.updateTitle(title);

		AppUtils.setToolbarTitle(getActivity(), title, null);
		// Empties the container before inflating; attachToRoot is false, so the returned view is
		// attached by the fragment framework.
		container.removeAllViews();
		contentView = inflater.inflate(LayoutRes.valnovan_get_book_detail, container, false);
		borrowConfirmPanel = (LinearLayout) contentView.findViewById(IdRes.panel_borrow_conform);
		borrowResultPanel = (LinearLayout) contentView.findViewById(IdRes.panel_borrow_result);
		barcodeText = (TextView) contentView.findViewById(IdRes.txt_barcode);

		displayTextZone = (LinearLayout) contentView.findViewById(IdRes.linear_display_text);
		displayText = (TextView) contentView.findViewById(IdRes.display_text);

		session = UserSession.getInstance();

		// Borrow mode hides the search actions and shows the confirm panel with the barcode and a
		// send button; the normal mode shows only the display text zone.
		if (forBorrowDiy) {
			LinearLayout searchZone = (LinearLayout) contentView.findViewById(IdRes.linear_book_search_action_zone);
			searchZone.setVisibility(View.GONE);

			Button sendBtn = (Button) contentView.findViewById(IdRes.btn_send_borrow_query);
			sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadByBarcode(LibraryAccountFragment.this);
				}
			});
			barcodeText.setText(barcode);
			borrowResultPanel.setVisibility(View.GONE);
			displayTextZone.setVisibility(View.GONE);
		} else {
			borrowConfirmPanel.setVisibility(View.GONE);
			borrowResultPanel.setVisibility(View.GONE);
			displayTextZone.setVisibility(View.VISIBLE);
		}

		// A load starts each time the view is created.
		reloadData();
		return contentView;
	}

	/**
	 * Only an unfinished task is cancelled, with interruption allowed.
	 */
	public final void cancelLoad() {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelLoad();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cancelLoad();
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelLoad();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		AppUtils.checkShowLog("onCreateOptionsMenu!!!", "onCreateOptionsMenu");
		AppUtils.checkShowLog("itemActions", "" + itemActions);

		// Borrow mode adds no menu items.
		if (forBorrowDiy) {
			return;
		}

		// The LBS item appears only when the isOpenLBS string resource is "true" and the method is
		// GetBookDetail.
		if (getString(StringResources.isOpenLBS).equals("true")) {
			if (method != null) {
				if (method.equals("GetBookDetail")) {
					// menu id 300 opens the LBS map
					menu.add(0, 300, 0, "LBS").setIcon(DrawableRes.ic_menu_lbs)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppUtils.checkShowLog(TAG, "onOptionsItemSelected item.getItemId():" + item.getItemId() + "");
		// zeroRow only acts as a guard: menu item 300 does nothing until detail data has loaded.
		List zeroRow;
		if (itemActions != null) {
			zeroRow = (ArrayList) itemActions.get(0);
			AppUtils.checkShowLog(TAG, zeroRow + "");
		} else {
			zeroRow = null;
		}
		if (item.getItemId() == 300) {
			if (zeroRow != null) {
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				String lbsId = null;
				if (itemActions != null) {
					List entries = (ArrayList) itemActions.get(0);
					// The labeled break leaves both loops at the first param named "id" or
					// "marcId" in any entry; with none, lbsId stays null and is passed on as null.
					findId: for (int i = 0; i < entries.size(); i++) {
						Map nn = (Map) entries.get(i);
						List params = (ArrayList) nn.get("param");
						for (int m = 0; m < params.size(); m++) {
							if (((String) ((Map) params.get(m)).get("name")).equals("id")
									|| ((String) ((Map) params.get(m)).get("name")).equals("marcId")) {
								lbsId = (String) ((Map) params.get(m)).get("value");
								break findId;
							}
						}
					}
				}

				Bundle data = new Bundle();
				data.putString("marcId", lbsId);
				Fragment fr = new MapFragment();
				fr.setArguments(data);
				// Added to the back stack so Back returns to this detail.
				transaction.replace(IdRes.realtabcontent, fr);
				transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}

		// The superclass is called even after item 300 is handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void reloadData() {
		session = UserSession.getInstance();
		AppUtils.checkShowLog("toLoadData", "toLoadData");
		// currentPage 1 and pageSize 10 give "&parameter=nowpage:1&parameter=pagesize:10".
		String pageParam = "&parameter=nowpage:" + currentPage + "&parameter=pagesize:" + pageSize;
		StringBuilder sb = new StringBuilder();
		sb.append(actionUrl).append(pageParam);
		String action = sb.toString();
		loadTask = new DataSyncTask(getActivity(), session, action);
		SyncCallback callback = new SyncCallback() {
			@Override
			public void onSuccess() {
				// Only a successful task with a parsed handler updates the screen.
				if (loadTask.handler != null && loadTask.succeeded) {
					AppUtils.checkShowLog("de", "got rows => " + (((PageXmlHandler) loadTask.handler).rows == null ? 0
							: ((PageXmlHandler) loadTask.handler).rows.size()));
					resultHandler = (PageXmlHandler) loadTask.handler;
					renderDetail(resultHandler);

					// For GetBookDetail with the "tpml" assets folder, the action buttons and
					// display text are skipped.
					if ("GetBookDetail".equals(method) && AppUtils.assetsFolder.equals("tpml")) {
						return;
					}

					TextView text_detail_favorite = (TextView) contentView.findViewById(IdRes.text_detail_favorite);
					TextView text_detail_branch_borrow = (TextView) contentView
							.findViewById(IdRes.text_detail_branch_borrow);

					TextView txt_detail_collections_title = (TextView) contentView
							.findViewById(IdRes.text_detail_collections_title);

					TextView txt_detail_collections_dynamic = (TextView) contentView
							.findViewById(IdRes.text_detail_collections_dynamic);

					TextView txt_detail_reserve = (TextView) contentView.findViewById(IdRes.text_detail_reserve);

					TextView text_detail_share = (TextView) contentView.findViewById(IdRes.text_detail_share);

					TextView text_detail_launch_hyread = (TextView) contentView
							.findViewById(IdRes.text_detail_launch_hyread);

					// These locals shadow the fields actionUrl, method and module, so wiring
					// buttons leaves the fragment's own values unchanged.
					String name = "";
					String actionUrl = "";
					String method = "";
					String module = "";

					Map<String, Object> itemAction;

					// Each action found supplies its label from name and a click listener with the
					// URL built from its params.
					itemAction = findItemAction("MyCollectionQueryItems");
					if (itemAction != null) {
						Map<?, ?> act = (Map<?, ?>) itemAction.get("itemAction");
						name = act.get("name").toString();
						module = act.get("module").toString();
						method = act.get("method").toString();

						actionUrl = buildActionUrl(itemAction, method, module);
						text_detail_favorite.setText(name);
						text_detail_favorite.setVisibility(View.VISIBLE);
						text_detail_favorite.setOnClickListener(
								new CollectionItemClickListener(LibraryAccountFragment.this, name, actionUrl));
					}

					// an item whose module is LaunchAnotherApp replaces the branch borrow action
					Map<?, ?> launchEntry = null;
					// The first entry whose module equals "LaunchAnotherApp", ignoring case, is
					// used.
					if (itemActions != null) {
						ArrayList<?> entries = (ArrayList<?>) itemActions.get(0);
						for (int i = 0; i < entries.size(); i++) {
							Map<?, ?> entry = (Map<?, ?>) entries.get(i);
							if (((Map<?, ?>) entry.get("itemAction")).get("module").toString().toLowerCase()
									.equals("LaunchAnotherApp".toLowerCase())) {
								launchEntry = entry;
								break;
							}
						}
					}
					// The launch listener gets the whole entry; only when none exists is the
					// GetIllHoldByMarcId action tried.
					if (launchEntry != null) {
						Map<?, ?> act = (Map<?, ?>) launchEntry.get("itemAction");
						name = act.get("name").toString();
						method = act.get("method").toString();
						module = act.get("module").toString();

						text_detail_launch_hyread.setText(name);
						text_detail_launch_hyread.setVisibility(View.VISIBLE);
						text_detail_launch_hyread.setOnClickListener(
								new LaunchAppClickListener(LibraryAccountFragment.this, method, launchEntry));
					} else {
						itemAction = findItemAction("GetIllHoldByMarcId");
						if (itemAction != null) {
							Map<?, ?> act = (Map<?, ?>) itemAction.get("itemAction");
							name = act.get("name").toString();
							method = act.get("method").toString();
							module = act.get("module").toString();
							actionUrl = buildActionUrl(itemAction, method, module);
							text_detail_branch_borrow.setText(name);
							text_detail_branch_borrow.setVisibility(View.VISIBLE);
							text_detail_branch_borrow.setOnClickListener(new IllHoldClickListener(
									LibraryAccountFragment.this, name, actionUrl, method, module));
						}
					}

					itemAction = findItemAction("GetReserveHoldByMarcId");
					if (itemAction != null) {
						Map<?, ?> act = (Map<?, ?>) itemAction.get("itemAction");
						name = act.get("name").toString();
						module = act.get("module").toString();
						method = act.get("method").toString();

						actionUrl = buildActionUrl(itemAction, method, module);
						txt_detail_reserve.setText(name);
						txt_detail_reserve.setVisibility(View.VISIBLE);
						txt_detail_reserve.setOnClickListener(
								new ReserveHoldClickListener(LibraryAccountFragment.this, name, actionUrl));
					}

					itemAction = findItemAction("share");
					if (itemAction != null) {
						Map<?, ?> act = (Map<?, ?>) itemAction.get("itemAction");
						name = act.get("name").toString();
						module = act.get("module").toString();
						method = act.get("method").toString();

						actionUrl = buildActionUrl(itemAction, method, module);

						ArrayList<?> params = (ArrayList<?>) itemAction.get("param");

						text_detail_share.setText(name);
						text_detail_share.setVisibility(View.VISIBLE);
						// The share listener receives the raw param list rather than a URL.
						text_detail_share.setOnClickListener(new TargetClickListener(LibraryAccountFragment.this, params));

					}
					itemAction = findItemAction("GetHoldByBid");
					if (itemAction != null) {
						Map<?, ?> act = (Map<?, ?>) itemAction.get("itemAction");
						name = act.get("name").toString();
						method = act.get("method").toString();
						module = act.get("module").toString();
						actionUrl = buildActionUrl(itemAction, method, module);

						RelativeLayout rlt_detail_collections = (RelativeLayout) contentView
								.findViewById(IdRes.rlt_detail_collections);
						rlt_detail_collections.setVisibility(View.VISIBLE);

						// The title is the text before the first "(", the dynamic part the text
						// inside the parentheses: "Holdings(3)" gives "Holdings" and "3". A name
						// starting with "(" gets an empty title and leaves the dynamic text as it
						// was, as does a name without parentheses.
						txt_detail_collections_title.setText(name.indexOf("(") >= 0
								? name.subSequence(0, name.indexOf("(")) : name);
						txt_detail_collections_title.setVisibility(View.VISIBLE);
						if (name.indexOf("(") > 0 && name.indexOf(")") > 0) {
							txt_detail_collections_dynamic
									.setText(name.subSequence(name.indexOf("(") + 1, name.indexOf(")")));
						}

						txt_detail_collections_dynamic.setVisibility(View.VISIBLE);

						rlt_detail_collections.setOnClickListener(new OpenFragmentListener(
								LibraryAccountFragment.this, name, actionUrl, method, module));
					}

					// The app name is rendered as HTML; an empty one leaves the text view
					// unchanged.
					String displayHtml = GipApplication.instance.appName;
					if (!TextUtils.isEmpty(displayHtml)) {
						displayText.setText(Html.fromHtml(displayHtml));
					}
				}
			}
		};
		// The callback is registered before execute so the result is not missed.
		loadTask.listeners.add(callback);
		loadTask.execute(new Void[0]);
	}

	/**
	 * Loads the add-to-collection form, then opens a DynamicFormFragment with the first tab group as its
	 * data. The submit action is built from the first entry in actionList. submitType is always
	 * "insert", because the new bundle never has one.
	 */
	public void excuteAddMyCollection(final String pageTitle, final String actionUrl) {
		AppUtils.checkShowLog(TAG, "excuteAddMyCollection actionUrl=" + actionUrl);
		loadTask = new DataSyncTask(getActivity(), session, actionUrl);
		SyncCallback callback = new SyncCallback() {
			@Override
			public void onSuccess() {
				if (loadTask.handler != null && loadTask.succeeded) {
					AppUtils.checkShowLog("de", "got rows => " + ((PageXmlHandler) loadTask.handler).rows.size());
					AppUtils.checkShowLog("((SAXReaderInfoXmlHandler) tsk.getHandler()).getInsertAction()",
							((PageXmlHandler) loadTask.handler).tabGroups + "");

					// Only the first tab group and the first action of the reply are used.
					ArrayList<ArrayList<Map<String, Object>>> tabs = ((PageXmlHandler) loadTask.handler).tabGroups;

					ArrayList<Map<String, Object>> dataSet = tabs.get(0);

					Map<String, ?> insertAction = ((PageXmlHandler) loadTask.handler).actionList.get(0);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					Fragment fr = new DynamicFormFragment();
					Bundle bundle = new Bundle();

					bundle.putString("title", pageTitle);
					// The form's submit action is "submitModule:submitMethod".
					bundle.putString("action",
							((String) insertAction.get("submitModule")).toString() + ":"
									+ ((String) insertAction.get("submitMethod")).toString());
					bundle.putString("name", ((String) insertAction.get("name")).toString());
					bundle.putSerializable("data", dataSet);
					if (bundle.getString("submitType") == null) {
						bundle.putString("submitType", "insert");
					}

					fr.setArguments(bundle);
					transaction.replace(IdRes.realtabcontent, fr);
					transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		};
		loadTask.listeners.add(callback);
		loadTask.execute(new Void[0]);
	}

	/**
	 * With no session, login info or account, this replaces the tab content with a LoginFragment
	 * given this fragment's own arguments, hides the tab bar and returns false, so the caller
	 * should stop; otherwise it returns true with no side effect.
	 */
	public static boolean checkSession(LibraryAccountFragment tabFr) {
		if (tabFr.session == null || tabFr.session.loginInfo == null || tabFr.session.getAccount() == null) {
			FragmentTransaction transaction = tabFr.getActivity().getSupportFragmentManager().beginTransaction();
			Bundle bundle = tabFr.getArguments();
			Fragment fr = new LoginFragment();
			fr.setArguments(bundle);
			transaction.replace(IdRes.realtabcontent, fr);
			transaction.addToBackStack(null);
			transaction.commit();
			MainTabActivity.setTabBarVisible(false);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True only when needLogin's text is exactly "true"; a missing value or "TRUE" gives false.
	 */
	public static boolean needsLogin(LibraryAccountFragment tabFr, String action) {
		boolean needsLogin = false;
		String nn;
		Map<?, ?> act = (Map<?, ?>) tabFr.findItemAction(action).get("itemAction");
		if (act.get("needLogin") != null) {
			nn = act.get("needLogin").toString();
		} else {
			nn = "false";
		}
		if (nn.equals("true")) {
			needsLogin = true;
		}

		return needsLogin;
	}

	/**
	 * Sends the first entry of the first section as the borrow action with the barcode appended:
	 * module "B", method "Borrow" and barcode "123" give "B:Borrow&parameter=barcode:123". Does
	 * nothing if no actions have loaded yet.
	 */
	public static void loadByBarcode(final LibraryAccountFragment f) {

		f.session = UserSession.getInstance();

		if (f.itemActions != null && f.itemActions.size() > 0) {
			AppUtils.checkShowLog("name", f.itemActions.get(0).toString());
			ArrayList<?> section = (ArrayList<?>) f.itemActions.get(0);
			if (section.size() > 0) {
				Map<?, ?> idents = (Map<?, ?>) section.get(0);
				AppUtils.checkShowLog("data", idents.get("itemAction").toString());
				Map<?, ?> act = (Map<?, ?>) idents.get("itemAction");
				String action = act.get("module").toString() + ":" + act.get("method").toString();
				action = action + "&parameter=barcode:" + f.barcode;
				f.loadTask = new DataSyncTask(f.getActivity(), f.session, action);
				// The reply is handled by BorrowResultHandler instead of renderDetail.
				BorrowResultHandler callback = new BorrowResultHandler(f);
				f.loadTask.listeners.add(callback);
				f.loadTask.execute(new Void[0]);
			}

		}
	}

}
