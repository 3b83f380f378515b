/*
 * Shows the supports_languages setting as a single-choice list and, on a tap, stores the choice
 * and updates AppUtils.currentLanguage. It reads the item that AppState.init built, so init must
 * have run first. The page title comes from the argument stored under AppUtils.textKey.
 */
package app.ui.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.model2.LocalizedItem;

/**
 * The language choice of the settings (item supports_languages) as a page: a tap stores the
 * language and makes it the current one.
 */
public class LanguageSetupFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.setToolbarTitle(getActivity(), getArguments().getString(AppUtils.textKey), null);
        LocalizedItem languages = null;
        // If several items share the name, the loop keeps the last one.
        for (LocalizedItem item : AppState.settingItems) {
            if (item.name.equals("supports_languages")) {
                languages = item;
            }
        }
        final LocalizedItem item = languages;
        String[] titles = new String[item.sections.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = item.sections.get(i).localizedTitle();
        }
        ListView listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, titles));
        listView.setItemChecked(item.order, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // order and summary are updated in memory so they agree with the stored value,
                // which AppState.init later matches against the choice names.
                item.order = position;
                item.summary = item.sections.get(position).title;
                AppState.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putString(item.name, item.summary).commit();
                // The choice is written first, because loadLanguages reads it back from the same
                // prefs.
                AppUtils.currentLanguage = AppState.loadLanguages();
            }
        });
        return listView;
    }
}
