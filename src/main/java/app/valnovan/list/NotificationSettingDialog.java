/*
 * Shows a titleless dialog that lists the given strings, with a checkbox ticked on the row at
 * selectedIndex. Tapping a row stores its position in the dialog's selectedIndex, sets selected to
 * true and dismisses the dialog, so the caller reads those fields once it closes. A touch outside
 * cancels the dialog and leaves selected false.
 */
package app.valnovan.list;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.common.IdRes;
import app.common.LayoutRes;

public class NotificationSettingDialog extends Dialog{
	public String[] items;
	public Context context;
	public int selectedIndex;
	public boolean selected=false;
	
	public NotificationSettingDialog(Context context,String[] items,int selectedIndex) {
		super(context);
        // The no-title feature must be requested before setContentView, and this order keeps that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.notification_setting_dialog);

        WindowManager.LayoutParams layoutParams=getWindow().getAttributes();
        // Sets the width to half the screen width, for example 540 on a 1080-pixel screen.
        layoutParams.width=context.getResources().getDisplayMetrics().widthPixels/2;

        setCanceledOnTouchOutside(true);
        this.context=context;
        this.items=items;
        this.selectedIndex=selectedIndex;

		// The list view is looked up only after setContentView has installed the layout.
		ListView listView=(ListView)findViewById(IdRes.notificationSettingLV);
		listView.setAdapter(new SettingItemAdapter(context,items,selectedIndex,NotificationSettingDialog.this));
	}

	public class SettingItemAdapter extends BaseAdapter{
        public String[] items;
        public int selectedIndex;
        public int rowHeight;
        public NotificationSettingDialog dialog;
        public LayoutInflater inflater;

        public SettingItemAdapter(Context context, String[] items,int selectedIndex, NotificationSettingDialog dialog){
            this.items=items;
            this.selectedIndex=selectedIndex;
            this.dialog=dialog;
            inflater=LayoutInflater.from(context);
            // Each row is one fifteenth of the screen height, for example 128 pixels on a
            // 1920-pixel screen.
            rowHeight=context.getResources().getDisplayMetrics().heightPixels/15;
        }


        public int getCount() {
            if(items!=null){
                return items.length;
            } else {
                return 0;
            }
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView =inflater.inflate(LayoutRes.notification_setting_item_layout,null);
            android.widget.AbsListView.LayoutParams params=new android.widget.AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, rowHeight);
            itemView.setLayoutParams(params);
            TextView name=(TextView) itemView.findViewById(IdRes.settingName);
            name.setText(items[position]);
            CheckBox checkBox=(CheckBox)itemView.findViewById(IdRes.checkBox);
            // Only the row at the initial selectedIndex is checked; an index of -1 or one past the
            // array checks none.
            checkBox.setChecked(position==selectedIndex ? true:false);

            itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter's own selectedIndex stays unchanged, since the dialog closes at
					// once and the rows are not redrawn.
					dialog.selectedIndex = position;
					dialog.selected = true;
					dialog.dismiss();
				}
			});
            return itemView;
        }
    }
}
