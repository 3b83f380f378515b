/*
 * Settings screen that sets its layout, titles the action bar, reads the node id and node text
 * string arrays from resources, and fills a list view with a settings adapter whose item clicks go
 * to a listener built from this activity and that adapter.
 */
package jaltetix.phone.targettype;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.common.IdRes;
import app.common.LayoutRes;
import app.common.ResIds;
import app.content.SettingItemClickListener;
import app.list.SettingsListAdapter;

public class TargetTypeSetting extends AppCompatActivity
{
	public Context context;
	public static FragmentActivity activity;
	public ListView listView;
	public String[] nodeIds ;
	public String[] nodeTexts ;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.context = this;
		// The static field holds the most recently created instance and is overwritten on each
		// onCreate.
		TargetTypeSetting.activity = this;

		this.setContentView(LayoutRes.targettype_setting);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("設定");

		this.nodeIds = context.getResources().getStringArray(ResIds.setting_additional_node_id);
		this.nodeTexts = context.getResources().getStringArray(ResIds.setting_additional_node_text);

		listView = (ListView) this.findViewById(IdRes.listView);
		SettingsListAdapter adapter = new SettingsListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SettingItemClickListener(this, adapter));
	}
}
