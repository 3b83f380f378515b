/*
 * Toggles the current content page in a favorites store that is kept as JSON in private
 * SharedPreferences, one key per node type. A click finds the fragment's first action of type
 * "myFavorite", whose "NodeType" names the preference key. The stored JSON object is keyed by the
 * fragment's cpId: an existing entry is removed, and a missing one is added with the action's
 * fields and the fragment's arguments. The result is committed, an event is logged, and the
 * favorite button's image is switched to match.
 */
package app.content;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.common.DrawableRes;
import app.common.FlurryLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteClickListener implements View.OnClickListener {
    public final CpFragment fragment;

    public FavoriteClickListener(CpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.actions != null) {
            for (int i = 0; i < fragment.actions.size(); i++) {
                HashMap<String, String> action = (HashMap) fragment.actions.get(i);
                String actionName = action.get("type");
                if (actionName.equals("myFavorite")) {
                    CpFragment cpFragment = fragment;
                    // The inner search stops at the same first "myFavorite" action the outer loop
                    // is handling, so value is that action's "ActionName". It is used only to name
                    // the logged events.
                    String value = null;
                    if (cpFragment.actions != null) {
                        for (int j = 0; j < cpFragment.actions.size(); j++) {
                            HashMap<String, String> action1 = (HashMap) cpFragment.actions.get(j);
                            String actionName1 = action1.get("type");
                            if (actionName1.equals("myFavorite")) {
                                value = action1.get("ActionName");
                                break;
                            }
                        }
                    }

                    // Without a NodeType there is no preference key, so the click does nothing.
                    if (!action.containsKey("NodeType")) {
                        return;
                    }

                    String favoriteKey = action.get("NodeType");
                    SharedPreferences favoriteSp = fragment.context.getSharedPreferences("MyFavorites", Activity.MODE_PRIVATE);
                    String originFavorite = favoriteSp.getString(favoriteKey, null);

                    boolean isAdded = false;
                    JSONObject favoriteList = null;
                    if (originFavorite == null) {
                        favoriteList = new JSONObject();
                    }
                    else
                    {
                        // A stored string that does not parse is treated as an empty list, so the
                        // toggle then adds this page and the commit overwrites the bad value.
                        try
                        {
                            favoriteList = new JSONObject(originFavorite);
                        }
                        catch (Exception ex)
                        {
                            favoriteList = new JSONObject();
                        }
                    }
                    // Example: with stored {"42":{...}} and cpId "42", the entry is removed and
                    // the button shows btn_favorite. With cpId "7", a new entry is added under "7"
                    // and the button shows btn_favorite_added.
                    if (favoriteList.has(fragment.cpId)) {
                        favoriteList.remove(fragment.cpId);
                        isAdded = false;
                        if (value != null) {
                            FlurryLogger.logEvent("CP_Action_" + value + "(取消收藏)", fragment.cpParams);
                        }
                    } else {
                        JSONObject favoriteItem = new JSONObject();
                        // Every entry of the action, including type and NodeType, is copied into
                        // the favorite item.
                        for (Map.Entry<String, String> entry : action.entrySet()) {
                            String key = entry.getKey().toString();
                            String favItemName = entry.getValue();

                            try{
                                favoriteItem.put(key, favItemName);
                            } catch (Exception ex) {
                            }
                        }
                        try
                        {
                            favoriteItem.put("targetType", fragment.rootPath);
                            favoriteItem.put("targetId", fragment.cpId);

                            // Argument keys are put after the action's entries, so an argument
                            // with the same key replaces it. If anything here throws, the item
                            // keeps only what was put before the failure.
                            Bundle arguments = fragment.getArguments();
                            Set<String> paramNames = arguments.keySet();
                            for (String key : paramNames) {
                                String paramValue = arguments.getString(key);
                                favoriteItem.put(key, paramValue);
                            }
                        }
                        catch(Exception ex) {

                        }

                        try {
                            favoriteList.put(fragment.cpId, favoriteItem);
                            isAdded = true;
                            if (value != null) {
                                FlurryLogger.logEvent("CP_Action_" + value, fragment.cpParams);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        SharedPreferences.Editor editor = favoriteSp.edit();
                        editor.putString(favoriteKey, favoriteList.toString());
                        // commit writes synchronously, so the stored list is updated before the
                        // button image changes.
                        editor.commit();
                        if (fragment.favoriteButton != null) {
                            fragment.favoriteButton.setImageDrawable(fragment.context.getResources().getDrawable(isAdded ? DrawableRes.btn_favorite_added : DrawableRes.btn_favorite));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Only the first "myFavorite" action is handled per click.
                    return;
                }
            }
        }
    }
}
