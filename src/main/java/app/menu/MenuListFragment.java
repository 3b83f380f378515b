/*
 * Shows as a list the child items of the configured menu node whose id matches the pageId
 * argument. onCreate reads the arguments and loads the config root through the shared
 * XmlConfigLoader. onCreateView walks the Node elements and, for each child, builds a title map
 * for the adapter and a Bundle of attributes in argsByIndex. MenuItemClickListener later reads
 * argsByIndex by row position, so both collections must be filled in the same order.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.XmlConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuListFragment extends Fragment {
		/**
		 * Static, so it is shared by all instances and replaced by each onCreate.
		 */
		public static Element menuXml;
		public XmlConfigLoader configLoader;
		public View rootView;
		public String pageId ;
		public NodeList menuNodes;
		public List<Map<String, Object>> menuItems;
		/**
		 * Maps each row position to that row's Bundle of arguments, which MenuItemClickListener
		 * reads.
		 */
		public Map<Integer,Object> argsByIndex;

		public MenuListFragment(){
			new Bundle();
			argsByIndex = new HashMap<Integer,Object>();
		}
		@SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Arguments must be set before the fragment is created, since the id is read from them
			// here.
			Bundle args = getArguments();
			
			pageId = args.getString(AppUtils.idKey);
			String menuType = args.getString(AppUtils.menuTypeKey);
			String targetType = args.getString(AppUtils.targetTypeKey);
			String targetId = args.getString(AppUtils.targetIdKey);
			String listTitle = args.getString(AppUtils.textKey);
			
			configLoader = XmlConfigLoader.getInstance();
			menuXml = configLoader.loadRootElement(getActivity());
			
			// getElementsByTagName matches Node elements at any depth, not just direct children of
			// the root.
			menuNodes = menuXml.getElementsByTagName("Node");
			AppUtils.checkShowLog("MenuTypeList", "onCreate");
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Clears views already in the container; the inflated view is not attached here
			// because the fragment manager adds it.
			container.removeAllViews();
			rootView = inflater.inflate(LayoutRes.segment_list, container, false);
			
			// populate listView
			menuItems = new ArrayList<Map<String, Object>>();
			for(int i=0;i<menuNodes.getLength();i++){
				if(menuNodes.item(i).getNodeType() == Node.ELEMENT_NODE){
					Element e = (Element) menuNodes.item(i);
					int index = 0;
					// Only the node with the requested id contributes rows. Its non-element
					// children are skipped, so index counts element children and equals the row's
					// position in menuItems when one node matches.
					if(e.getAttribute(AppUtils.idKey).equals(pageId)){
						NodeList childNodes = e.getChildNodes();
						for(int j=0;j<childNodes.getLength();j++){
							if(childNodes.item(j).getNodeType() == Node.ELEMENT_NODE){
								Map<String, Object> map = new HashMap<String, Object>();
								Bundle _args = new Bundle();
								Element child = (Element) childNodes.item(j);
								// DOM getAttribute returns an empty string for a missing
								// attribute, so every key below is present, possibly empty, which
								// lets MenuItemClickListener call equals on the menu and target
								// types.
								map.put("title", child.getAttribute(AppUtils.textKey));
								_args.putString(AppUtils.idKey, child.getAttribute(AppUtils.idKey));
								_args.putString(AppUtils.textKey, child.getAttribute(AppUtils.textKey));
								_args.putString(AppUtils.menuTypeKey, child.getAttribute(AppUtils.menuTypeKey));
								_args.putString(AppUtils.targetTypeKey, child.getAttribute(AppUtils.targetTypeKey));
								_args.putString(AppUtils.targetIdKey, child.getAttribute(AppUtils.targetIdKey));
								_args.putString(AppUtils.targetPathKey, child.getAttribute(AppUtils.targetPathKey));
								// The icon attribute is stored under the imageType key.
								_args.putString(AppUtils.imageType, child.getAttribute(AppUtils.iconKey));
								Node node = childNodes.item(j);
								NodeList grandnodes = node.getChildNodes();
								for(int k=0;k<grandnodes.getLength();k++){
									if(grandnodes.item(k).getNodeType() == Node.ELEMENT_NODE){
										Element gc = (Element) grandnodes.item(k);
										// Known child elements add extra values: the title
										// element's text, and the attributes of promotion and
										// template elements. Both of the latter write padKey, so
										// the one later in the document wins.
										if(gc.getNodeName().equals(AppUtils.titleKey)){
											_args.putString(AppUtils.titleKey, gc.getTextContent());// 簡介為內文
										}else if(gc.getNodeName().equals(AppUtils.promotionKey)){
											_args.putString(AppUtils.countKey, gc.getAttribute(AppUtils.countKey));
											_args.putString(AppUtils.defaultKey, gc.getAttribute(AppUtils.defaultKey));
											_args.putString(AppUtils.phoneKey, gc.getAttribute(AppUtils.phoneKey));
											_args.putString(AppUtils.padKey, gc.getAttribute(AppUtils.padKey));
										}else if(gc.getNodeName().equals(AppUtils.templateType)){
											_args.putString(AppUtils.defaultMode, gc.getAttribute(AppUtils.defaultMode));
											_args.putString(AppUtils.phoneDeviceType, gc.getAttribute(AppUtils.phoneDeviceType));
											_args.putString(AppUtils.padDeviceType, gc.getAttribute(AppUtils.padDeviceType));
											_args.putString(AppUtils.padKey, gc.getAttribute(AppUtils.padKey));
										}
									}
								}
								argsByIndex.put(index,_args);
								index++;
								menuItems.add(map);
							}
						}
					}
				}
			}
			
			ListView listView = (ListView) rootView.findViewById(IdRes.listView);
			// Each row map holds only the title; the adapter is built with template t1.
			listView.setAdapter(AppUtils.createTemplateView(this.getActivity(), "t1", menuItems, null));
			listView.setOnItemClickListener(new MenuItemClickListener(this));
			return rootView;
		}
		
}
