/*
 * Holds the app's shared configuration in mutable static fields, together with the helpers that
 * read it. initConfig must run first. It copies string and boolean resources into the fields,
 * reads the menu XML root into AppSettings, initialises AppState and AccountHelper, and builds the
 * table that translate uses. readAttributes turns a menu XML element into a Bundle, and
 * openFragment maps that Bundle to a fragment and commits it into the tab content container,
 * asking for a login or for location permission first for some pages. The drawable helpers load
 * images from local storage, assets or resources and build state-list drawables for tabs and
 * cells.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.push.AccountHelper;
import app.content.LandingPageFragment;
import app.content.CpFragment;
import app.content.TwoLevelsListFragment;
import app.content.NotificationFragment;
import app.content.BaseFragment;
import app.valnovan.list.LibraryUserInfoFragment;
import app.content.HtmlFragment;
import app.content.TargetTypeFragment;
import app.valnovan.list.LibraryAccountFragment;
import app.valnovan.list.BookSearchFragment;
import app.valnovan.list.BorrowEntryFragment;
import app.valnovan.list.BookDetailFragment;
import app.valnovan.list.EResourceFragment;
import app.valnovan.list.EbookLoginDialog;
import app.account.UserSession;
import app.ui.helpers.PermissionHelper;
import app.valnovan.list.BaseAccountFragment;
import app.valnovan.list.AccountManagerFragment;
import app.valnovan.list.LibraryCardFragment;
import app.core.fragment.hylib.MyQrCodeFragment;
import app.valnovan.list.QueryResultFragment;
import app.valnovan.list.TargetListFragment;
import app.valnovan.list.UserInfoFragment;
import app.core.fragment.module.AbsenceClassFragment;
import app.busstop.nearby.CopyQueryFragment;
import app.busstop.nearby.CopyQueryWithCertFragment;
import app.busstop.nearby.ChinaCopyQueryFragment;
import app.busstop.nearby.TaiwanCopyQueryFragment;
import app.busstop.nearby.FoodListAdapter;
import app.busstop.nearby.KaohsiungBusFragment;
import app.busstop.nearby.ArticleListFragment;
import app.busstop.nearby.NearestStopFragment;
import app.menu.ItemFragment;
import app.menu.MenuGroupFragment;
import app.menu.PagerFragment;
import app.menu.MenuTpmlListFragment;
import app.menu.MenuLinkListFragment;
import app.content.RelatedFragment;
import app.aldavio.ui.AldaVioListFragment;
import app.request.LoginTask;
import app.ui.helpers.AppState;
import app.ui.helpers.LanguageSetupFragment;
import app.list.AbstractActionAdapter;
import app.list.RichCardAdapter;
import app.list.SimpleCardAdapter;
import app.list.ListTemplate1Adapter;
import app.list.ListTemplate2Adapter;
import app.list.ListTemplate3Adapter;
import app.list.ListTemplate4Adapter;
import app.list.ListTemplate5Adapter;

import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.targettype.TargetTypeSetting;

import lib.common.io.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppUtils {
    public static final Integer loginRequestCode = 123;
    /**
     * Filled in the static block below when the class loads. openFragment asks for this list
     * before it commits the nearest-stop and article pages.
     */
    public static final String[] locationPermissionList;
    public static final String[] callPermissionList;
    public static LoginTask loginTask;
    /**
     * Replaced by the real package name in initConfig. openFragment uses it to look up string
     * resources by name and to build full class names for customized targets.
     */
    public static String packageName = "jaltetix.phone.gip";
    public static boolean showGridText = true;
    public static int savedListPosition = 0;
    /**
     * Set from a string resource in initConfig. loadDrawable opens asset files under this folder,
     * and openFragment compares it with fixed folder names to pick per-app fragments for some
     * valnovan targets.
     */
    public static String assetsFolder;
    public static String menuFileName = "menu.xml";
    /**
     * These URLs and ids stay null until initConfig fills them from string resources, so code
     * reading them must run after it.
     */
    public static String dataSourceUrl;
    public static String websiteCpUrl;
    public static String websiteLpUrl;
    public static Location lastLocation;
    public static String serviceRootUrl;
    /**
     * Set from the gcm_server resource in initConfig, then replaced by the regURL attribute when
     * the menu XML has exactly one Notification element.
     */
    public static String gcmServerUrl;
    public static String gcmSenderId;
    public static String gcmApplicationId;
    public static String gcmEnabledSetting;
    public static boolean fcmEnabled;
    public static boolean debugMode = false;
    public static int lastClickedPosition = 0;
    public static int assetsFileCount;
    /**
     * Maps a language code to a map from English text to localized text. initConfig rebuilds it
     * with entries for "zh" and "gb" only, and translate reads it.
     */
    public static HashMap<String, HashMap<String, String>> translations;
    /**
     * Read from AppState in initConfig. translate uses it as the key into translations.
     */
    public static String currentLanguage;
    /**
     * whether CP sharing is enabled
     */
    public static boolean enableCpSharing = false;
    /**
     * CP sharing targets
     */
    public static String[] cpSharingTargets = null;
    public static String facebookName = "facebook";
    public static String plurkName = "plurk";
    public static String twitterName = "twitter";
    public static String googlePlusName = "google+";
    /**
     * Parsed from the tab_count resource in initConfig. Text that is not a whole number makes
     * parseInt throw NumberFormatException there.
     */
    public static int tabCount;
    public static String defaultTabIcon = "images/tabbar00.png";
    /**
     * Except for pageType and needLoginKey, which openFragment reads, the shown methods spell
     * these key strings out as literals. Editing a value here alone therefore does not change what
     * readAttributes writes or what openFragment matches.
     */
    public static String phoneKey = "androidPhone";
    public static String padKey = "androidPad";
    public static String defaultKey = "default";
    public static String imageKey = "image";
    /**
     * Both selected-tab flags become true only when their resource holds exactly "true"; otherwise
     * they are false.
     */
    public static boolean useCustomTabSelectedImage;
    public static boolean useCustomTabSelectedBg;
    /**
     * These defaults are overwritten in initConfig by the ui_tab_text_color and
     * ui_tab_text_selected_color resources.
     */
    public static String tabTextColor = "#FFFFFF";
    public static String tabTextSelectedColor = "#000000";
    public static String valnovanType = "valnovan";
    public static String displayTwoLevels = "displayTwoLevels";
    public static String syncableLpType = "syncableLp";
    public static String filterKey = "filter";
    public static String listType = "list";
    public static String templateType = "Template";
    public static String defaultMode = "default";
    public static String defaultColor = "#E3E3E3";
    public static String pageType = "page";
    public static String phoneDeviceType = "androidPhone";
    public static String padDeviceType = "androidPad";
    public static String versionName = "1.0";
    public static String idKey = "id";
    public static String enableLocalSearchKey = "enableLocalSearch";
    public static String targetUrlKey = "targetUrl";
    public static String updateModeKey = "updateMode";
    public static String targetIdKey = "targetId";
    public static String targetPathKey = "targetPath";
    public static String methodKey = "method";
    public static String moduleKey = "module";
    public static String targetTypeKey = "targetType";
    public static String controllerKey = "controller";
    public static String targetModuleKey = "targetModule";
    public static String titleKey = "Title";
    public static String countKey = "count";
    public static String backgroundKey = "Background";
    public static String colorKey = "color";
    public static String textKey = "text";
    public static String iconKey = "icon";
    public static String selectedIconKey = "selected_icon";
    public static String cellColorKey = "cellColor";
    public static String cellImageKey = "cellImage";
    public static String gridIconKey = "gridicon";
    public static String backgroundImageKey = "backgroundimage";
    public static String navBackgroundImageKey = "backgroundimage";
    public static String logoImageKey = "logoimage";
    public static String menuTypeKey = "menutype";
    public static String promotionKey = "Promotion";
    public static String needLoginKey = "needLogin";
    public static String getLpCategoryKey = "getLPCategory";
    public static String targetCategoryKey = "targetCategory";
    public static String webviewWithToolbarKey = "WebviewWithToolbar";
    public static String targetFeedKey = "targetFeed";
    public static String htmlType = "html";
    public static String imageType = "image";
    /**
     * Read from a boolean resource as the last step of initConfig.
     */
    public static boolean enableCustomCertificates;
    public static String lpType = "lp";
    public static String actionKey = "action";
    public static String targetTelKey = "targetTel";
    public static String displayToolKey = "displayTool";
    public static String libraryCardFormatKey = "libraryCardFormat";
    public static int status_bar_height;
    public static int actionBarHeight;
    public static String customNavigationBar;
    /**
     * Overwritten in initConfig by the isShowLog resource.
     */
    public static String showLogFlag = "false";
    public static boolean enableLogoutBtn = false;
    public static boolean useCustomTabImage = false;
    public static String cellImageTabKey = "cellImage";
    public static String themeBackgroundKey = "themeBackground";
    public static String hideTabbarKey = "hideTabbar";
    public static String searchHintKey = "searchHint";
    /**
     * Overwritten in initConfig by the index_page_class resource.
     */
    public static String indexPageClass = "IndexPage";
    public static String absenceClassApiUrl;
    public static String kaohsiungBusApiUrl;
    public static String kaohsiungBusStopApiUrl;
    public static String kaohsiungBusEstimateApiUrl;
    public static String kaohsiungBusStopStaticApiUrl;
    public static String kaohsiungFoodsApiUrl;
    public static String studentClassApiUrl;
    public static String teacherClassApiUrl;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean showGuide = false;
    public static boolean restoreClickedPosition = false;
    /**
     * The push registration id that app.push.AccountHelper.register last sent.
     */
    public static String pushRegistrationId;

    static {
        new ArrayList<>();
        // Both permission lists are built once, when the class is loaded, so they are ready before
        // initConfig runs.
        locationPermissionList = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        callPermissionList = new String[]{"android.permission.CALL_PHONE"};
    }

    /**
     * Uses the caller's context for the toast. showToast below uses the application instance
     * instead.
     */
    public static void showMessage(Context context, CharSequence sequence) {
        Toast.makeText(context, sequence, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only MEDIA_MOUNTED, the read-write state, counts. A read-only mount or any other state
     * returns false.
     */
    public static final boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    public static void checkShowLog(String tag, String msg) {
        showLogFlag.equals("true");
    }

    /**
     * Expects a fully qualified class name. When no such class exists, the stack trace is printed
     * and null is returned, which openFragment checks before calling newFragmentInstance.
     */
    public static Class loadClass(String className) {
        Class CustomClassT = null;
        try {
            CustomClassT = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return CustomClassT;
    }

    /**
     * Needs a public no-argument constructor. If the class cannot be instantiated or accessed, the
     * error is printed and null is returned. A class that is not a Fragment makes the cast throw
     * ClassCastException, which is not caught here.
     */
    public static Fragment newFragmentInstance(Class fragmentClass) {
        try {
            return (Fragment) fragmentClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must run before translate, loadDrawable and openFragment, which read the fields set here.
     * Integer.parseInt on assets_folder_file_count and tab_count throws NumberFormatException on
     * non-numeric text, and that stops the rest of the setup.
     */
    public static void initConfig(Context context) {
        assetsFolder = context.getString(R.string.assets_folder);
        dataSourceUrl = context.getString(R.string.data_source);
        websiteCpUrl = context.getString(R.string.website_cp);
        websiteLpUrl = context.getString(R.string.website_lp);
        kaohsiungBusApiUrl = context.getString(R.string.external_api_kaohsiung_bus_lp);
        kaohsiungBusStopApiUrl = context.getString(R.string.external_api_kaohsiung_bus_stop_lp);
        kaohsiungBusEstimateApiUrl = context.getString(R.string.external_api_kaohsiung_bus_estimatetime_lp);
        kaohsiungBusStopStaticApiUrl = context.getString(R.string.external_api_kaohsiung_bus_stop_static_lp);
        kaohsiungFoodsApiUrl = context.getString(R.string.external_api_kaohsiung_foods_lp);
        studentClassApiUrl = context.getString(R.string.external_api_student_class_lp);
        teacherClassApiUrl = context.getString(R.string.external_api_teacher_class_lp);
        absenceClassApiUrl = context.getString(R.string.external_api_absence_class_lp);
        serviceRootUrl = context.getString(R.string.service_root);
        gcmServerUrl = context.getString(R.string.gcm_server);
        gcmSenderId = context.getString(R.string.gcm_sender_id);
        context.getString(R.string.gcm_application_id);

        assetsFileCount = Integer.parseInt(context.getString(R.string.assets_folder_file_count));
        gcmEnabledSetting = context.getString(R.string.open_gcm);

        fcmEnabled = context.getResources().getBoolean(R.bool.open_fcm);

        tabCount = Integer.parseInt(context.getString(R.string.tab_count));

        customNavigationBar = context.getString(R.string.custom_navigation_bar);

        showLogFlag = context.getString(R.string.isShowLog);
        indexPageClass = context.getString(R.string.index_page_class);

        packageName = context.getPackageName();
        // The loader is reset with reInitial before the root element is fetched. Every later
        // lookup in this method reads from that one root.
        XmlConfigLoader xmlConfigLoader = XmlConfigLoader.getInstance();
        xmlConfigLoader.reInitial();
        Element rootElement = XmlConfigLoader.getInstance().loadRootElement(context);

        // notification registration URL from the menu configuration
        NodeList notificationList = rootElement.getElementsByTagName("Notification");

        // Only exactly one Notification element overrides the resource URL. With none, or with
        // several, the gcm_server value stays in place.
        if (notificationList != null && notificationList.getLength() == 1) {
            Element notificationElement = (Element) notificationList.item(0);
            gcmServerUrl = notificationElement.getAttribute("regURL");
        }

        AppSettings tmpSettings = AppSettings.getInstance();
        NodeList navigationBarList = rootElement.getElementsByTagName("NavigationBar");

        // Only the first NavigationBar element is read and any later ones are ignored. Without
        // one, AppSettings keeps the colours, grid flag and column count it already had.
        if (navigationBarList.getLength() > 0) {
            Element navigationBarElement = (Element) navigationBarList.item(0);
            String attrBgColor = navigationBarElement.getAttribute("backgroundcolor");
            String attrBgColorEnd = navigationBarElement.getAttribute("backgroundcolorend");
            String attrBgImg = navigationBarElement.getAttribute("backgroundimage");
            tmpSettings.setBeginColor(attrBgColor);
            tmpSettings.setEndColor(attrBgColorEnd);
            tmpSettings.setBgImage(attrBgImg);

            // getAttribute returns an empty string for a missing attribute, so grid home stays on
            // unless the attribute is exactly "false".
            boolean supportGridHome = !navigationBarElement.getAttribute("displayGridHome").equals("false");

            if (supportGridHome) {
                tmpSettings.setGridHomeSupport(true);
            } else {
                tmpSettings.setGridHomeSupport(false);
            }
            navigationBarElement.getAttribute("useFirstLevelMenu").equals("false");

            // Example: columnsPerRow="4" sets 4 columns, and an absent attribute reads as "" and
            // gives the default of 3. Text such as "four" makes parseInt throw
            // NumberFormatException.
            String colCount = navigationBarElement.getAttribute("columnsPerRow");

            if (colCount != null && colCount.length() != 0) {
                tmpSettings.setColumnsPerRow(Integer.parseInt(colCount));
            } else {
                tmpSettings.setColumnsPerRow(3);
            }
        }

        // The text is compared ignoring case, so "TRUE" also turns sharing on. cpSharingTargets is
        // loaded only when sharing is on; otherwise it keeps its previous value, which is null on
        // first run.
        enableCpSharing = context.getString(R.string.enable_cp_sharing).equalsIgnoreCase("true");
        if (enableCpSharing) {
            cpSharingTargets = context.getResources().getStringArray(R.array.cp_sharing_targets);
        }

        String switchTab = context.getString(R.string.ui_use_custom_tabselected_image);

        // Unlike enable_cp_sharing above, these two switches are compared case-sensitively, so
        // "True" leaves the flag false.
        if (switchTab != null) {
            useCustomTabSelectedImage = switchTab.equals("true");
        }

        switchTab = context.getString(R.string.ui_use_custom_tabselected_bg);

        if (switchTab != null) {
            useCustomTabSelectedBg = switchTab.equals("true");
        }

        // A resource value replaces the default colour strings declared on the fields.
        String tmpValue = context.getString(R.string.ui_tab_text_color);

        if (tmpValue != null) {
            tabTextColor = tmpValue;
        }

        tmpValue = context.getString(R.string.ui_tab_text_selected_color);

        if (tmpValue != null) {
            tabTextSelectedColor = tmpValue;
        }

        // AppState has to be initialised here, before getLanguage is read a few lines below.
        AppState.init(context);
        AccountHelper.init(context);

        currentLanguage = AppState.getLanguage();
        // A fresh map is made on each call, so calling initConfig again drops and rebuilds the
        // translations.
        translations = new HashMap<>();
        // The keys are the English texts that callers pass to translate. Only "OK" and "Cancel"
        // have entries, for "zh" here and for "gb" below.
        HashMap<String, String> traditionalChineseText = new HashMap<String, String>();
        traditionalChineseText.put("OK", "確定");
        traditionalChineseText.put("Cancel", "取消");
        translations.put("zh", traditionalChineseText);

        HashMap<String, String> chineseText = new HashMap<>();
        chineseText.put("OK", "确定");
        chineseText.put("Cancel", "取消");
        translations.put("gb", chineseText);

        FlurryLogger.createInstance(context);
        enableCustomCertificates = context.getResources().getBoolean(R.bool.enableCustomCertificates);
    }

    /**
     * Does nothing while GipApplication.instance is null, so it can be called from code that has
     * no Context of its own.
     */
    public static void showToast(String toast) {

        if (GipApplication.instance != null)

            Toast.makeText(GipApplication.instance, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Example: 200 shows nothing. 302 shows the network error text followed by "(302)", and 500
     * uses service_error_msg2. Any other code, such as 404, uses service_error_msg with "(404)"
     * appended. Nothing is shown while the application instance is null.
     */
    public static void showServiceError(int retCode) {
        Context context = GipApplication.instance;

        if (context == null)
            return;

        if (retCode == 200) {
            return;
        }

        String message;

        if (retCode == 302) {
            message = context.getResources().getText(R.string.network_error_msg).toString() + "(" + retCode + ")";
        } else if (retCode == 500) {
            message = context.getResources().getText(R.string.service_error_msg2).toString() + "(" + retCode + ")";
        } else {
            message = context.getResources().getText(R.string.service_error_msg).toString() + "(" + retCode + ")";
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // this method is to provide multi-language support
    public static String translate(String text) {
        String result;

        HashMap<String, String> map;

        // translations is built in initConfig, so this method needs that call to have run.
        // Example: with currentLanguage "gb", translate("OK") returns the gb entry, while
        // translate("Save") has no entry and returns "Save". A language with no map, such as "en",
        // returns every text unchanged.
        map = translations.get(currentLanguage);

        if (map != null && (result = map.get(text)) != null)
            return result;

        return text;
    }

    /**
     * A BitmapDrawable yields its bitmap through getBitmap. Any other drawable is rendered onto a
     * new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds to the canvas size, and those bounds stay
        // set after this method returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);


        return bitmap;
    }

    /**
     * context must be a MainTabActivity, or the cast throws ClassCastException. With no support
     * action bar, the call does nothing.
     */
    public static void setActionBarTitle(Context context, String title) {
        if (((MainTabActivity) context).getSupportActionBar() != null)
            ((MainTabActivity) context).getSupportActionBar().setTitle(title);
    }

    public static void setActionBarSubtitle(Context context, String string) {
        if (((MainTabActivity) context).getSupportActionBar() != null)
            ((MainTabActivity) context).getSupportActionBar().setSubtitle(string);
        else return;
    }

    // converts the basic XML entities back to their characters
    public static String unescapeXml(String text) {
        // The entities are replaced in a fixed order. Because &amp; is handled after &lt;,
        // "&amp;lt;" becomes "&lt;" and not "<", so each input level is unescaped only once.
        if (text.contains("&lt;")) {
            text = text.replaceAll("&lt;", "<");
        }
        if (text.contains("&gt;")) {
            text = text.replaceAll("&gt;", ">");
        }
        if (text.contains("&amp;")) {
            text = text.replaceAll("&amp;", "&");
        }
        if (text.contains("&apos;")) {
            text = text.replaceAll("&apos;", "'");
        }
        return text.contains("&quot;") ? text.replaceAll("&quot;", "\"") : text;
    }

    /**
     * Sets both texts, then puts back the activity's stored navigation icon when the static
     * toolbar and that icon are both set. Finally it shows the tab bar again, so a caller that hid
     * it gets it back.
     */
    public static void setToolbarTitle(Context context, String title, String subTitle) {
        AppCompatActivity activity = (AppCompatActivity) context;
        // The null check covers only a null context. A non-null context that is not an
        // AppCompatActivity already fails the cast above.
        if (activity == null || activity.getSupportActionBar() == null)
            return;

        activity.getSupportActionBar().setTitle(title);
        activity.getSupportActionBar().setSubtitle(subTitle);


        if (MainTabActivity.toolbar != null && MainTabActivity.activity.navigationIcon != null)
            MainTabActivity.toolbar.setNavigationIcon(MainTabActivity.activity.navigationIcon);

        MainTabActivity.setTabBarVisible(true);
    }

    /**
     * It is specifically for setBackground to set the background of the action bar
     */
    public static void setActionBarBackground(Context context, Drawable drawable) {
        AppCompatActivity activity = (AppCompatActivity) context;
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setBackgroundDrawable(drawable);
    }

    /**
     * Builds a tab icon whose selected and pressed states show a copy drawn at alpha 150 of 255,
     * about 59 percent opacity, and whose default state shows the drawable unchanged.
     */
    public static StateListDrawable createTabIcon(Context context, int id) {
        Drawable localDrawable = ContextCompat.getDrawable(context, id);
        Bitmap bitmap = toBitmap(localDrawable);
        Bitmap localBitmap;
        Canvas localCanvas;
        localBitmap = Bitmap.createBitmap(localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        localCanvas = new Canvas(localBitmap);
        Paint localPaint;
        localPaint = new Paint();
        localPaint.setAlpha(150);
        localCanvas.drawBitmap(bitmap, 0.0F, 0.0F, localPaint);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), localBitmap);

        // StateListDrawable picks the first state set that matches, and the empty set matches
        // every state. It must therefore be added last, or it would hide the selected and pressed
        // images.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, bitmapDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bitmapDrawable);
        stateListDrawable.addState(new int[]{}, localDrawable);
        return stateListDrawable;
    }


    /**
     * Copies a fixed set of attributes from a menu XML element into the given Bundle under the
     * same names and returns that same Bundle. DOM getAttribute gives an empty string for a
     * missing attribute, so every key is written, possibly with "", and openFragment's null checks
     * on these keys pass for Bundles built here.
     */
    public static Bundle readAttributes(Bundle bundle, Element element) {
        bundle.putString("text", element.getAttribute("text"));
        bundle.putString("menutype", element.getAttribute("menutype"));
        bundle.putString("targetType", element.getAttribute("targetType"));
        bundle.putString("controller", element.getAttribute("controller"));
        bundle.putString("targetId", element.getAttribute("targetId"));
        bundle.putString("enableLocalSearch", element.getAttribute("enableLocalSearch"));
        bundle.putString("targetPath", element.getAttribute("targetPath"));
        bundle.putString("id", element.getAttribute("id"));
        bundle.putString("updateMode", element.getAttribute("updateMode"));
        bundle.putString("targetUrl", element.getAttribute("targetUrl"));
        bundle.putString("targetFeed", element.getAttribute("targetFeed"));
        bundle.putString("filter", element.getAttribute("filter"));
        bundle.putString("action", element.getAttribute("action"));
        bundle.putString("method", element.getAttribute("method"));
        bundle.putString("module", element.getAttribute("module"));
        bundle.putString("needLogin", element.getAttribute("needLogin"));
        bundle.putString("getLPCategory", element.getAttribute("getLPCategory"));
        bundle.putString("targetCategory", element.getAttribute("targetCategory"));
        bundle.putString("displayTwoLevels", element.getAttribute("displayTwoLevels"));


        bundle.putString("icon", element.getAttribute("icon"));
        bundle.putString("targetModule", element.getAttribute("targetModule"));
        bundle.putString("targetFunction", element.getAttribute("targetFunction"));
        if (element.getAttribute("themeBackground") != null)
            bundle.putString("themeBackground",
                    element.getAttribute("themeBackground"));

        // Example: icon="a.png" with no selected_icon stores "a.png" under both keys, so the tab
        // shows the same image when selected.
        if (element.getAttribute("selected_icon") != null && element.getAttribute("selected_icon").length() > 0) {

            bundle.putString("selected_icon", element.getAttribute("selected_icon"));
        } else {

            bundle.putString("selected_icon", element.getAttribute("icon"));
        }

        bundle.putString("logoimage", element.getAttribute("logoimage"));

        bundle.putString("backgroundimage", element.getAttribute("backgroundimage"));


        bundle.putString("hideTabbar", element.getAttribute("hideTabbar"));
        bundle.putString("displayTool", element.getAttribute("displayTool"));
        bundle.putString("enableBorrowScanner", element.getAttribute("enableBorrowScanner"));
        bundle.putString("enableLibraryCard", element.getAttribute("enableLibraryCard"));
        bundle.putString("libraryCardFormat", element.getAttribute("libraryCardFormat"));

        return bundle;
    }

    /**
     * Both isConnected and isAvailable must hold. A null context, a missing ConnectivityManager or
     * no active network each return false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return false;
        if (info.isConnected() && info.isAvailable())
            return true;
        else
            return false;
    }

    /**
     * GET_ACTIVITIES only widens what getPackageInfo returns. The answer depends only on whether
     * NameNotFoundException is thrown.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Maps a template key to its list adapter: "t1" to "t5" go to the numbered templates, "t6" and
     * "t8" to the card adapters, and "food" to FoodListAdapter. Any other key, such as "t7",
     * returns null, which the caller must handle. A null key throws NullPointerException on
     * equals.
     */
    public static AbstractActionAdapter createTemplateView(Context context, String templateClass, List<Map<String, Object>> list, Bundle data) {
        if (templateClass.equals("t1"))
            return new ListTemplate1Adapter(context, list, data);
        else if (templateClass.equals("t2"))
            return new ListTemplate2Adapter(context, list, data);
        else if (templateClass.equals("t3"))
            return new ListTemplate3Adapter(context, list, data);
        else if (templateClass.equals("t4"))
            return new ListTemplate4Adapter(context, list, data);
        else if (templateClass.equals("t5"))
            return new ListTemplate5Adapter(context, list, data);
        else if (templateClass.equals("t6"))
            return new SimpleCardAdapter(context, list, data);
        else if (templateClass.equals("t8"))
            return new RichCardAdapter(context, list, data);
        else if (templateClass.equals("food"))
            return new FoodListAdapter(context, list, data);

        return null;
    }

    /**
     * Falls back to a plain colour when the image cannot be loaded: the given colour string, or
     * #E3E3E3 when it is null. Color.parseColor throws IllegalArgumentException on text it cannot
     * parse.
     */
    public static StateListDrawable createColorStateDrawable(Context context, String localImageFile, String color) {
        Drawable localDrawable = loadDrawable(context, localImageFile);

        if (localDrawable == null) {
            int desiredColor;
            if (color != null)
                desiredColor = Color.parseColor(color);
            else
                desiredColor = Color.parseColor("#E3E3E3");
            localDrawable = new ColorDrawable(desiredColor);
        }

        Bitmap bitmap = toBitmap(localDrawable);
        Bitmap localBitmap;
        Canvas localCanvas;
        try {
            // The ColorDrawable fallback has no intrinsic size, so on that path this ends with the
            // 10 by 10 bitmap from the catch. The selected and pressed states then use that small
            // bitmap.
            localBitmap = Bitmap.createBitmap(localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            localBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        localCanvas = new Canvas(localBitmap);
        Paint localPaint;
        localPaint = new Paint();
        // Alpha 126 of 255 draws the copy at about half opacity, over a canvas first cleared to
        // fully transparent.
        localPaint.setAlpha(126);
        localCanvas.drawColor(Color.parseColor("#00FFFFFF"));
        localCanvas.drawBitmap(bitmap, 0.0F, 0.0F, localPaint);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), localBitmap);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, bitmapDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bitmapDrawable);
        stateListDrawable.addState(new int[]{}, localDrawable);
        return stateListDrawable;
    }

    /**
     * Tries three sources in order and returns the first hit. First the file under StorageUtils'
     * base directory, then the same name inside the assets folder, then, for names ending in
     * ".png" only, a drawable resource with the same base name. It returns null when all three
     * fail.
     */
    public static Drawable loadDrawable(Context context, String name) {
        String filePath = StorageUtils.getBaseDir(context) + name;

        InputStream ims = null;
        Drawable returnVal = null;

        try {

            // The stored file is tried before the bundled asset, so a file placed in the base
            // directory replaces the packaged asset of the same name.
            returnVal = loadDrawableFromFile(filePath, context);

            if (returnVal == null) {
                // A missing asset throws IOException. The catch then sets the result to null, and
                // the method moves on to the resource lookup.
                ims = context.getAssets().open(assetsFolder + "/" + name);
                // load image as Drawable
                returnVal = Drawable.createFromStream(ims, null);
                ims.close();
            }
        } catch (IOException ex) {
            returnVal = null;
        }

        // Example: "images/tabbar00.png" has its last slash at index 6, so the substring from 7 to
        // the length minus 4 is "tabbar00" and the lookup name becomes "drawable/tabbar00".
        // getIdentifier accepts this type/name form with a null type argument.
        if (returnVal == null && name != null && name.endsWith(".png")) {
            String tmpName = "drawable/";
            int lastIndex = name.lastIndexOf("/");
            tmpName += name.substring(lastIndex + 1, name.length() - 4);

            try {
                // An unknown name gives id 0, and getDrawable(0) throws
                // Resources.NotFoundException. The catch swallows it, so the method returns null.
                int id = context.getResources().getIdentifier(tmpName, null, context.getPackageName());
                if (Build.VERSION.SDK_INT >= 21) {
                    returnVal = ContextCompat.getDrawable(context, id);
                } else {
                    returnVal = context.getResources().getDrawable(id);
                }
            } catch (Exception ex) {
                // ignore this exception, do nothing
            }
        }
        return returnVal;
    }

    /**
     * Decodes the file in two passes over two separate streams, because the first pass reads
     * through its stream. The first pass only reads the image size; the second decodes the pixels
     * at a reduced sample size. Returns null when the file cannot be opened.
     */
    public static Drawable loadDrawableFromFile(String file, Context context) {

        try {
            FileInputStream fis = new FileInputStream(file);

            FileInputStream fis2 = new FileInputStream(file);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            Bitmap b = BitmapFactory.decodeStream(fis, null, o);

            int i = 1;

            // The sample size keeps doubling while both sides would still be at least 400 pixels
            // after one more halving. Example for 2000 by 1500: at i = 1 that gives 1000 and 750,
            // so i becomes 2; at i = 2 it gives 500 and 375, and the height fails. The image is
            // then decoded at half size, 1000 by 750.
            while (((o.outWidth / i) / 2 >= 400) && ((o.outHeight / i) / 2 >= 400)) {
                i *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inPurgeable = true;
            o2.inSampleSize = i;

            b = BitmapFactory.decodeStream(fis2, null, o2);

            // The decoded bitmap is wrapped in a throwaway ImageView and read back with
            // getDrawable. That is how the Bitmap becomes the returned Drawable.
            ImageView i2 = new ImageView(context);
            i2.setImageBitmap(b);

            try {
                fis.close();
                fis2.close();
                System.gc();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            return i2.getDrawable();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static Drawable getDrawableById(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static Drawable createScaledIcon(Context context) {
        Drawable iconDrawable;
        if (Build.VERSION.SDK_INT >= 21)
            iconDrawable = ContextCompat.getDrawable(context, DrawableRes.icon);
        else
            iconDrawable = context.getResources().getDrawable(DrawableRes.icon);
        // The cast requires the app icon to be a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        Bitmap bm = ((BitmapDrawable) iconDrawable).getBitmap();
        Drawable result = null;

        // scale the icon according to the screen density
        int ratio = context.getResources().getDisplayMetrics().densityDpi;
        // Picks a fixed square size by screen density. Example: densityDpi 160 falls in the second
        // band and gives 40 by 40, 480 gives 120 by 120, and 640 and above give 160 by 160.
        if (ratio < 160) {
            result = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bm, 30, 30, true));
        } else if (ratio < 240) {
            result = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bm, 40, 40, true));
        } else if (ratio < 320) {
            result = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bm, 60, 60, true));
        } else if (ratio < 480) {
            result = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bm, 80, 80, true));
        } else if (ratio < 640) {
            result = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bm, 120, 120, true));
        } else if (ratio >= 640) {
            result = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bm, 160, 160, true));
        }

        return result;
    }

    /**
     * Chooses a fragment from a menu Bundle as built by readAttributes, gives it the Bundle as
     * arguments and replaces the tab content container with it. menutype is checked first, and
     * targetType decides only when menutype matches none of the six menu kinds. A null Bundle, a
     * missing targetType or an unmatched value leaves result null, and nothing is committed.
     */
    public static void openFragment(FragmentActivity activity, Bundle data) {
        if (data == null)
            return;

        // The transaction is started before the choice is made. The ebook dialog branch below
        // commits it itself and returns; any other path that ends without a fragment leaves it
        // uncommitted.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment result = null;

        // Example: menutype "list" opens ItemFragment even when targetType is "html". targetType
        // counts only when menutype is empty or not one of the listed kinds.
        if (data.getString("menutype") != null && data.getString("menutype").equals("list")) {
            result = new ItemFragment();
        } else if (pageType.equals(data.getString("menutype"))) {
            result = new PagerFragment();
        } else if ("group".equals(data.getString("menutype"))) {
            result = new MenuGroupFragment();
        } else if ("listForTPML2".equals(data.getString("menutype"))) {
            result = new MenuTpmlListFragment();
        } else if ("linkList".equals(data.getString("menutype"))) {
            result = new MenuLinkListFragment();
        } else if ("related".equals(data.getString("menutype"))) {
            result = new RelatedFragment();
        } else {

            String targetType = data.getString("targetType");
            if (targetType != null) {
                if (targetType.equals("lp")) {

                    String displayTwoLevelAttr = data.getString("displayTwoLevels");

                    boolean displayTwoLevels = false;

                    if (displayTwoLevelAttr != null) {
                        displayTwoLevels = displayTwoLevelAttr.equalsIgnoreCase("true");
                    }

                    // Only "true", in any letter case, turns on the two-level list. A missing or
                    // different value opens the normal landing page.
                    if (displayTwoLevels) {
                        result = new TwoLevelsListFragment();
                    } else {
                        result = new LandingPageFragment();
                    }
                } else if (targetType.equals("html")) {
                    result = new HtmlFragment();
                } else if (targetType.equals("cp")) {
                    result = new CpFragment();
                } else if (targetType.equals("url")) {
                    result = new TargetTypeFragment();
                } else if (targetType.equals("MAP")) {
                    result = new app.content.MapFragment();
                } else if (targetType.equals("rss")) {
                    result = new BaseFragment();
                } else if (targetType.equals("valnovan")
                        && data.getString("method") != null
                        && data.getString("method").equals("GetBookDetail") && AppUtils.assetsFolder.equals("tpml")) {
                    // Reached for targetType "valnovan" with method GetBookDetail, before the
                    // valnovan branch further down. The "tpml" assets folder gets
                    // BookDetailFragment here, and other folders get LibraryAccountFragment from
                    // the next branch.
                    result = new BookDetailFragment();
                } else if (targetType.equals("valnovan")
                        && data.getString("method") != null
                        && data.getString("method").equals("GetBookDetail")
                )
                    result = new LibraryAccountFragment();
                else if (targetType.equalsIgnoreCase("customized")) {
                    // The match above uses equalsIgnoreCase, so "Customized" also lands here.
                    String controller = data.getString("controller");
                    String cTab = data.getString("controller");

                    if (controller != null) {
                        // The controller value names a string resource whose text is a class name
                        // relative to packageName. Example: controller "x", whose string resource
                        // holds "ui.Page", loads packageName + ".ui.Page". A missing resource (id
                        // 0), a missing class or a failed instantiation is printed and leaves
                        // result null.
                        int resId = activity.getResources().getIdentifier(controller, "string", packageName);
                        if (resId > 0) {

                            try {

                                String className = activity.getResources().getString(resId);
                                String fullName = packageName + "." + className;

                                Class clazz = Class.forName(fullName);

                                try {
                                    result = (Fragment) clazz.newInstance();
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }

                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // This check runs even when a controller class was found. For this module the
                    // dialog is shown and the method returns, so that class is never placed.
                    if ("userInfoManualForEbook".equals(data.getString("module"))) {
                        // a row that needs a login asks for it first, then opens the dialog
                        if ("true".equals(data.getString(needLoginKey)) && UserSession.getInstance().account == null) {
                            // The callback calls openFragment again with the same Bundle. If an
                            // account is set in UserSession by then, the second pass skips this
                            // branch and opens the dialog.
                            showLoginDialog(activity, () -> openFragment(activity, data), true, null);
                            return;
                        }
                        transaction.addToBackStack(null);

                        EbookLoginDialog dialog = new EbookLoginDialog();

                        dialog.setArguments(data);

                        // The dialog receives the decor view's current size in pixels. Before the
                        // first layout pass both values are 0.
                        int width = activity.getWindow().getDecorView().getWidth();
                        int height = activity.getWindow().getDecorView().getHeight();

                        dialog.setDialogMetrics(width, height);

                        // Added by tag with no container, so the dialog shows as its own window
                        // instead of replacing the tab content. The commit is skipped while the
                        // activity is finishing.
                        transaction.add(dialog, "Borrow_History_Dialog_Fragment");
                        if (!(activity.isFinishing()))
                            transaction.commitAllowingStateLoss();
                        return;
                    }

                } else if (targetType.equals("valnovan")) {
                    if (data.getString("method") != null
                            && data.getString("method").equals("GetBookDetail")
                            && AppUtils.assetsFolder.equals("tpml")) {
                        result = new BookDetailFragment();
                    } else if (data.getString("method") != null
                            && data.getString("method").equals("GetBookDetail")) {
                        result = new LibraryAccountFragment();
                    } else if (data.getString("module") != null) {
                        if (data.getString("module").equals("BookQueryModule")) {
                            result = new BookSearchFragment();
                        } else if (data.getString("module").equals("LbsBranchModule")) {
                            result = new AldaVioListFragment();
                        } else if (data.getString("module").equals("LbsBranchModule")) {
                            result = new AldaVioListFragment();
                        } else if (data.getString("module").equals("EResource")) {
                            result = new EResourceFragment();
                        } else if (data.getString("module").equals("BorrowCard")) {
                            result = new LibraryCardFragment();
                        } else if (data.getString("module").equals("MyQRCode")) {
                            // The "tpml" and "gip_csu" assets folders get their own classes,
                            // loaded by name. If loading fails, result stays null and the fallback
                            // below gives BaseAccountFragment instead of a QR page.
                            if (AppUtils.assetsFolder.equals("tpml")) {
                                Class myQrCodeClass = loadClass("jaltetix.mobilegip.tpml.TargetTypeValnoVanMyQRCodeForTPML");
                                if (myQrCodeClass != null) {
                                    result = newFragmentInstance(myQrCodeClass);
                                }
                            } else if (AppUtils.assetsFolder.equals("gip_csu")) {
                                Class myQrCodeClass = loadClass("jaltetix.mobilegip.gip_csu.CustomValnoVanMyQRCode");
                                if (myQrCodeClass != null) {
                                    result = newFragmentInstance(myQrCodeClass);
                                }
                            } else
                                result = new MyQrCodeFragment();
                        } else if (data.getString("module").equals("BorrowScanner")) {
                            result = new BorrowEntryFragment();
                        } else if (data.getString("module").equals("MultiAccountModule")
                                && activity.getResources().getBoolean(BoolResourceIds.enableMultiAccountModule)) {
                            // Reached only when the enableMultiAccountModule resource is true.
                            // When it is false, this module matches nothing here and falls back to
                            // BaseAccountFragment below.
                            result = new AccountManagerFragment();
                        } else if (data.getString("module").equals("BookSearchModel")
                                && data.getString("method") != null) {
                            if (data.getString("method").equals("ReaderRegistrationForm"))
                                result = new UserInfoFragment();
                            else if (data.getString("method").equals("NewBookQueryItems"))
                                result = new QueryResultFragment();
                        }
                    }

                    // Every "valnovan" target opens some fragment. Unmatched modules or methods get
                    // the generic list.
                    if (result == null) {//if result is still null, fall back to the generic list
                        result = new BaseAccountFragment();
                    }
                } else if (targetType.equals("module")) {
                    // Unlike the valnovan branch, an unknown or missing targetModule leaves result
                    // null, so nothing opens.
                    if (data.getString("targetModule") != null) {
                        if (data.getString("targetModule").equals("KaohsiungBus")) {
                            result = new KaohsiungBusFragment();
                        } else if (data.getString("targetModule").equals("KaohsiungBusNearestStop")) {
                            result = new NearestStopFragment();
                        } else if (data.getString("targetModule").equals("KaohsiungFoods")) {
                            result = new ArticleListFragment();
                        } else if (data.getString("targetModule").equals("StudentClass")) {
                            result = new app.busstop.nearby.TargetTypeFragment();
                        } else if (data.getString("targetModule").equals("AbsenceClass")) {
                            result = new AbsenceClassFragment();
                        } else if (data.getString("targetModule").equals("LanguageSetup")) {
                            result = new LanguageSetupFragment();
                        } else if (data.getString("targetModule").equals("AllCodeChinaCopyQuery")) {
                            result = new CopyQueryFragment();
                        } else if (data.getString("targetModule").equals("AllCodeChinaCopyQueryWithCert")) {
                            result = new CopyQueryWithCertFragment();
                        } else if (data.getString("targetModule").equals("AllCodeChinaCopyQueryWithoutApply")) {
                            result = new ChinaCopyQueryFragment();
                        } else if (data.getString("targetModule").equals("AllCodeTWCopyQuery")) {
                            result = new TaiwanCopyQueryFragment();
                        }

                    }
                } else if (targetType.equals("syncableLp")) {
                    result = new TargetListFragment();
                } else if (targetType.equals("readerlp")) {
                    result = new LibraryUserInfoFragment();
                } else if (targetType.equals("setting")) {
                    // Starts the settings activity directly. result stays null, so no fragment
                    // transaction is committed.
                    activity.startActivity(new Intent(activity, TargetTypeSetting.class));
                } else if (targetType.equals("pushNotification")) {
                    // Only the "receivedMessages" function opens a page; any other value opens
                    // nothing.
                    if (data.getString("targetFunction") != null && data.getString("targetFunction").equals("receivedMessages")) {
                        result = new NotificationFragment();
                    }
                }
            }
        }

        if (result != null) {
            result.setArguments(data);
            transaction.replace(IdRes.realtabcontent, result);
            // The content is replaced without an animation. In the check below, Bundle does not
            // override equals, so tabItems.contains matches only the very Bundle object a tab was
            // built with. A copy with the same values counts as a sub-page and is pushed on the
            // back stack.
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            // A tab's own page is the root of the back stack; the pages opened from it stack on top.
            if (!(activity instanceof MainTabActivity && ((MainTabActivity) activity).tabItems.contains(data)))
                transaction.addToBackStack(null);
            // For these two pages the commit is handed to PermissionHelper as its callback instead
            // of running at once. commitAllowingStateLoss lets the commit run even after the
            // activity has saved its state, and the change is then not part of that saved state.
            if (result instanceof NearestStopFragment || result instanceof ArticleListFragment) {
                // these pages read the device's location: it is asked for first
                new PermissionHelper(activity, result).askThen(locationPermissionList, transaction::commitAllowingStateLoss);
            } else {
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Builds the login dialog, prefilling its fields from credentials stored encrypted in tmp.data
     * in the app's files directory. fromMenu and item are only passed on to the button listeners.
     */
    public static void showLoginDialog(Context context, LoginCallback callback, boolean fromMenu, MenuItem item) {
        checkShowLog("ConstantClass", "showLoginDialog @1");
        View view = LayoutInflater.from(context).inflate(LayoutRes.login_dialog, null);
        File filesDir = context.getFilesDir();
        // Creates the files directory when it is missing, so the tmp.data path below has a parent
        // directory.
        if (!filesDir.exists()) {
            checkShowLog("ConstantClass", "encryTargetFilePath: file not exists");
            checkShowLog("ConstantClass", "encryTargetFilePath: makeDirSuccess = " + filesDir.mkdirs());
        }
        String filePath = filesDir.getAbsolutePath() + "/tmp.data";
        checkShowLog("ConstantClass", "encryTargetFilePath" + filePath + "@2");
        CheckBox keepCheckBox = (CheckBox) view.findViewById(IdRes.keepCb);
        String forgetPwUrl = context.getString(R.string.website_forget_pw);
        if (forgetPwUrl != null & forgetPwUrl.length() > 0) {
            TextView forgetPwdView = (TextView) view.findViewById(IdRes.forgetPwd);
            forgetPwdView.setVisibility(View.VISIBLE);
            forgetPwdView.setOnClickListener(new ForgetPwdClickListener(context));
        }
        File pwdFile = new File(filePath);
        String account = "";
        String password = "";
        if (pwdFile.exists()) {
            checkShowLog("ConstantClass", "encryTargetFilePath: pwdFile exists");
            byte[] bytes = StorageUtils.readFile(pwdFile);
            // the stored credentials are "account,password"
            try {
                // Example: decrypted text "acct,pw1" fills the fields with "acct" and "pw1" and
                // ticks the keep box. Text without a comma makes parts[1] throw, and the catch
                // handles it: account keeps the value already read, password stays "" and the box
                // stays unticked.
                String[] parts = new String(StorageUtils.decrypt(bytes)).split(",");
                account = parts[0];
                password = parts[1];
                ((EditText) view.findViewById(IdRes.account)).setText(account);
                ((EditText) view.findViewById(IdRes.pw)).setText(password);
                keepCheckBox.setChecked(true);
            } catch (Exception e) {
                checkShowLog("ConstantClass",
                        "encryTargetFilePath: error @ setting password: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } else {
            checkShowLog("ConstantClass", "encryTargetFilePath: pwdFile doesn't exist");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.valnovan_login_certain);
        builder.setView(view);
        // The dialog cannot be dismissed by touching outside it. Key handling goes through
        // SearchKeyListener instead.
        builder.setCancelable(false);
        builder.setOnKeyListener(new SearchKeyListener());
        // LoginClickListener gets the prefilled account and password, which are empty strings when
        // no stored pair was read. It also gets the callback that openFragment passes to retry the
        // page after login.
        builder.setPositiveButton(R.string.valnovan_login_certain,
                new LoginClickListener(view, context, keepCheckBox, item, account, password, callback));
        builder.setNegativeButton(R.string.valnovan_login_cancel, new LoginCancelListener(fromMenu, item, context));
        builder.create().show();
    }

    /**
     * Loads the URL into the view with Glide's ALL disk cache strategy, a cross-fade and a centre
     * crop. A null context returns without touching the view or the progress bar.
     */
    public static void loadImageWithGlide(Context context, String url, ImageView view, final ProgressBar progressBar) {

        if (context == null)
            return;

        Glide.with(context).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.centerCropTransform())
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide continue with its own failure handling. The
                    // progress bar is not touched here, so it stays visible after a failed load.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        context.getClass().toString();
                        String.valueOf(e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // hide the progress bar once the image is ready
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable into the view after
                        // the progress bar is hidden.
                        return false;
                    }
                }).into(view);
    }

    /**
     * Callback for showLoginDialog. openFragment passes a lambda that calls openFragment again
     * with the same Bundle.
     */
    public interface LoginCallback {
        void onConfirm();
    }

}
