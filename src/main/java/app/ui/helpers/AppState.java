/*
 * Builds the in-memory list of setting items from resources and the stored prefs; every other
 * member reads appContext, so init must run first. Each named setting becomes a LocalizedItem
 * whose sections are its choices, titled in zh, gb and en by titles(), and the stored choice sets
 * its order and summary. LanguageSetupFragment later edits the supports_languages item and writes
 * its choice back to the same prefs.
 */
package app.ui.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import app.common.ResIds;
import app.model2.LocalizedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's settings (array setting_items): each item's choices are the string array of the same
 * name, and the choice is kept in prefs "settings" (a String, or a String set for the multi-choice
 * notification_nodes).
 */
public class AppState {

    public static Context appContext;
    public static List<LocalizedItem> settingItems = new ArrayList<LocalizedItem>();

    public static void init(Context context) {
        // The static field holds the application context rather than the caller's, so it keeps no
        // activity alive.
        appContext = context.getApplicationContext();
        Resources res = appContext.getResources();
        SharedPreferences sp = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        settingItems = new ArrayList<LocalizedItem>();
        for (String name : res.getStringArray(ResIds.setting_items)) {
            int choicesId = res.getIdentifier(name, "array", appContext.getPackageName());
            // A name with no string array of the same name is skipped and gets no item.
            if (choicesId == 0) {
                continue;
            }
            LocalizedItem item = new LocalizedItem();
            item.name = name;
            item.titles = titles(name);
            // visible is true only for notification_nodes, the multi-choice item: that one reads a
            // String set, and every other item reads a single String.
            item.visible = name.equals("notification_nodes");
            Set<String> checked = item.visible ? sp.getStringSet(name, new HashSet<String>()) : null;
            String chosen = item.visible ? null : sp.getString(name, null);
            String[] choices = res.getStringArray(choicesId);
            for (int i = 0; i < choices.length; i++) {
                item.addSection(choices[i], titles(choices[i]));
                // For the multi-choice item, collapsed records whether this choice is in the
                // stored set; for single-choice items it is always false.
                item.sections.get(i).collapsed = item.visible && checked.contains(choices[i]);
                // A chosen value of null (nothing stored) matches no choice, so order keeps
                // whatever value the new item started with.
                if (choices[i].equals(chosen)) {
                    item.order = i;
                }
            }
            item.summary = item.sections.get(item.order).title;
            settingItems.add(item);
        }
    }

    public static String getLanguage() {
        return loadLanguages();
    }

    // the chosen language, else the first one supported
    public static String loadLanguages() {
        return appContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("supports_languages", appContext.getResources().getStringArray(ResIds.supports_languages)[0]);
    }

    // titles of the setting names and languages in the app's languages
    private static HashMap<String, String> titles(String key) {
        HashMap<String, String> titles = new HashMap<String, String>();
        if (key.equals("supports_languages")) {
            titles.put("zh", "語言");
            titles.put("gb", "语言");
            titles.put("en", "Language");
        } else if (key.equals("notification_nodes")) {
            titles.put("zh", "推播通知");
            titles.put("gb", "推送通知");
            titles.put("en", "Notifications");
        } else if (key.equals("zh")) {
            titles.put("zh", "繁體中文");
            titles.put("gb", "繁体中文");
            titles.put("en", "Traditional Chinese");
        } else if (key.equals("gb")) {
            titles.put("zh", "簡體中文");
            titles.put("gb", "简体中文");
            titles.put("en", "Simplified Chinese");
        } else if (key.equals("en")) {
            titles.put("zh", "英文");
            titles.put("gb", "英文");
            titles.put("en", "English");
        } else {
            titles.put("zh", key);
        }
        return titles;
    }
}
