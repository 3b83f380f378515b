/*
 * Shows a book's detail page. After the base class renders the detail, it turns the page's item
 * actions into clickable controls: a hold count link, a reserve button, a share button and an
 * add-to-collection button. Each control is shown only if findActionItem finds an action whose
 * method matches its name, ignoring case. Actions flagged needLogin are gated by requiresLogin and
 * ensureSession. Requests are encoded as "module:method" plus one "&parameter=name:value" per
 * parameter and open in a new fragment in realtabcontent with a back-stack entry. The reserve
 * request runs as a DataSyncTask kept in loadTask, which the lifecycle callbacks cancel while it
 * is unfinished.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.R;
import app.library.parser.PageXmlHandler;
import app.request.DataSyncTask;
import app.request.SyncCallback;
import app.account.UserSession;

import app.util.StringUtils;

import jaltetix.phone.gip.MainTabActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment to show book detail .
 *
 */
public class BookDetailFragment extends LibraryAccountFragment {
	
	/**
	 * The framework recreates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public BookDetailFragment(){

	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		// The LBS item (id 300) is added only when the isOpenLBS string resource is exactly "true"
		// and the current method is GetBookDetail; otherwise this fragment adds no menu items.
		String isOpenLBS = getString(R.string.isOpenLBS);
		if(isOpenLBS.equals("true") && method != null && method.equals("GetBookDetail")) {
			MenuItem item = menu.add(Menu.NONE, 300, 0, "LBS");
			item.setIcon(R.drawable.ic_menu_lbs);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		MainTabActivity.updateTitle(title);
		AppUtils.setToolbarTitle(getActivity(), title, null);

		// Views left in the container are cleared first; the detail layout is inflated with
		// attachToRoot false, and the returned view is attached by the fragment manager.
		container.removeAllViews();
		contentView = inflater.inflate(app.common.R.layout.valnovan_get_book_detail_for_tpml, container, false);
		// The session is read before reloadData; ensureSession and the reserve task read it later.
		session = UserSession.getInstance();
		reloadData();
		// The header asset becomes the action bar background; if it cannot be opened, the
		// IOException is caught and the bar keeps its current background.
		try {
			java.io.InputStream ims = getActivity().getAssets().open(
					"tpml/images/header.png");
			Drawable d = Drawable.createFromStream(ims, null);
			AppUtils.setActionBarBackground(getActivity(), d);
		} catch (IOException ex) {
			ex.toString();
		}
		return contentView;
	}
 
	@Override
	public void renderDetail(PageXmlHandler handler) {
		super.renderDetail(handler);
		Map<String, Object> actionData;
		
		// Each section below looks up its own action; when the lookup returns null, that control
		// keeps the visibility given by the layout.
		actionData = findActionItem("GetHoldByBid");
		if(actionData != null){			
			RelativeLayout holdCountLayout = (RelativeLayout) contentView.findViewById(R.id.holdCountLayout);
			holdCountLayout.setVisibility(View.VISIBLE);
			
			Map<String, Object> itemAction = (Map<String, Object>)actionData.get("itemAction");
			String text = itemAction.get("name").toString();
			
			TextView holdCountTextView = (TextView) contentView.findViewById(R.id.holdCountTextView);
			// The count is the text between the brackets, and the label is everything before "(".
			// For "Holds (4)", "(" is at 6 and ")" at 8, which gives count "4" and label "Holds ".
			// A "(" at position 0 fails the > 0 test, so no count is set.
			if(text.indexOf("(") > 0 && text.indexOf(")") > 0)
				holdCountTextView.setText(text.subSequence(text.indexOf("(") + 1, text.indexOf(")")));
			
			TextView holdCountCText = (TextView) contentView.findViewById(R.id.holdCountBg);
			// If the name has no "(", the whole name is shown.
			holdCountCText.setText(text.indexOf("(") >= 0 ? text.subSequence(0, text.indexOf("(")) : text);
			
            holdCountLayout.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					String actionName="GetHoldByBid";
					// When login is required and the session is incomplete, ensureSession opens
					// the login dialog and this click ends without opening anything.
					if(requiresLogin(BookDetailFragment.this, actionName)){	
					   if(!ensureSession(BookDetailFragment.this))return;
					}

					// The action is looked up again at click time and not captured from the render
					// pass.
					Map<String, Object> actionData = findAction(BookDetailFragment.this, actionName);
					Map<String, Object> itemAction = (Map<String, Object>)actionData.get("itemAction");
					String method = itemAction.get("method").toString();
					String module = itemAction.get("module").toString();
					String name = itemAction.get("name").toString();

					String parameter = "";
					List<Map<String,String>> params = (ArrayList)actionData.get("param");
					// Each param adds "&parameter=name:value", so module "M", method "X" and one
					// param id=5 give "M:X&parameter=id:5".
					for (int i = 0; i < params.size();i++) {		                  
						parameter =StringUtils.appendToBuilder(parameter, "&parameter=").append(params.get(i).get("name")).append(":").append( params.get(i).get("value")).toString();
					}
					String action = StringUtils.appendToBuilder(module, ":").append(method).append(parameter) .toString();
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					Bundle args = new Bundle();
					args.putString("text", name);
					args.putString("action", action);	
					args.putString("method", method);
					args.putString("module", module);
					args.putBoolean("zero", true);
					Fragment newFragment = new BaseAccountFragment();
					newFragment.setArguments(args);

					// Replacing the tab content with a back-stack entry lets Back return to this
					// detail page; the reserve and hold paths both follow this pattern.
					transaction.replace(R.id.realtabcontent, newFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_NONE);				
					transaction.addToBackStack(null);
					transaction.commit();
				}
			});
		}
		
		actionData = findActionItem("BookReservedAdd");
	
		if(actionData != null){
			Map<String, Object> itemAction = (Map<String, Object>)actionData.get("itemAction");
			String name = itemAction.get("name").toString();
			String method = itemAction.get("method").toString();
			String module = itemAction.get("module").toString();
		
			String parameter = "";
			List<Map<String,String>> params = (ArrayList)actionData.get("param");
			for (int i = 0; i < params.size();i++) {		                  
				parameter =StringUtils.appendToBuilder(parameter, "&parameter=").append(params.get(i).get("name")).append(":").append( params.get(i).get("value")).toString();
			}
			
			// The reserve request string is built once at render time and captured for the click
			// handler below.
			final String action = StringUtils.appendToBuilder(module, ":").append(method).append(parameter).toString();
			TextView detial_reserve_textview = (TextView) contentView.findViewById(R.id.detial_reserve_textview);
			detial_reserve_textview.setVisibility(View.VISIBLE);
			detial_reserve_textview.setText(name);
			detial_reserve_textview.setOnClickListener(new OnClickListener() {		
				
				
				@Override
				public void onClick(View v) {
					String actionName = "BookReservedAdd";

					if(requiresLogin(BookDetailFragment.this, actionName)){
						if(!ensureSession(BookDetailFragment.this))return;
					}

					// A non-empty message means the action is disabled: a dialog with only a
					// confirm button is shown and no request is sent.
					final String disabledMessage = getDisabledMessage(BookDetailFragment.this, actionName);
			        
					if(!disabledMessage.equals("")){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(title)
							.setMessage(disabledMessage)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						    	@Override
						    	public void onClick(DialogInterface dialog, int id) { }
							});
							builder.show();
						return;
					}

					// Each click replaces loadTask, so the lifecycle callbacks below only cancel
					// the most recent reserve request.
					loadTask = new DataSyncTask(getActivity(), session, action);				
					loadTask.listeners.add(new SyncCallback(){
						
						@Override
						public void onSuccess(){							
							// With no parsed handler or an unsuccessful sync, the callback returns
							// without any feedback.
							if(loadTask.handler == null || !loadTask.succeeded){								
								return;
							}

							String rootStatus = ((PageXmlHandler)loadTask.handler).rootStatus;			
							// A "fail" root status offers a retry whose positive button re-clicks
							// the reserve view, so the whole click path runs again, including the
							// login and disabled checks.
							if(rootStatus != null && rootStatus.equals("fail")){
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            				    builder.setTitle(R.string.valnovan_reserve_btn1)
							    .setMessage(R.string.valnovan_reserve_system_busy)
						   		.setPositiveButton(R.string.valnovan_reserve_btn1, new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
	                                    detial_reserve_textview.performClick();
								    }
							   	}).setNegativeButton(R.string.valnovan_login_cancel, null);
							   	builder.show();
							   	return;
								
							}
							
							
							// The response must hold at least one action and one tab group,
							// because only the first of each is read.
							ArrayList<ArrayList<Map<String, Object>>> tabGroups = ((PageXmlHandler)loadTask.handler).tabGroups;
						    List<Map<String, String>> actionList = ((PageXmlHandler)loadTask.handler).actionList;
						    Map<String, String> actionMap = actionList.get(0);
						    String operationHint = ((PageXmlHandler)loadTask.handler).operationHint;

						    FragmentManager fm = getActivity().getSupportFragmentManager();							    
							FragmentTransaction transaction = fm.beginTransaction();
							Bundle args = new Bundle();
							args.putString("title", actionMap.get("name").toString());
							// The submit action built here is just "submitModule:submitMethod",
							// with no parameters appended.
							args.putString("action", actionMap.get("submitModule").toString()+":"+actionMap.get("submitMethod").toString());			
							args.putString("name", actionMap.get("name").toString());						
							args.putString("operationHint", operationHint);			
	                        // The first tab group is passed whole to ReserveFragment as a
	                        // serializable argument.
	                        args.putSerializable("data", tabGroups.get(0));
	                        
							Fragment newFragment = new ReserveFragment();
							newFragment.setArguments(args);

							transaction.replace(R.id.realtabcontent, newFragment);
							transaction.setTransition(FragmentTransaction.TRANSIT_NONE);				
							transaction.addToBackStack(null);
							transaction.commit();
						}
					});
					// The request runs asynchronously; the callback above handles the result.
					loadTask.execute();
						
				}    				
			});
		}
		//分享
		actionData = findActionItem("share");
		if(actionData != null){	
			Map<String, Object> itemAction = (Map<String, Object>)actionData.get("itemAction");
			String text = itemAction.get("name").toString();
			final TextView detial_share_textview = (TextView) contentView.findViewById(R.id.detial_share_textview);
			detial_share_textview.setVisibility(View.VISIBLE);
			detial_share_textview.setText(text);
			detial_share_textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String actionName = "share";
					Map<String, Object> shareActionData = findAction(BookDetailFragment.this, actionName);

					if(shareActionData != null){
						// Only the first share parameter is used: its name becomes targetType and
						// its value targetUrl, and AppUtils.openFragment acts on them.
						Map<String, String> shareParams = (Map<String, String>)((ArrayList)shareActionData.get("param")).get(0);
						
						Bundle b = new Bundle();
					    b.putString("targetType", shareParams.get("name"));
						b.putString("targetUrl", shareParams.get("value"));
						AppUtils.openFragment(getActivity(), b); 
						
					}
					
				}   
			});
		}
		
		//我要移動和收藏/我的最愛
		actionData = findActionItem("MyCollectionQueryItems");
		if(actionData != null){		
			Map<String, Object> itemAction = (Map<String, Object>)actionData.get("itemAction");
			String text = itemAction.get("name").toString();
			TextView detial_favorite_textview = (TextView) contentView.findViewById(R.id.detial_favorite_textview);
			detial_favorite_textview.setVisibility(View.VISIBLE);
			detial_favorite_textview.setText(text);
			detial_favorite_textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String actionName="MyCollectionQueryItems";
					if(requiresLogin(BookDetailFragment.this, actionName)){
					   if(!ensureSession(BookDetailFragment.this))return;
					}

					Map<String, Object> actionData = findAction(BookDetailFragment.this, actionName);
					Map<String, Object> itemAction = (Map<String, Object>)actionData.get("itemAction");
					String method = itemAction.get("method").toString();
					String module = itemAction.get("module").toString();
					String name = itemAction.get("name").toString();

					String parameter = "";
					List<Map<String,String>> params = (ArrayList)actionData.get("param");
					for (int i = 0; i < params.size();i++) {		                  
						parameter =StringUtils.appendToBuilder(parameter, "&parameter=").append(params.get(i).get("name")).append(":").append( params.get(i).get("value")).toString();
					}
					String action = StringUtils.appendToBuilder(module, ":").append(method).append(parameter) .toString();
					// The collection action is encoded the same way as the hold action, but it is
					// passed to excuteAddMyCollection instead of opening a fragment.
					excuteAddMyCollection(name, action);
					
				}
			});
		}
	}


    /**
     * Returns true only when the session, its account and its login token are all non-null.
     * Otherwise it shows the login dialog with a RefreshCallback on the fragment and returns
     * false.
     */
    public static boolean ensureSession(BookDetailFragment f){
		if(f.session != null && f.session.account != null && f.session.getLoginToken() != null)
			return true;

    	AppUtils.showLoginDialog(f.getActivity(), new RefreshCallback(f), true, null);
		return false;
	}
    
