/*
 * Shows one menu level from the XML menu configuration as a tappable list. onCreate reads the menu
 * id, title and optional background name from the arguments and collects the document's Node
 * elements. onCreateView finds the Node whose id attribute equals the menu id and turns each
 * element child into a display map in items and a navigation Bundle in bundles, then calls
 * setListView. A tap opens the fragment its Bundle describes. The AccountManager entry instead
 * opens the login screen when no one is logged in, and otherwise logs out through AccountLoadTask.
 * Subclasses override setListView, and sometimes onCreateView, to change the adapter and tap
 * handling.
 */
package app.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.messaging.FirebaseMessaging;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.common.XmlConfigLoader;
import app.valnovan.list.LoginFragment;
import app.request.SyncCallback;

import jaltetix.phone.gip.MainTabActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItemFragment
extends BaseFragment
{
  /**
   * Static, so every instance shares one root; each onCreate replaces it with the freshly loaded
   * element.
   */
  public static Element menuDocument;
  /**
   * Navigation Bundles keyed by list position, filled in the same loop and order as items so that
   * key n belongs to items entry n; the click listener looks rows up here.
   */
  public Map<Integer, Object> bundles;
  /**
   * Set by setListView; AccountLoadTask refreshes it before and after logout.
   */
  public BaseAdapter adapter;
  public UserSession userSession;
  public View rootView;
  public String title;
  public String menuId;

  /**
   * Background resource name from the arguments; null or empty keeps the layout's default and is
   * not passed on to child entries.
   */
  public String backgroundName;
  public XmlConfigLoader menuLoader;

  /**
   * Every Node element in the document, at any depth, in document order.
   */
  public NodeList nodes;
  /**
   * Row data for the adapter, rebuilt from scratch on each onCreateView.
   */
  public List<Map<String, Object>> items;

  /**
   * Shown in AccountLoadTask.onPreExecute and dismissed in its onPostExecute.
   */
  public ProgressDialog progressDialog;

  /** Logs the current account out in the background while a progress dialog is shown. */
  public class AccountLoadTask
  extends AsyncTask<Void, Integer, Void>
  {
    /**
     * Each callback's onSuccess runs on the main thread after logout, in list order, before the
     * list refresh and the back-stack pop.
     */
    public List<SyncCallback> callbacks = new ArrayList();


    /**
     * Runs off the main thread: it logs out the session if one exists, then pauses 300 ms, so the
     * dialog stays up at least that long; it does nothing once keepLoading is false.
     */
    public Void doInBackground(Void... voids)
    {
      // After any task of this fragment is cancelled, this flag stays false, so later tasks from
      // the same fragment skip the logout.
      if (ItemFragment.this.keepLoading)
      {
        if (ItemFragment.this.userSession != null) {
          ItemFragment.this.userSession.logout();
        }
        try
        {
          Thread.sleep(300L);
        }
        catch (InterruptedException e)
        {
          // An interrupted sleep is only logged; the task still completes normally.
          AppUtils.checkShowLog("!!!!!!!!!!!", e.getMessage());
        }
      }
      return null;
    }

    public void onCancelled()
    {
      // Clearing the flag stops a task that has not yet reached its check from logging out.
      ItemFragment.this.keepLoading = false;
      AppUtils.checkShowLog("onCancelled", "onCancelled");
      super.onCancelled();
    }

    /**
     * Main thread, after a run that was not cancelled: closes the dialog, runs the callbacks,
     * redraws the rows, updates the tab badge and leaves this screen by one back-stack step.
     */
    public void onPostExecute(Void result)
    {
      ItemFragment.this.progressDialog.dismiss();
      for (SyncCallback callback : this.callbacks) {
        callback.onSuccess();
      }
      ItemFragment.this.adapter.notifyDataSetChanged();
      // The badge follows the singleton's loginStatus as it stands after logout.
      MainTabActivity.setBadgeCount(UserSession.getInstance().loginStatus, false);
      // Pops one level only when the back stack has an entry; at the root screen the menu stays
      // shown.
      if (ItemFragment.this.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
        ItemFragment.this.getActivity().getSupportFragmentManager().popBackStack();
      }
      super.onPostExecute(result);
    }

    /**
     * Main thread, before doInBackground: shows the blocking dialog and drops the push-topic
     * subscription for the current account before logout runs.
     */
    public void onPreExecute()
    {
      ItemFragment.this.progressDialog = ProgressDialog.show(ItemFragment.this.getActivity(), "登出中", "請稍後...");
      if ((AppUtils.fcmEnabled) && (UserSession.getInstance() != null) && (!TextUtils.isEmpty(UserSession.getInstance().accountId))) {
        // The topic is the channel string followed by the account id, lowercased; for account id
        // AB12 it ends in ab12.
        String subject = ItemFragment.this.getString(StringResources.specified_channel) + UserSession.getInstance().accountId;
        FirebaseMessaging.getInstance().unsubscribeFromTopic(subject.toLowerCase());
      }
      ItemFragment.this.adapter.notifyDataSetChanged();
      super.onPreExecute();
    }

    public void onProgressUpdate(Integer... values)
    {
      if (!isCancelled()) {
        super.onProgressUpdate(values);
      }
    }
  }

  public boolean keepLoading = true;
  /**
   * The hosting activity, captured in onCreate and used to load the background drawable.
   */
  public Context context;

  /**
   * bundles exists from construction, so setListView can wrap it even in subclasses whose
   * onCreateView never fills it.
   */
  public ItemFragment()
  {
    new Bundle();
    this.bundles = new HashMap();
  }

  /**
   * Needs rootView, and for this class items, to be set first. The adapter comes from the t1
   * template and gets the bundles map inside a Bundle under bundleItem; taps are resolved through
   * bundles by position.
   */
  public void setListView() {
    ListView lv = (ListView)this.rootView.findViewById(IdRes.listView);

    AppUtils.checkShowLog("MenuTypeList", "setListView listItemsData=" + this.items.toString());

    Bundle b = new Bundle();
    // The cast holds because bundles is a HashMap, which is Serializable.
    b.putSerializable("bundleItem", (Serializable)this.bundles);
    this.adapter = AppUtils.createTemplateView(getActivity(), "t1", this.items, b);

    lv.setAdapter(this.adapter);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // This is the stored Bundle itself, so changes made here persist for later taps.
        Bundle b = (Bundle)ItemFragment.this.bundles.get(Integer.valueOf(position));
        b.getString(AppUtils.themeBackgroundKey);
        String text = b.getString(AppUtils.textKey);
        b.putString(AppUtils.textKey, text);

        // Only the AccountManager module gets special handling; any other module, or none, falls
        // through to openFragment.
        if ((b.getString("module") != null) && (b.getString("module").equals("AccountManager"))) {
          ItemFragment.this.userSession = UserSession.getInstance();
          // Counted as logged out when there is no session, no account id or no login data.
          if ((ItemFragment.this.userSession == null) || (ItemFragment.this.userSession.accountId == null) || (ItemFragment.this.userSession.getLoginData() == null)) {
            // Hides the tab bar and swaps LoginFragment into the tab content area on the back
            // stack, so Back returns to this menu.
            MainTabActivity.setTabBarVisible(false);
            FragmentTransaction ft = ItemFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
            LoginFragment lf = new LoginFragment();
            lf.callback = new LoginFragment.LoginCallback() {};
            ft.replace(IdRes.realtabcontent, lf);
            ft.addToBackStack(null);
            ft.commit();
          } else {
            // A logged-in user tapping this entry is logged out.
            new AccountLoadTask().execute(new Void[0]);
          }

        }
        else
        {
          b.getString(AppUtils.themeBackgroundKey, "(null)");
          // Opens the screen that the entry's Bundle describes.
          AppUtils.openFragment(ItemFragment.this.getActivity(), b);
        }
      }
    });
  }

  /**
   * Requires non-null arguments. It reloads the menu root and caches its Node list before any view
   * exists, so onCreateView can build rows from nodes.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    this.context = getActivity();
    this.menuId = args.getString(AppUtils.idKey);
    args.getString(AppUtils.menuTypeKey);
    args.getString(AppUtils.targetTypeKey);
    args.getString(AppUtils.targetIdKey);
    this.title = args.getString(AppUtils.textKey);

    this.backgroundName = args.getString(AppUtils.themeBackgroundKey);
    this.menuLoader = XmlConfigLoader.getInstance();
    menuDocument = this.menuLoader.loadRootElement(getActivity());
    this.nodes = menuDocument.getElementsByTagName("Node");
    AppUtils.checkShowLog("MenuTypeList", "onCreate");
    this.userSession = UserSession.getInstance();
  }

  /**
   * Sets both titles and replaces whatever the container shows. It then applies the optional
   * background, builds items and bundles for the matching Node and hands off to setListView.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    MainTabActivity.updateTitle(this.title);
    AppUtils.setToolbarTitle(getActivity(), this.title, null);

    if (container != null) {
      container.removeAllViews();
    }

    this.rootView = inflater.inflate(LayoutRes.list, container, false);
    // The background image view is sized to the full display in pixels, whatever the bitmap's own
    // size; a 1080 by 1920 display gives 1080 by 1920 layout params.
    if ((this.backgroundName != null) && (this.backgroundName.length() > 0))
    {
      RelativeLayout wrapperLayout = (RelativeLayout)this.rootView.findViewById(IdRes.wrapperLayout);

      Drawable mbg = AppUtils.loadDrawable(this.context, this.backgroundName);

      DisplayMetrics displaymetrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      int height = displaymetrics.heightPixels;
      int width = displaymetrics.widthPixels;

      LinearLayout.LayoutParams llayout = new LinearLayout.LayoutParams(width, height);

      ((BitmapDrawable)mbg).getBitmap().getWidth();
      ((BitmapDrawable)mbg).getBitmap().getHeight();

      ImageView iv = (ImageView)wrapperLayout.findViewById(IdRes.iv_background);

      iv.setLayoutParams(llayout);
    }

    this.items = new ArrayList();

    // Non-element nodes are skipped. A Node whose id attribute differs from menuId contributes
    // nothing, and a null menuId matches none, which leaves an empty list.
    for (int i = 0; i < this.nodes.getLength(); i++) {
      Node node = this.nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element)this.nodes.item(i);
        if (element.getAttribute(AppUtils.idKey).equals(this.menuId)) {
          // Counts element children only, so whitespace text between them does not shift
          // positions: children text, A, text, B give keys 0 and 1, matching items indices 0 and
          // 1.
          int bundlesIndex = 0;

          NodeList children = element.getChildNodes();

          for (int j = 0; j < children.getLength(); j++) {
            Node child = children.item(j);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
              // itemMap feeds the row display; b is what a tap passes to openFragment.
              Map itemMap = new HashMap();
              Bundle b = new Bundle();
              Element eChild = (Element)child;

              itemMap.put("title", eChild.getAttribute(AppUtils.textKey));
              itemMap.put(AppUtils.targetTypeKey, eChild.getAttribute(AppUtils.targetTypeKey));
              itemMap.put(AppUtils.menuTypeKey, eChild.getAttribute(AppUtils.menuTypeKey));
              itemMap.put(AppUtils.moduleKey, eChild.getAttribute(AppUtils.moduleKey));
              itemMap.put("image", eChild.getAttribute(AppUtils.iconKey));
              itemMap.put(AppUtils.backgroundImageKey, eChild.getAttribute(AppUtils.backgroundImageKey));

              if (eChild.getAttribute(AppUtils.controllerKey) != null) {
                itemMap.put(AppUtils.controllerKey, eChild.getAttribute(AppUtils.controllerKey));
              }
              if (eChild.getAttribute(AppUtils.cellImageKey) != null) {
                itemMap.put(AppUtils.cellImageKey, eChild.getAttribute(AppUtils.cellImageKey));
              }
              // Values put into b after this call replace any same-named key it stored.
              AppUtils.readAttributes(b, eChild);

              // Child entries inherit this menu's background through both the row map and the
              // navigation Bundle.
              if ((this.backgroundName != null) && (this.backgroundName.length() > 0)) {
                itemMap.put(AppUtils.themeBackgroundKey, this.backgroundName);
                b.putString(AppUtils.themeBackgroundKey, this.backgroundName);
              }
              b.putString(AppUtils.imageType, eChild.getAttribute(AppUtils.iconKey));

              NodeList gChildren = children.item(j).getChildNodes();

              // Element grandchildren add details by tag name: the title element's text, the
              // promotion element's count, default, phone and pad attributes, and the template
              // element's mode and device types. Both promotion and template write padKey, so the
              // later one in document order wins.
              for (int k = 0; k < gChildren.getLength(); k++) {
                if (gChildren.item(k).getNodeType() == Node.ELEMENT_NODE) {
                  Element eGChild = (Element)gChildren.item(k);
                  if (eGChild.getNodeName().equals(AppUtils.titleKey)) {
                    b.putString(AppUtils.titleKey, eGChild.getTextContent());
                  } else if (eGChild.getNodeName().equals(AppUtils.promotionKey)) {
                    b.putString(AppUtils.countKey, eGChild.getAttribute(AppUtils.countKey));
                    b.putString(AppUtils.defaultKey, eGChild.getAttribute(AppUtils.defaultKey));
                    b.putString(AppUtils.phoneKey, eGChild.getAttribute(AppUtils.phoneKey));
                    b.putString(AppUtils.padKey, eGChild.getAttribute(AppUtils.padKey));
                  }
                  else if (eGChild.getNodeName().equals(AppUtils.templateType)) {
                    b.putString(AppUtils.defaultMode, eGChild.getAttribute(AppUtils.defaultMode));
                    b.putString(AppUtils.phoneDeviceType, eGChild.getAttribute(AppUtils.phoneDeviceType));
                    b.putString(AppUtils.padDeviceType, eGChild.getAttribute(AppUtils.padDeviceType));
                    b.putString(AppUtils.padKey, eGChild.getAttribute(AppUtils.padKey));
                  }

                }

              }

              b.getString(AppUtils.themeBackgroundKey);

              // Stores the Bundle under the current position, then advances the position for the
              // next element child.
              this.bundles.put(Integer.valueOf(bundlesIndex++), b);

              this.items.add(itemMap);
            }
          }
        }
      }
    }
    this.items = this.items;
    // Called last, once items and bundles are complete; subclasses replace it with their own
    // adapter.
    setListView();
    return this.rootView;
  }
}
