/*
 * Shows a menu as an always-expanded two-level list. onCreate reads the menu id and title from the
 * arguments. onCreateView reloads the XML menu and finds the Node whose id attribute equals the
 * menu id. Each element child becomes a group labelled by its text attribute, and each of that
 * group's element children becomes a row. The groups and rows go to MenuExpandableAdapter, every
 * group is expanded, ListExpandKeeper re-expands any that collapse, and child taps go to
 * NoOpChildClickListener.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.XmlConfigLoader;

import jaltetix.phone.gip.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuGroupFragment
extends Fragment
{
  /**
   * Static, shared by all instances and replaced on each onCreateView.
   */
  public static Element menuDocument;
  public List<List<Map<String, String>>> children = new ArrayList();
  public List<Map<String, String>> groups = new ArrayList();
  public View rootView = null;
  public String title;
  public String menuId;
  public XmlConfigLoader menuLoader;
  public NodeList nodes;

  public MenuGroupFragment()
  {
    new Bundle();
    new HashMap();
  }


  /**
   * Requires non-null arguments; only the id and title are kept.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    AppUtils.checkShowLog("MenuTypeGroup", "onCreate");
    Bundle args = getArguments();
    this.menuId = args.getString(AppUtils.idKey);
    args.getString(AppUtils.menuTypeKey);
    args.getString(AppUtils.targetTypeKey);
    args.getString(AppUtils.targetIdKey);
    this.title = args.getString(AppUtils.textKey);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Unlike ItemFragment, this does not handle a null container.
    container.removeAllViews();
    this.rootView = inflater.inflate(LayoutRes.expandlist, container, false);
    this.menuLoader = XmlConfigLoader.getInstance();
    menuDocument = this.menuLoader.loadRootElement(getActivity());
    this.nodes = menuDocument.getElementsByTagName("Node");
    // Cleared because the fragment's lists outlive its view; rebuilding the view, for example on
    // return from the back stack, would otherwise add every group again.
    this.groups.clear();
    this.children.clear();
    for (int i = 0; i < this.nodes.getLength(); i++)
      if (this.nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        Element e = (Element)this.nodes.item(i);
        if (e.getAttribute(AppUtils.idKey).equals(this.menuId))
        {
          NodeList gNodes = e.getChildNodes();
          for (int j = 0; j < gNodes.getLength(); j++)
          {
            Node gNode = gNodes.item(j);
            if (gNode.getNodeType() == Node.ELEMENT_NODE)
            {
              Element group = (Element)gNode;
              Map groupItem = new HashMap();
              groupItem.put("group", group.getAttribute(AppUtils.textKey));
              this.groups.add(groupItem);
              NodeList cNodes = group.getChildNodes();
              // Added even when empty, so children stays index-aligned with groups.
              List child = new ArrayList();
              for (int k = 0; k < cNodes.getLength(); k++)
              {
                Node cNode = cNodes.item(k);
                if (cNode.getNodeType() == Node.ELEMENT_NODE)
                {
                  Element c = (Element)cNode;
                  Map childItem = new HashMap();
                  childItem.put("child", c.getAttribute(AppUtils.textKey));

                  child.add(childItem);
                }
              }
              this.children.add(child);
            }
          }
        }
      }
    ExpandableListView lv = (ExpandableListView)this.rootView.findViewById(IdRes.mExpandableListView);

    MenuExpandableAdapter ila = new MenuExpandableAdapter(getActivity(), this.groups, this.children);
    lv.setAdapter(ila);
    // Removes the default expand arrow; groups cannot stay collapsed anyway.
    lv.setGroupIndicator(null);

    // Expands every group up front; with ListExpandKeeper, any collapse is undone at once.
    int count = ila.getGroupCount();
    for (int i = 0; i < count; i++) {
      lv.expandGroup(i);
    }
    lv.setOnGroupCollapseListener(new ListExpandKeeper(this, lv));

    lv.setOnChildClickListener(new NoOpChildClickListener(this));
    MainTabActivity.updateTitle(this.title);
    return this.rootView;
  }
}
