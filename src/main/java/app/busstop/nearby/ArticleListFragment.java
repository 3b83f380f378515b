/*
 * Loads a paged list of items as XML from a remote endpoint, caches it in app storage, parses it
 * with HomePageHandler and shows either a category list or article rows sorted by distance from
 * the device's last known location. onCreate reads the arguments bundle and the location, and
 * onCreateView inflates the layout and calls loadData. loadData runs a LoadTask: doInBackground
 * builds the URL and writes the cache file, and onPostExecute parses that file, or a bundled
 * asset, and binds the adapter on the UI thread. The touch listener and the search bar change
 * pageNumber or keyword and call loadData again. onStop cancels an unfinished task and onStart
 * restarts a cancelled one.
 */
package app.busstop.nearby;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.callback.StringCallback;
import app.common.AppUtils;
import app.ui.helpers.PermissionHelper;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.aldavio.ui.DistanceCalculator;
import app.request.SyncCallback;
import app.ui.helpers.ListItem;
import app.ui.helpers.PinnedHttpClient;
import app.ui.helpers.WaterDbHelper;
import app.list.RichCardAdapter;
import app.library.parser.HomePageHandler;

import lib.common.io.storage.StorageUtils;

import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.search.SearchBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ArticleListFragment extends Fragment {

	/**
	 * Together with nodeId this names the cache file as xmlPrefix + nodeId + ".xml", both when
	 * writing in doInBackground and when reading in onPostExecute.
	 */
	public String            		xmlPrefix;
	public String            		nodeId;
	public String 					tabName;
	/**
	 * Template priority in onPostExecute is overrideTemplate, then fallbackTemplate, then the XML
	 * "default" template, then "t1".
	 */
	public String 					fallbackTemplate;
	public String 					overrideTemplate;
	public Bundle					arguments;
	public String					filter;
	public String					filterPanel;
	
	/**
	 * Only copied into each ListItem and item map so click handlers can read it.
	 */
	public String 					updateMode;
	public String            		showCategory;
	public String					category; 
	public String					catCode;
	
	public DistanceCalculator locationHelper; 
	public Location location;
		
	/**
	 * Reset to true in onPreExecute and cleared only by an IOException while downloading or
	 * writing; when false, onPostExecute shows a storage message instead of parsing.
	 */
	public boolean dataReady=true;
	
	public HomePageHandler xmlHandler = new HomePageHandler();
	/**
	 * Article maps from the parsed XML; their order must match xmlHandler.getArticleTargets(),
	 * because the row loop pairs them by index.
	 */
	public ArrayList<Map<String, Object>> elements;
	/**
	 * Category items from the parsed XML; a non-null value selects the category list unless
	 * another flag forces article rows.
	 */
	public List<Map<String, Object>> rows;
	public String template;
	public String backgroundColor;
	public String backgroundImage;
	public String cellBackgroundColor;
	public String cellBackgroundImage;
	public View rootView;
	public ProgressBar progressBar;
	public static String baseUrl = AppUtils.kaohsiungFoodsApiUrl;
	
	/**
	 * The most recent task; onStop cancels it and onStart starts a new one if it was cancelled.
	 */
	public AsyncTask<Void, Integer, Void> loadTask;
	
	public int pageSize = 20;
	/**
	 * One-based page index. The first requested item is (pageNumber-1)*pageSize+1, so page 3 with
	 * pageSize 20 asks for items starting at 41.
	 */
	public int pageNumber = 1;
	/**
	 * Set from the XML "allItemCount"; the paging touch listener is attached only when this is
	 * true and catCode is null.
	 */
	public boolean hasTotalCount = false;
	public int totalItemCount;
	public boolean loadingPrevious;
	/**
	 * True shows the category list built from rows; false shows article rows sorted by distance.
	 */
	public boolean showList = true;
	public String keyword;
	
	/**
	 * Taken from the "COME_FROM_CAT" argument; when true, article rows are shown even if the XML
	 * has category items.
	 */
	public boolean fromCategory = false;
	
	/**
	 * An AsyncTask can run only once, so each call builds a new task; a freshly made task is
	 * PENDING, so the status check always passes and the task starts.
	 */
	public void loadData(){
		LoadTask loadTask = new LoadTask();
		this.loadTask = loadTask;
		
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
        	loadTask.execute();
        }
	}
	
	
	/** Downloads the list XML for the current page and fills the list view from it. */
	public class LoadTask extends AsyncTask<Void, Integer, Void> {
		
		/**
		 * Each listener gets onSuccess only after a parse and bind with dataReady still true.
		 */
		public ArrayList<SyncCallback> listeners = new ArrayList<SyncCallback>();
		
		 @Override
		 public void onPreExecute() {
			AppUtils.checkShowLog("onPreExecute", "onPreExecute");
			
			elements = new ArrayList<Map<String, Object>>();
			dataReady = true;
			progressBar = (ProgressBar) rootView.findViewById(IdRes.progress_bar);
			progressBar.setVisibility(View.VISIBLE);
		    super.onPreExecute();
		}
		
	    @Override
	    public Void doInBackground(Void...params ) {
	    	AppUtils.checkShowLog("asyncTaskUpdateProgress", "doInBackground");			
	        if (!isCancelled()) {

	        	/********* update xml start *****************/
	        	
	        	if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.isExternalStorageMounted())	{						
	        		
	        		AppUtils.checkShowLog("TargetTypeLp", updateMode);	            	
	        		
	            	String url_path = "";
	    		    	        		    		
		    		// showCategory "true" adds showXCat=Y; category and keyword then add their own
		    		// parameters only when non-empty.
		    		if ((showCategory != null) && (showCategory.equals("true"))){
		    			url_path = baseUrl + nodeId + "&showXCat=Y";
		    		}else{
		    			url_path = baseUrl + nodeId;
		    		}
		    		
		    		if ((category != null) && (category.length()>0)){
		    			url_path = url_path + "&xCat=" + category;
		    		}
		    		
		    		// The one-argument URLEncoder.encode uses the platform default charset.
		    		if ((keyword != null) && (keyword.length()>0)){
		    			url_path = url_path + "&curKeyword=" + URLEncoder.encode(keyword);
		    		}
		    		int currentNumber = pageNumber;
		    		// Example: pageNumber 2 and pageSize 20 append
		    		// "&fromItemIndex=21&pageSize=20".
		    		url_path = url_path + "&fromItemIndex=" + ((pageNumber-1)*pageSize+1) + "&pageSize=" + pageSize;
		    		
	            	AppUtils.checkShowLog("asyncTaskUpdateProgress", "url_path="+url_path);
	            	
					try {
						byte[] data = downloadBytes(url_path);		
						String path = StorageUtils.getStoragePath(getActivity())+xmlPrefix+nodeId+".xml";
						AppUtils.checkShowLog("path", path);
						File file = new File(path);
						// The old cache file is deleted first, so after a successful write the
						// file holds only the newest page.
						if(file.exists()){
							file.delete();
						}
						file = new File(path);
						
						FileOutputStream outStream = new FileOutputStream(file);
						outStream.write(data);
						outStream.close();	
						
					} catch (FileNotFoundException e) {						
					} catch (IOException e){
						// Only IOException clears dataReady. FileNotFoundException is caught
						// first, and other exceptions are caught later, so in those cases the old
						// cache or the asset is still parsed.
						dataReady = false;
						e.toString();
					} catch (Exception e) {
					}
	        	}
	        	/***********update xml end*******************/
	        	
	        	 try {Thread.sleep(100);} catch (InterruptedException e) {AppUtils.checkShowLog("!!!!!!!!!!!", e.getMessage());}
	        }

	        return null;
	    }

	    
	    @Override
	    public void onProgressUpdate(Integer... progress) {
	        
	        if (!isCancelled()) {
	            super.onProgressUpdate(progress);
	        }
	    }

	    @Override
	    public void onPostExecute(Void result) {
	    	// Runs on the UI thread; nothing happens if onStop cancelled the task.
	    	if (!isCancelled()) {
			    AppUtils.checkShowLog("onPostExecute", xmlPrefix+nodeId+".xml");
			    
			    if(dataReady){
				    try {
	            		String fileName = xmlPrefix+nodeId+".xml";
						String sdcardXMLPath = StorageUtils.getStoragePath(getActivity())+fileName;	
										
						InputStream is;
						File f = new File(sdcardXMLPath);
						
						AppUtils.checkShowLog("sdcardXMLPath", sdcardXMLPath);
						
						// A missing or empty cache file falls back to the asset with the same file
						// name under AppUtils.assetsFolder.
						if(f.isFile() && f.length() > 0) {
							is = new FileInputStream(sdcardXMLPath);
						}else{
							is = getActivity().getAssets().open(AppUtils.assetsFolder+"/"+fileName);
						}
						
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parser;					    
						parser = factory.newSAXParser();
						InputSource source = new InputSource(is);
						source.setEncoding("UTF-8");				    
						// A fresh handler for each parse keeps results from an earlier page out of
						// this one.
						xmlHandler = new HomePageHandler();
						parser.parse(source, xmlHandler);
					    	
					    // The XML unit name replaces the tab title only when it is non-empty.
					    if (xmlHandler.getUnitName()!=null && xmlHandler.getUnitName().length()>0 ){
					    	tabName = xmlHandler.getUnitName();
					    }
					    
					    if (xmlHandler.getTemplate().get("default")!=null){
	        				template = xmlHandler.getTemplate().get("default").toString();
	        			}
					    
	        			if (xmlHandler.getBackground().get("color")!=null){
	        				backgroundColor = xmlHandler.getBackground().get("color").toString();
	        			}
	        			
	        			if (xmlHandler.getBackground().get("image")!=null){
	        				backgroundImage = xmlHandler.getBackground().get("image").toString();
	        			}
	        			
	        			if (xmlHandler.getBackground().get("cellColor")!=null){
	        				cellBackgroundColor = xmlHandler.getBackground().get("cellColor").toString();
	        			}
	        			
	        			if (xmlHandler.getBackground().get("cellImage")!=null){
	        				cellBackgroundImage = xmlHandler.getBackground().get("cellImage").toString();
	        			}
	        			
	        		} catch (Exception e){
	        			e.getMessage();
	        			e.getMessage();
	        		}
	        		
	        		// Example: override null, fallback "t3" and XML default "t2" give "t3"; with
	        		// both arguments null the XML value stays.
	        		if (overrideTemplate != null) {
	    		    	template = overrideTemplate;
	        		} else if (fallbackTemplate != null){
	        			template = fallbackTemplate;
	        		}
	        		
	        		if (template == null || template.length() == 0){
	        			template = "t1";
	        		}
	        		
	        		elements = xmlHandler.getArticles();
	        			        		
	        		// The count must be a decimal integer; Integer.parseInt throws
	        		// NumberFormatException out of onPostExecute otherwise.
	        		if (xmlHandler.getPartialLoadInfo().get("allItemCount")!=null){
	        			hasTotalCount = true;
	        			totalItemCount = Integer.parseInt(xmlHandler.getPartialLoadInfo().get("allItemCount"));
	        		} else {
	        			hasTotalCount = false;
	        		}
	        		
	        		AppUtils.checkShowLog("asyncTaskUpdateProgress", "onPostExecute");
	        		
	        		if (elements.size()>=0){
	        			
	        			// Category items choose the category list, but fromCategory, filter
	        			// "nearest" and filterPanel "zipcode" each force article rows.
	        			rows = xmlHandler.getCatItems();
	        			
	        			if (rows != null){
	        				showList = true;
	        			} else {
	        				showList = false;
	        			}
        				
        				if (fromCategory){
        					showList=false;
        				}
        				
        				if (filter != null && filter.equalsIgnoreCase("nearest")){
        					showList = false;
        				}
        				
        				if (filterPanel != null && filterPanel.equalsIgnoreCase("zipcode")){
        					showList = false;
        				}
        				
	        			// For "nearest" the article rows are always shown, never the category view.
	        			if ((filter != null) && (filter.equalsIgnoreCase("nearest")) && showList){
	        				//do nothing
	        			} else {
	        				ListView listView = (ListView) rootView.findViewById(IdRes.listView);			        			
				    		int elementsSize = elements.size();

				    		if ((cellBackgroundImage != null) && (cellBackgroundImage.length()>0)){
				    			
				    		}
				    		
				    		// A background image takes precedence over a background colour and is
				    		// tiled in both directions. Color.parseColor accepts forms such as
				    		// "#RRGGBB" and throws IllegalArgumentException on other text.
				    		if ((backgroundImage != null) && (backgroundImage.length() > 0)){
				    			try {   
				    				AppUtils.checkShowLog("background_image", backgroundImage);
				    				BitmapDrawable bg = (BitmapDrawable)AppUtils.loadDrawable(getActivity(), backgroundImage);
					            	bg.setTileModeX( Shader.TileMode.REPEAT );
					            	bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					            	bg.setDither(true);
					            	listView.setBackgroundDrawable(bg);
					            	
				    			} catch (NullPointerException e){
				    				AppUtils.checkShowLog("listView.setBackgroundDrawable", "NullPointerException");
				    			}
				    		} else if ((backgroundColor != null) && (backgroundColor.length() > 0)){
				    			listView.setBackgroundColor(Color.parseColor(backgroundColor));
				    		}
				    		
		        		    // The category list binds xmlHandler's category items, and
		        		    // ListItemClickListener handles taps.
		        		    if (showList){
		        		    	// Reads the XML "default" template, else the resolved template.
		        		    	Object catTemplate = xmlHandler.getTemplate().get("default");
		        		    	listView.setAdapter(AppUtils.createTemplateView(getActivity(), catTemplate != null ? catTemplate.toString() : template, xmlHandler.getCatItems(), adapterExtras));
		    					listView.setOnItemClickListener(new ListItemClickListener(ArticleListFragment.this));
		        		    } else {
					    		if (elements != null ) {
					    		        					    			
					    			ArrayList<ListItem> items = new ArrayList<ListItem>();
					    			
						    		// ii advances for every element, skipped or not, so it stays
						    		// the index of the current element in getArticleTargets.
						    		int ii = 0;
						    		Map <String, String> feedTarget;
						    		
					    			for (Map<String, Object> item : elements) {

					    				// An element is skipped only when catCode is set and the
					    				// element has a different CatCode; elements with no
					    				// CatCode are always kept. Example: catCode "A" and
					    				// CatCodes [B, A] skip the first and pair the second with
					    				// target 1.
					    				if ((catCode != null) && (item.get("CatCode")!=null) && (!item.get("CatCode").equals(catCode))){
					    					ii++;
					    				} else {
					    					feedTarget = xmlHandler.getArticleTargets().get(ii);
							    				
							    			String latString = feedTarget.get("latitude");
							    			String lngString = feedTarget.get("longitude");
							    							    				
							    			String targetType = feedTarget.get("targetType");
							    			
							    			double lat = 0;
							    			double lng = 0;
							    				
							    			// Coordinates are parsed only for targetType "map".
							    			// Empty strings give 0, and a parse error keeps 0 for
							    			// the value that failed; other types stay at 0,0.
							    			if ((targetType != null) && (targetType.equalsIgnoreCase("map"))){
							    				try{
							    					lat = latString.equalsIgnoreCase("") ? 0 : Double.parseDouble(latString);
								    				lng = lngString.equalsIgnoreCase("") ? 0 : Double.parseDouble(lngString);
								    			} catch (Exception e){
								    					
								    			}
							    			}
								    			
								    		String targetId = feedTarget.get("targetId");
								    		String targetUrl = feedTarget.get("targetUrl");
								    		String targetPath = feedTarget.get("targetPath");
								    		String targetFeed = feedTarget.get("targetFeed");
								    		String getCategory = feedTarget.get("getLPCategory");
								    			
						    				items.add(new ListItem(
						    				    		nodeId,
						    						    (String)item.get("CatCode"),
						    						    (String)item.get("title"),
						    						    (String)item.get("subtitle"), 
						    				    	    targetType, 
						    				    	    lat, 
						    				    	    lng,
						    				    	    targetId, 
						    				    	    updateMode, 
						    				    	    targetUrl, 
						    				    	    targetPath, 
						    				    	    targetFeed, 
						    				    	    getCategory
						    				    	    ));
						    				ii++;
					    				}
					    					
					    			}
					    			
					    			// Flattens the ListItems into maps under the keys the template
					    			// adapter reads; latitude and longitude are stored as Double
					    			// objects.
					    			ArrayList<Map<String, Object>> itemMaps = new ArrayList<Map<String, Object>>();
					    			for (ListItem listEntry : items) {
						    	    	Map<String, Object> hashMap = new HashMap<String, Object>();
						    	    	hashMap.put("title", listEntry.title);
						    	    	hashMap.put("subtitle", listEntry.subtitle);
						    	 		hashMap.put("catCode", listEntry.catCode);
						    			hashMap.put("targetType", listEntry.targetType);
						    	 		hashMap.put("updateMode", listEntry.updateMode);
						    	 		hashMap.put("targetId", listEntry.targetId);
						    	 		hashMap.put("longitude", listEntry.lng);
						    	 		hashMap.put("latitude", listEntry.lat);
						    	 		hashMap.put("targetPath", listEntry.targetPath);
						    	 		hashMap.put("targetUrl", listEntry.targetUrl);	  
						    	 		hashMap.put("targetFeed", listEntry.targetFeed);
						    	 		hashMap.put("getCategory", listEntry.getCategory);
						    			itemMaps.add(hashMap);
					    			}
							    		
							    	BaseAdapter adapter = AppUtils.createTemplateView(getActivity(), template, itemMaps, adapterExtras);
							    	// With no rows only a toast appears, and the list keeps
							    	// whatever adapter it had.
							    	if (adapter.getCount() == 0){	
							    		Toast.makeText(getActivity(), "本頁目前無資料", Toast.LENGTH_SHORT).show();	            
							    	}else{
							    		if(adapter instanceof RichCardAdapter)
							    			((RichCardAdapter)adapter).fieldStyles = xmlHandler.getFields();
							    				
							    		// The sorted rows are always shown with the "food"
							    		// template, and the field keeps this value afterwards.
							    		template = "food";
							    				
							    		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
							    		ArrayList<Map<String, Object>> newListItem = new ArrayList<Map<String, Object>>();
							    			
							    		for (int i=0; i< itemMaps.size(); i++){
							    					
							    			Map<String, Object> hashMap = new HashMap<String, Object>();
							    					
							    			// The Double values stored above are turned back into
							    			// text and parsed again, giving the same numbers.
							    			String latString = itemMaps.get(i).get("latitude").toString();
						    				String lngString = itemMaps.get(i).get("longitude").toString();
						    				double dbLat = Double.parseDouble(latString);
						    				double dbLng = Double.parseDouble(lngString);						    				    	
						    				// Distance is measured in kilometres from the location
						    				// set in onCreate and stored as a string so
						    				// DistanceComparator2 can sort by it.
						    				double distance = locationHelper.distanceKm(dbLat, dbLng);
		
			    					    	// The distance is written into the maps held by
			    					    	// itemMaps, and those same maps go into newListItem.
			    					    	itemMaps.get(i).put("distance", Double.toString(distance));
							    					
							    			newListItem.add(itemMaps.get(i));
							    		}
							    				
							    		// Sorts by the "distance" string through
							    		// DistanceComparator2.
							    		Collections.sort(newListItem, new DistanceComparator2(ArticleListFragment.this));
							    				
							    		// A new adapter is built over the sorted maps; the adapter
							    		// made earlier served only the empty check.
							    		listView.setAdapter(AppUtils.createTemplateView(getActivity(), template, newListItem, adapterExtras));
							    		// Paging by swipe needs the server's total count, and it
							    		// stays off while rows are filtered by catCode.
							    		if (hasTotalCount && catCode == null ){
							    			listView.setOnTouchListener(scrollListener);
							    		}
							    		// items keeps download order while newListItem is sorted
							    		// by distance, so a list position matches newListItem, not
							    		// items.
							    		listView.setOnItemClickListener(new TargetItemClickListener(ArticleListFragment.this, listView, items, newListItem));	
							    		// Restores the shared static scroll position kept in
							    		// AppUtils.
							    		listView.setSelection(AppUtils.savedListPosition);
							    	}
					    		        
					    		}else{
					    			Toast.makeText(getActivity(), "此頁暫時無資料", Toast.LENGTH_SHORT).show();
					    		}
		        		    }
	        			} 
	        		} else {
	        			if (updateMode!= null && updateMode.equals("updatable")){
	            			
	            			if (!AppUtils.isNetworkAvailable(getActivity())){
	            				AppUtils.showMessage(getActivity(), getString(StringResources.common_networkDisconnectkMsg));
	        				}
	            		}
	        			
	        		}
	        		// The search bar appears only when the XML search setting is exactly "true";
	        		// its hint comes from the same setting.
	        		if (xmlHandler.getSearch().get("enabled")!=null && xmlHandler.getSearch().get("enabled").equals("true")){ 
	        			((LinearLayout)rootView.findViewById(IdRes.searchLayout)).setVisibility(View.VISIBLE);
	        			SearchBar searchBar = (SearchBar)rootView.findViewById(IdRes.cabinetSearchBar);
	        			searchBar.initViews();
	        			searchBar.setHint(xmlHandler.getSearch().get("hint"));
	        			searchBar.setSearchStrategy(new KeywordListener(this));
	        		}
	        		progressBar.setVisibility(View.GONE);
				    
	        		// The title is updated here and again below, so the tab shows an XML unit name
	        		// once it is read.
	        		MainTabActivity.updateTitle(tabName);	    		
				    
				    for (SyncCallback listener : listeners) {
				    	listener.onSuccess();
				    }
			    } else {
			    	// Reached only after an IOException during the download or write.
			    	AppUtils.showMessage(getActivity(), getString(StringResources.sdcard_no_space));
			    }
			    MainTabActivity.updateTitle(tabName);
			    super.onPostExecute(result);
	    	}
	    }
	    
	    @Override
	    public void onCancelled() {
	    	
	    	AppUtils.checkShowLog("asyncTaskUpdateProgress", "onCancelled");
	    	
	    	super.onCancelled();
	    }
	}
	
	public Bundle adapterExtras = new Bundle();
    /**
     * A swipe counts when the finger lifts more than 200 px from where it went down. Returning
     * false lets the ListView still scroll.
     */
    public View.OnTouchListener scrollListener = new View.OnTouchListener() {
    	/** Y position of the last touch-down event. */
    	public float touchStartY = 0;
    	
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		ListView listView = (ListView) v;
    		// A swipe up at the end of the list loads the next page, a swipe down at the top loads the previous one
    		if (event.getAction() == MotionEvent.ACTION_UP && event.getY()<touchStartY-200) {
    			// Only when the last item is visible. Example: page 2 with 20 items shown gives
    			// 40; with totalItemCount 55, page 3 is loaded.
    			if (listView.getAdapter().getCount() == listView.getLastVisiblePosition()+1) {
    				int currentShowedItemCount = (pageNumber-1)*pageSize + listView.getAdapter().getCount();
    	    		if (totalItemCount > currentShowedItemCount){
    	    			AppUtils.checkShowLog("de", "load next partial data");
    					pageNumber++;
        				loadingPrevious = false;
    		    		loadData();
    	    		} else if (totalItemCount == currentShowedItemCount) {
    	    			AppUtils.checkShowLog("de", "no next partial data");
    	    		}
    			}
    		}else if(event.getAction() == MotionEvent.ACTION_UP && event.getY()-200>touchStartY) {
    			AppUtils.checkShowLog("de", "listView.getFirstVisiblePosition()="+listView.getFirstVisiblePosition());
    			// Goes back only from the top of the list and never below page 1.
    			if (listView.getFirstVisiblePosition() == 0 && pageNumber > 1){
    				AppUtils.checkShowLog("de", "need to load pre partial data");
    				pageNumber--;
    				loadingPrevious = true;
    				loadData();
    	    	}
    		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			// Records where the gesture started so ACTION_UP can measure the swipe distance.
    			touchStartY = event.getY();
    		}
    		return false;
    	}
    };


	/** Reloads the list with the keyword entered in the search bar. */
	public class KeywordListener implements StringCallback{
		/**
		 * Kept but not read; onResult works on the outer fragment's fields.
		 */
		public final LoadTask lt;
		@Override
		public void onResult(String result) {
			// pageNumber is left as it is, so the new keyword is requested at the current page
			// number.
			keyword = result;
			loadData();
		}
		
		public KeywordListener(LoadTask loadTask){
			lt = loadTask;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.checkShowLog("TargetTypeLp", "onCreate");
		
		final Bundle bundle = getArguments();
		arguments = bundle;
		
		String id = bundle.getString(AppUtils.idKey);
		String menuType = bundle.getString(AppUtils.menuTypeKey);
		xmlPrefix = bundle.getString(AppUtils.targetTypeKey);
		nodeId = bundle.getString(AppUtils.targetIdKey);
		tabName = bundle.getString(AppUtils.textKey);
		if (tabName == null){
			tabName = bundle.getString(AppUtils.textKey);
		}
		filter = bundle.getString("filter");
		filterPanel = bundle.getString("filterPanel");
		String count = bundle.getString(AppUtils.countKey);
		String sourceDefault = bundle.getString(AppUtils.defaultKey);
		String sourcePhone = bundle.getString(AppUtils.phoneKey);
		String sourcePad = bundle.getString(AppUtils.padKey);
		fallbackTemplate = bundle.getString(AppUtils.defaultMode);
		overrideTemplate = bundle.getString(AppUtils.phoneDeviceType);
		String overridePad = bundle.getString(AppUtils.padDeviceType);
		updateMode = bundle.getString(AppUtils.updateModeKey);
		showCategory = bundle.getString(AppUtils.getLpCategoryKey);
		category = bundle.getString(AppUtils.targetCategoryKey);
		// The calculator is created before any fix is known; setLocation runs only when a last
		// known fix is found.
		locationHelper = new DistanceCalculator(getActivity());
		
		LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS last fix is preferred, with the network provider as fallback; with neither, the user
        // is asked to enable location. Refused the location permission, neither is read.
        boolean permitted = new PermissionHelper(getActivity(), this).hasPermissions(AppUtils.locationPermissionList);
        // Without the location permission neither provider is queried, so location stays null and
        // the toast asks for location to be turned on.
        location = permitted ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if(location != null){
        	locationHelper.setLocation(location);
        	
        } else {
        	location = permitted ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
        	if (location != null){
        		locationHelper.setLocation(location);
        	} else {
        		Toast.makeText(getActivity(), "請開啟定位服務", Toast.LENGTH_LONG).show();
        	}
        }
		
        // CAT_CODE limits article rows to a single category and disables swipe paging.
        if (bundle.containsKey("CAT_CODE")){
        	catCode = bundle.getString("CAT_CODE");
        }
        
		elements = (ArrayList<Map<String, Object>>)bundle.getSerializable("DocumentElement");
		if (bundle.containsKey("COME_FROM_CAT")){
			fromCategory = bundle.getBoolean("COME_FROM_CAT");
		}
		
		// TEMPLATE is only the starting value; onPostExecute resolves the template again after
		// parsing.
		template = bundle.getString("TEMPLATE");
		cellBackgroundColor = bundle.getString("BACKGROUND_CELL_COLOR");
		cellBackgroundImage = bundle.getString("BACKGROUND_CELL_IMAGE");
		
		WaterDbHelper helper = (new WaterDbHelper(getActivity()));
		String currentNodeId = nodeId;
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.query("lp_article", new String[]{"nodeId"}, "nodeId=?",new String[]{currentNodeId},null,null, null);
		cursor.moveToFirst();
		
		// The zipcode panel enables the options menu and forces article rows.
		if (filterPanel != null && filterPanel.equalsIgnoreCase("zipcode")) {
			setHasOptionsMenu(true);
			showList = false;
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {	
		// Clears the container before inflating, so container must not be null.
		container.removeAllViews();
		AppUtils.checkShowLog("TargetTypeLp", "onCreateView");
		
		rootView = inflater.inflate(LayoutRes.list, container, false);
		
		// "nearest" clears catCode, so every element is kept and swipe paging can be attached.
		if (filter != null && filter.equalsIgnoreCase("nearest")) {
			catCode = null;
			showList = false; 
		}
		
		// Called after rootView is set, because onPreExecute looks up the progress bar in it.
		loadData();
		
		if (tabName!=null && tabName.length()>0){
			MainTabActivity.updateTitle(tabName);		
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {	
		AppUtils.checkShowLog("FoodsList", "onDestroy");
		super.onDestroy();	
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts only a task that onStop cancelled; a finished task is not reloaded.
		if (loadTask != null && loadTask.isCancelled()) {
			loadData();
		}
	}

	@Override
	public void onStop() {
		// cancel(true) also interrupts doInBackground, and the cancelled task skips onPostExecute.
		if (loadTask != null && loadTask.getStatus()!=AsyncTask.Status.FINISHED) {
			AppUtils.checkShowLog("FoodsList", "onPause:"+loadTask.cancel(true));
		}
		AppUtils.checkShowLog("FoodsList", "onPause");
		super.onStop();
	}
	
	/**
	 * Sends the URL through PinnedHttpClient and reads the whole response into memory in 1024-byte
	 * chunks until read returns -1.
	 */
	public byte[] downloadBytes(String postRequest) throws Exception{
		ByteArrayOutputStream is = new ByteArrayOutputStream();
		byte[] data = null;
		PinnedHttpClient client = new PinnedHttpClient();
		InputStream input = client.sendRequest(getActivity(), postRequest);
		
		int bytesRead = 0;
        byte[] buffer = new byte[1024];
        
        while ((bytesRead = input.read(buffer)) != -1){
        	is.write(buffer, 0, bytesRead);
        }
        data = is.toByteArray();
        
        return data;
	}

}
