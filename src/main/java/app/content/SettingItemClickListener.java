/*
 * Shows an AlertDialog for a settings row and saves the choice into the "settings"
 * SharedPreferences. Rows whose LocalizedItem is visible get a multi-choice list, where each tick
 * maps to a section's collapsed flag and the ticked section titles are saved as a string set.
 * Other rows get a single-choice list that writes order and are saved as one string, the summary.
 * OK stores the change, reloads the language or sends notification nodes for two named settings,
 * and redraws the adapter; Cancel puts back the earlier order.
 */
package app.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.push.AccountHelper;
import app.common.AppUtils;
import app.common.IdRes;
import app.ui.helpers.AppState;
import app.list.SettingsListAdapter;
import app.model2.LocalizedItem;
import app.model2.LocalizedItem.Section;

import jaltetix.phone.targettype.TargetTypeSetting;

import java.util.HashSet;

/**
 * Handles taps on the settings list. Positions below AppState.settingItems.size() open a choice
 * dialog for that setting, the next setting.nodeIds.length positions open a nav link, and any
 * later position does nothing.
 */
public class SettingItemClickListener  implements OnItemClickListener{
	public final TargetTypeSetting setting;
	public final SettingsListAdapter adapter;
	
	public SettingItemClickListener(TargetTypeSetting setting, SettingsListAdapter adapter) {
		this.setting = setting;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < AppState.settingItems.size()) {
			final LocalizedItem item = AppState.settingItems.get(position);
			boolean visible = item.visible;
			AlertDialog.Builder builder = new AlertDialog.Builder(setting);
			builder.setTitle(item.localizedTitle());
			
			// Three parallel arrays sized by the section count: checkedItems seeds the dialog,
			// while selection collects the ticks and is only applied on OK.
			final String[] items = new String[item.sections.size()];
			final boolean[] checkedItems = new boolean[item.sections.size()];
			final boolean[] selection = new boolean[item.sections.size()];
			// Captured before the dialog opens because the single-choice callback writes order at
			// once; Cancel puts this value back.
			int originalOrder = item.order;
			for (int i = 0; i < items.length; i++) {
				items[i] = item.sections.get(i).localizedTitle();
				selection[i] = checkedItems[i] = item.sections.get(i).collapsed;
			}
			if (item.visible) {
				builder.setMultiChoiceItems(items, checkedItems,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							selection[which] = isChecked;
						}
					});
			} else {
				// The list starts checked at item.order, so order must be a valid index into
				// sections.
				builder.setSingleChoiceItems(items, item.order,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Each tap changes order right away, before OK or Cancel is pressed.
						AppState.settingItems.get(position).order = which;
					}
				});
			}

			builder.setPositiveButton(AppUtils.translate("OK"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LocalizedItem item = AppState.settingItems.get(position);
							if (item.visible) {
								for (int i = 0; i < items.length; i++) {
									item.sections.get(i).collapsed = selection[i];
								}
							}
							// summary comes from the section at order for both row kinds; e.g.
							// order 2 with three sections gives the third section's title.
							item.summary = item.sections.get(item.order).title;
							SharedPreferences sp = AppState.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
							SharedPreferences.Editor spe = sp.edit();
							item = AppState.settingItems.get(position);
							if (item.visible) {
								HashSet<String> set = new HashSet<String>();
								for (int i = 0; i < item.sections.size(); i++) {
									Section s = item.sections.get(i);
									if (s.collapsed) {
										set.add(s.title);
									}
								}
								// The set holds titles, not indexes: with sections A, B and C and
								// only B ticked, the stored set is {B}.
								spe.putStringSet(item.name, set);
							} else {
								spe.putString(item.name, item.summary);
							}
							// commit writes synchronously, so the stored value is in place before
							// the follow-up actions below run.
							spe.commit();
							
							if (item.name.equals("supports_languages")) {	
								AppUtils.currentLanguage = AppState.loadLanguages();
							} else if (item.name.equals("notification_nodes")) {
								AccountHelper.sendNodes(setting.context);
							}
							adapter.notifyDataSetChanged();
						}
					});
			builder.setNegativeButton(AppUtils.translate("Cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LocalizedItem item = AppState.settingItems.get(position);
							if (!item.visible) {
								// Only single-choice rows need restoring; multi-choice edits
								// stayed in selection and never reached the item.
								item.order = originalOrder;
							}
							adapter.notifyDataSetChanged();
						}
					});
			builder.show();
		} else if (position < AppState.settingItems.size() + setting.nodeIds.length) {
			// Nav rows follow the setting rows, so the index is offset by the settings count.
			// nodeTexts is indexed in parallel with nodeIds.
			String navLink = setting.nodeIds[position-AppState.settingItems.size()];
			final String linkTitle = setting.nodeTexts[position-AppState.settingItems.size()];
			Bundle bundle = new Bundle();
			// A link such as "cp:123" splits into type "cp" and id "123"; a link without a colon
			// is skipped, and parts after the second are not used.
			String[] idParts = navLink.split(":");
			if (idParts.length >= 2) {
				bundle.putString("targetType", idParts[0]);
				bundle.putString("targetId", idParts[1]);
				bundle.putString(AppUtils.textKey, linkTitle);
				if (idParts[0].equalsIgnoreCase("cp")) {
					// Only "cp" links open a page here, by replacing fragment_container with a
					// CpFragment on the back stack.
					FragmentTransaction ft = this.setting.getSupportFragmentManager().beginTransaction();
					Fragment articlePage = new CpFragment();
					articlePage.setArguments(bundle);
					ft.replace(IdRes.fragment_container, articlePage);
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		}
	}

}