    /**
     * A missing needLogin value counts as "false", and only the exact string "true" requires
     * login. The action must exist, because the lookup's result is dereferenced directly.
     */
    public static boolean requiresLogin(BookDetailFragment f,String actionName){
    	Map<String, Object> actionMap = f.findActionItem(actionName);
    	Map<String, Object> itemAction = (Map<String, Object>)actionMap.get("itemAction");
    	String needLogin = itemAction.get("needLogin") != null ? itemAction.get("needLogin").toString() : "false";
    		
    	return needLogin.equals("true");
    }
    
    /**
     * Returns "" unless disabled is exactly "true"; a disabled action without a disabledMessage
     * also returns "", which the caller treats as enabled.
     */
    public static String getDisabledMessage(BookDetailFragment f,String actionName){
    	String message = "";
    	Map<String, Object> actionData = f.findActionItem(actionName);
    	Map<String, Object> itemAction = (Map<String, Object>)actionData.get("itemAction");
    	
    	if(itemAction.get("disabled") == null || !itemAction.get("disabled").toString().equals("true"))
    		return message;
    	
    	if(itemAction.get("disabledMessage") != null)
    		message = itemAction.get("disabledMessage").toString();
    	
    	return message;
    }
    
    /**
     * Static access to the private lookup, with the fragment passed explicitly.
     */
    public static Map<String, Object>findAction(BookDetailFragment f, String actionName){
    	return f.findActionItem(actionName);
	}
	
    /**
     * Only the first element of itemActions is scanned. The first entry whose method matches the
     * name, ignoring case, wins, and null is returned when itemActions or the name is null or
     * nothing matches.
     */
    private Map<String, Object>findActionItem(String actionName){
		if(itemActions == null || actionName == null) return null;
		ArrayList<Map<String, Object>> itemsList = (ArrayList<Map<String, Object>>)itemActions.get(0);
	    for(int i=0; i<itemsList.size();i++){
	    	Map<String, Object> actionMap = itemsList.get(i);
	    	String method = ((Map<String, Object>)actionMap.get("itemAction")).get("method").toString();
	    	if(method.toLowerCase().equals(actionName.toLowerCase()))
	    		return actionMap;
	    }
        return null;
	}
	
    @Override
	public void onDestroy(){
		super.onDestroy();
		
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
			loadTask.cancel(true);
		}			
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
			loadTask.cancel(true);
		}				
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Any unfinished task is cancelled with interruption when the fragment stops; onDetach and
		// onDestroy repeat the same check, and the FINISHED test leaves completed tasks alone.
		if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
			loadTask.cancel(true);
		}				
	}	
   
}
