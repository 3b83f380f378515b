/*
 * Shows a list of rows, each a map of field values, as label and value lines, and lets the user
 * select rows with checkboxes to run batch actions on them. getView draws each row from the
 * parallel label, key and type lists and from per-row notes and attributes. The checkbox listener
 * keeps checkBoxStates and checkedCount in step across rows that share a group key, and opens a
 * support action mode whose menu is built from batchActions. Picking an action either opens a
 * DynamicFormFragment with the fields and checked flags, or asks for confirmation and calls
 * submitBatch, which builds the request from the checked rows and clears the selection. Selection
 * state only exists when the restored Bundle held "batchAction", so checkboxes must stay off
 * without it.
 */
package app.list.batch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.ColorRes;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;
import app.common.StringResources;
import app.valnovan.list.DynamicFormFragment;
import app.valnovan.list.PagedListFragment;
import app.list.AbstractActionAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * State is kept in public fields so the nested callback, the anonymous listeners and the static
 * submitBatch can all read and reset the same selection.
 */
public class BatchListAdapter extends AbstractActionAdapter {
    public static final String TAG = BatchListAdapter.class.getSimpleName();
    /**
     * When false, getView skips the whole checkbox block, so checkBoxStates is never read or
     * written while binding.
     */
    public boolean showCheckBox = false;
    /**
     * When false, every row shows the disabled icon instead of a checkable box.
     */
    public boolean checkBoxEnable = true;
    public Context context;
    public LayoutInflater inflater;
    /**
     * One map per row, keyed by field key; its size is the row count and it also supplies the key
     * values that submitBatch sends.
     */
    public List<Map<String, Object>> listItemsData;
    /**
     * Column labels, indexed in parallel with fieldKeys and itemTypes; the column loop runs over
     * fieldKeys, so the other two must be at least as long.
     */
    public List<String> itemLabels;
    public List<String> fieldKeys;
    public List<String> itemTypes;
    public Bundle savedState;
    public String title;
    public String method;
    /**
     * Each entry holds an "itemAction" map (name, submitModule, submitMethod, confirmText), a
     * "param" key list and an optional "field" list; entry i becomes menu item id i + 1.
     */
    public ArrayList<Map<String, Object>> batchActions;
    public List<String> keyAttributes;
    /**
     * Per-row notes indexed by position; a non-empty map is read for "disabled" and
     * "disabledMessage".
     */
    public List<Map<String, String>> batchNotes;
    /**
     * Per-row attributes indexed by position; "groupKey" links rows that are checked together and
     * "targetType" decides whether the arrow icon shows.
     */
    public List<Map<String, Object>> rowsAttributes;
    /**
     * Per-row entries cast to ArrayList; a non-empty entry shows the edit icon for that row.
     */
    public ArrayList<Object> itemActions;
    /**
     * Group id per row; rows without a groupKey get "null" plus their index, a separate
     * placeholder for each row.
     */
    public ArrayList<String> groupKeys;
    /**
     * Checked flag per row, created only in the constructor when batch actions were restored; it
     * must have an entry for every position getView binds.
     */
    public List<Boolean> checkBoxStates;
    /**
     * Current action mode, or null; started by the first checkbox change and set back to null
     * whenever it finishes.
     */
    public ActionMode actionMode;
    /**
     * Points to this adapter so code holding only the adapter or callback reference can call
     * notifyDataSetChanged.
     */
    public BatchListAdapter selfRef;
    /**
     * Number of checked rows, kept up to date by the listener and reset to 0 when the action mode
     * is destroyed or a batch is submitted.
     */
    public int checkedCount = 0;
    public List<Map<String, Object>> actionRows;
    /**
     * Receives the finished action string through performAction in submitBatch.
     */
    public PagedListFragment listFragment;
    public ListView listView;


    /**
     * Stores the given references, then, when a saved Bundle is passed, restores flags, title,
     * method and the serialized per-row lists from it.
     */
    public BatchListAdapter(Context context, List<Map<String, Object>> listItems, List<String> listViewItem,
                            List<String> fieldKey, List<String> itemTypeArray, ActionMode actionMode,
                            Bundle savedInstanceState, ListView listView)  {
        super();
        this.listView = listView;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listItemsData = listItems;
        this.itemLabels = listViewItem;
        this.itemTypes = itemTypeArray;
        this.fieldKeys = fieldKey;
        this.actionMode = actionMode;
        this.savedState = savedInstanceState;
        if (savedInstanceState != null) {
            savedInstanceState.getString(AppUtils.cellColorKey);
            savedInstanceState.getString(AppUtils.cellImageTabKey);
            savedInstanceState.getBoolean("hasNext");

            // Bundle.getBoolean returns false for a missing key, so a Bundle without
            // "CheckBoxEnable" leaves every row's box disabled.
            this.showCheckBox = savedInstanceState.getBoolean("showCheckBox");
            this.checkBoxEnable = savedInstanceState.getBoolean("CheckBoxEnable");

            this.title = savedInstanceState.getString("title");
            this.method = savedInstanceState.getString("method");
            savedInstanceState.getString("module");

            // getSerializable returns null for a missing key, and these casts are unchecked, so a
            // wrong stored type shows up only when an element is used.
            this.batchActions = (ArrayList<Map<String, Object>>) savedInstanceState.getSerializable("batchAction");
            this.batchNotes = (ArrayList<Map<String, String>>) savedInstanceState.getSerializable("batchNote");
            this.rowsAttributes = (List<Map<String, Object>>) savedInstanceState.getSerializable("rowsAttributes");
            this.itemActions = (ArrayList<Object>) savedInstanceState.getSerializable("itemActions");

            if (batchActions != null) {
                AppUtils.checkShowLog("batchAction", this.batchActions.toString());

                // Both lists are sized to the row count at this moment and indexed by the same
                // position as listItemsData; rowsAttributes must then have an entry for every row.
                checkBoxStates = new ArrayList<Boolean>();
                groupKeys = new ArrayList<String>();
                for (int i = 0; i < getCount(); i++) {
                    checkBoxStates.add(false);
                    // Example: groupKey values "A", "A" and none give groupKeys ["A", "A",
                    // "null2"], so checking row 0 also checks row 1 but never row 2.
                    if (rowsAttributes.get(i).get("groupKey") != null) {
                        groupKeys.add((String) rowsAttributes.get(i).get("groupKey"));
                    } else {
                        groupKeys.add("null" + i);
                    }
                }
                int checkBoxStateListSize = checkBoxStates.size();
                int groupKeyListSize = groupKeys.size();
                AppUtils.checkShowLog("checkBoxStateList", "" + checkBoxStates.size());
            }

        }
        AppUtils.checkShowLog("TextListPageAdapter2", "TextListPageAdapter2");

        AppUtils.checkShowLog("getCount", getCount() + "");

        selfRef = this;
    }

    /**
     * The row count comes straight from the data list, so every per-row list is indexed against
     * it.
     */
    @Override
    public int getCount() {
        return listItemsData.size();
    }

    @Override
    public Object getItem(int position) {
        return listItemsData.get(position);
    }

    /**
     * A row's id is its position, so ids change when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the looked-up child views of a row layout so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public CheckBox checkBox;
        public ImageView checkBoxDisabled;
        public ImageView frontColorImage;
        public LinearLayout listItemLayout;
        public LinearLayout itemLayout;
        public ImageView moreIcon;
        public ImageView contentEdit;
        public LinearLayout descriptLayout;
        public TextView bubbleText;
        public ImageView image;
        public RelativeLayout imageContainer;
    }

    /**
     * Binds one row in four steps: checkbox state, stripe color, arrow and edit icons, then the
     * text, bubble and image content built from the row's fields.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its holder stored in the view tag; a recycled row keeps
        // whatever this method does not set again from its previous position.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.lp_valnovan_template,null);
            holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(IdRes.checkBox);
            holder.checkBoxDisabled = convertView.findViewById(IdRes.checkBoxDisable);
            holder.frontColorImage = convertView.findViewById(IdRes.frontItemColorImg);
            holder.listItemLayout = convertView.findViewById(IdRes.listItem);
            holder.itemLayout = convertView.findViewById(IdRes.itemLayout);
            holder.moreIcon = convertView.findViewById(IdRes.more_icon);
            holder.contentEdit = convertView.findViewById(IdRes.content_edit);
            holder.descriptLayout = convertView.findViewById(IdRes.descript);
            holder.bubbleText = convertView.findViewById(IdRes.bubble);
            holder.image = convertView.findViewById(IdRes.image);
            holder.imageContainer = convertView.findViewById(IdRes.imageLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // When checkboxes are turned off as a whole, or the row has a note whose "disabled"
            // value is the string "true", the box is hidden and the disabled icon shown in its
            // place; an empty note map leaves the row checkable.
            if (checkBoxEnable == false || (batchNotes != null && batchNotes.get(position).size() > 0
                    && batchNotes.get(position).get("disabled").equals("true"))) {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBoxDisabled.setVisibility(View.VISIBLE);
            }else{
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBoxDisabled.setVisibility(View.GONE);
            }

            // The old listener is removed before setChecked so that restoring a row's stored state
            // does not fire it and change checkedCount.
            holder.checkBox.setOnCheckedChangeListener(null);
            // With nothing checked, any stale true flag for this row is cleared before the box is
            // set from checkBoxStates.
            if (checkedCount == 0) {
                holder.checkBox.setChecked(false);
                checkBoxStates.set(position, false);
            }

            if (checkBoxStates.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // Checking a row also checks every other row with the same group key, counting each
            // newly checked one; unchecking undoes this. Example: groupKeys ["A", "A", "B"],
            // checking row 0 gives flags [true, true, false] and a count of 2;
            // notifyDataSetChanged redraws row 1 as checked.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedCount++;
                        checkBoxStates.set(position, true);
                        for (int i = 0; i < checkBoxStates.size(); i++) {
                            if ((i != position) && groupKeys.get(i).equals(groupKeys.get(position))) {
                                if (checkBoxStates.get(i) == false) {
                                    checkBoxStates.set(i, true);
                                    checkedCount++;
                                }
                            }

                        }
                        notifyDataSetChanged();

                    } else {
                        checkedCount--;
                        checkBoxStates.set(position, false);
                        for (int i = 0; i < checkBoxStates.size(); i++) {
                            if ((i != position) && groupKeys.get(i).equals(groupKeys.get(position))) {
                                if (checkBoxStates.get(i) == true) {
                                    checkBoxStates.set(i, false);
                                    checkedCount--;
                                }
                            }
                        }
                        notifyDataSetChanged();

                    }

                    // The action mode is started on the first change; the context must be an
                    // AppCompatActivity for this cast.
                    if (actionMode == null) {
                        actionMode = ((AppCompatActivity) context).startSupportActionMode(new ActionModeCallback());
                    }

                    actionMode.setTitle(title);
                    // The subtitle shows the checked count, so with 2 checked rows it reads "選2筆".
                    actionMode.setSubtitle("選" + checkedCount + "筆");

                    // Unchecking the last row ends the mode; finishing it also runs
                    // onDestroyActionMode, which clears every flag again.
                    if (checkedCount == 0) {
                        actionMode.finish();
                        actionMode = null;
                    }

                }
            });
        }


        //***************** 變換背景顏色 **********************//
        // for list view background color change
        int color1 = context.getResources().getColor(ColorRes.lp_left_color1);
        int color2 = context.getResources().getColor(ColorRes.lp_left_color2);
        if (color1 == Color.WHITE) {
            holder.frontColorImage.setVisibility(View.INVISIBLE);
        }else{
            if (position % 2 == 0) {
                holder.frontColorImage.setBackgroundColor(color2);
            }else{
                holder.frontColorImage.setBackgroundColor(color1);
            }
        }

        //***************** 顯示 right arrow icon **********************//
        if (rowsAttributes != null && rowsAttributes.get(position).get("targetType") == null) {
            holder.moreIcon.setVisibility(View.GONE);
            String itemActionsString = "position = " + position + ", itemActions = " + itemActions;

            if (itemActions != null) {
                if (((ArrayList<?>) itemActions.get(position)).size() > 0) {
                    holder.contentEdit.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // Reached when rowsAttributes is null or the row has a targetType, so the arrow shows
            // and the edit icon follows itemActions.
            holder.moreIcon.setVisibility(View.VISIBLE);
            if (itemActions != null) {
                if (((ArrayList<?>) itemActions.get(position)).size() > 0) {
                    holder.contentEdit.setVisibility(View.VISIBLE);
                } else {
                    holder.contentEdit.setVisibility(View.GONE);
                }
            }
        }

        //***************** 列表內容加入到 listItemLayout **********************//
        holder.descriptLayout.removeAllViews();

        // Each column yields one line with a "Label:" prefix when the label is non-empty; for
        // example, label "Name" and value "Bob" give "Name:Bob", and an empty label gives just
        // "Bob".
        for (int columnIndex = 0; columnIndex < fieldKeys.size(); columnIndex++) {
            String itemField = fieldKeys.get(columnIndex).toString();
            String itemString = "null";
            String itemText = "";
            if (itemLabels.get(columnIndex).length() > 0){
                itemText = itemLabels.get(columnIndex) + ":";
            }
            // A key absent from the row map gives null, toString then throws, and the catch skips
            // that column.
            try {
                itemString = listItemsData.get(position).get(itemField).toString();
            } catch (NullPointerException e) {
                continue;
            }
            // A column with no type is drawn the same way as a "normal" one.
            if (itemTypes.get(columnIndex) == null){
                TextView tv = new TextView(context);
                tv.setText(itemText + itemString);
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_normal));
                holder.descriptLayout.addView(tv);
            }
            else if (itemTypes.get(columnIndex).equals("title")){
                itemString = AppUtils.unescapeXml(itemString);
                String itemTitle = itemText + itemString;
                TextView tv = new TextView(context);
                tv.setText(itemTitle);
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_title));
                if (this.method != null) {
                    if (this.method.equals("BookQuery")) {
                        tv.setTypeface(null, Typeface.BOLD);
                        tv.getPaint().setFakeBoldText(true);
                    }
                }
                holder.descriptLayout.addView(tv);

            }
            else if (itemTypes.get(columnIndex).equals("normal")) {
                TextView tv = new TextView(context);
                tv.setText(itemText + itemString);
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_normal));
                holder.descriptLayout.addView(tv);
            }
            else if (itemTypes.get(columnIndex).equals("notice")){
                TextView tv = new TextView(context);
                tv.setText(itemText + itemString);
                tv.setTextColor(Color.parseColor("#228b22"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_notice));
                holder.descriptLayout.addView(tv);
            }
            else if (itemTypes.get(columnIndex).equals("warning")) {
                TextView tv = new TextView(context);
                tv.setText(itemText + itemString);
                tv.setTextColor(Color.parseColor("#dc143c"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_warning));
                holder.descriptLayout.addView(tv);
            }
            else if (itemTypes.get(columnIndex).equals("bubble")){
                holder.bubbleText.setText(" " + itemString + " ");
                holder.bubbleText.setGravity(Gravity.CENTER);
                holder.bubbleText.setVisibility(View.VISIBLE);
                holder.bubbleText.setTextColor(Color.WHITE);
                holder.bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_count));
                GradientDrawable bubbleBgColor = new GradientDrawable();
                bubbleBgColor.setCornerRadius(10);
                bubbleBgColor.setColor(Color.GRAY);
                if (Integer.parseInt(itemString) > 0) {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    bubbleBgColor.setColor(Color.YELLOW);
                    holder.bubbleText.setTextColor(Color.BLACK);
                }
                holder.bubbleText.setBackgroundDrawable(bubbleBgColor);
            }
            else if (itemTypes.get(columnIndex).equals("count")){
                holder.bubbleText.setText(" " + itemString + " ");
                holder.bubbleText.setGravity(Gravity.CENTER);
                holder.bubbleText.setVisibility(View.VISIBLE);
                holder.bubbleText.setTextColor(Color.WHITE);
                holder.bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_count));
                GradientDrawable bubbleBgColor = new GradientDrawable();
                bubbleBgColor.setCornerRadius(10);
                bubbleBgColor.setColor(Color.GRAY);
                if (Integer.parseInt(itemString) > 0) {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    bubbleBgColor.setColor(Color.YELLOW);
                    holder.bubbleText.setTextColor(Color.BLACK);
                }
                holder.bubbleText.setBackgroundDrawable(bubbleBgColor);
            }
            else if (itemTypes.get(columnIndex).equals("image"))
            {
                if (holder.image != null) {
                    if (!itemString.contains("http")) {
                        Drawable localBooleanDraw = AppUtils.loadDrawable(context, itemString);
                        holder.image.setImageDrawable(localBooleanDraw);
                        holder.image.setVisibility(View.VISIBLE);
                    } else {
                        int imageTargetWidth = context.getResources().getInteger(IntResourceIds.lib_list_image_width);
                        int imageTargetHeight = context.getResources().getInteger(IntResourceIds.lib_list_image_height);
                        // Resource sizes are in dp and are turned into pixels by the screen
                        // density and truncated; 60 at density 2.0 gives 120 px.
                        int targetWidth = (int) (imageTargetWidth * context.getResources().getDisplayMetrics().density);
                        int targetHeight = (int) (imageTargetHeight * context.getResources().getDisplayMetrics().density);

                        LinearLayout.LayoutParams imageContainerLayoutParams = new LinearLayout.LayoutParams(targetWidth, targetHeight);
                        imageContainerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        holder.imageContainer.setLayoutParams(imageContainerLayoutParams);

                        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
                        holder.image.setLayoutParams(imageLayoutParams);
                        holder.image.setVisibility(View.VISIBLE);
                        AppUtils.loadImageWithGlide(context, itemString, holder.image, null);
                    }
                }
            }
        }
        // A non-empty note map must hold "disabledMessage"; a non-empty message is added as an
        // extra orange line under the row's fields.
        if (batchNotes != null){
            if (batchNotes.get(position).size() > 0) {
                if (batchNotes.get(position).get("disabledMessage").length() > 0) {
                    TextView tv = new TextView(context);
                    tv.setText(batchNotes.get(position).get("disabledMessage"));
                    tv.setTextColor(Color.parseColor("#ffa500"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(IntResourceIds.lib_list_normal));
                    holder.descriptLayout.addView(tv);
                }
            }
        }
        return convertView;
    }

    /**
     * Builds the action-mode menu from batchActions and turns a menu pick into either a form
     * screen or a confirmed submit.
     */
    public final class ActionModeCallback implements ActionMode.Callback {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            for (int i = 0; i < batchActions.size(); i++) {
                Map<String, Object> actionRecord = batchActions.get(i);
                Map<String, Object> item = (Map<String, Object>) actionRecord.get("itemAction");

                // Menu ids start at 1, not 0, so onActionItemClicked subtracts 1; the third action
                // gets id 3 and maps back to index 2.
                menu.add(Menu.NONE, i + 1, Menu.NONE, item.get("name").toString()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }

            return true;
        }

        /**
         * Returning false tells the framework the menu needed no change.
         */
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
            actionRows = new ArrayList<Map<String, Object>>();
            AppUtils.checkShowLog(""+TAG, "onActionItemClicked");
            AppUtils.checkShowLog(""+TAG, "onActionItemClicked checkBoxStateList size:" + checkBoxStates.toString());
            AppUtils.checkShowLog(""+TAG, "onActionItemClicked batchAction.size():" + batchActions.size());
            AppUtils.checkShowLog(""+TAG, "onActionItemClicked item.getItemId():" + item.getItemId());

            // Ignores ids that do not map to an existing batchActions entry.
            if (batchActions.size() > item.getItemId() - 1) {
                Map<String, Object> actionRecord = batchActions.get(item.getItemId() - 1);
                AppUtils.checkShowLog("data", actionRecord.toString());

                // Stored on the adapter because submitBatch reads keyAttributes when the user
                // confirms later.
                keyAttributes = (List<String>) actionRecord.get("param");

                Map<String, Object> actionDetailRecord = (Map<String, Object>) actionRecord.get("itemAction");
                // The action string is "module:method", and submitBatch appends the parameter part
                // to it.
                String action = actionDetailRecord.get("submitModule")  + ":"
                        + actionDetailRecord.get("submitMethod") ;
                String actionName = (String) actionDetailRecord.get("name");
                String confirmText = (String) actionDetailRecord.get("confirmText");
                if (confirmText != null){
                    AppUtils.checkShowLog("confirmText", confirmText);
                }

                AppUtils.checkShowLog("action", action);

                List<Object> actionFieldRecords = (List<Object>) actionRecord.get("field");
                List<String> actionKeyRecords = (List<String>) actionRecord.get("param");

                // With input fields, a DynamicFormFragment replaces realtabcontent and receives
                // the action, fields, key names, checked flags and all rows; it goes on the back
                // stack so Back returns to the list.
                if (actionFieldRecords != null && actionFieldRecords.size() > 0) {
                    FragmentTransaction fTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

                    Bundle Bundle = new Bundle();

                    Bundle.putString("title", actionName);
                    Bundle.putString("action", action);
                    Bundle.putString("confirmText", confirmText);
                    Bundle.putString("name", actionName);
                    Bundle.putSerializable("data", (Serializable) actionFieldRecords);
                    Bundle.putSerializable("KeyAttribute", (Serializable) actionKeyRecords);

                    // Bundle stores booleans only as a primitive array, so the List<Boolean> is
                    // copied element by element.
                    boolean[] bb = new boolean[checkBoxStates.size()];

                    int j = 0;
                    for (boolean b : checkBoxStates) {
                        bb[j++] = b;
                    }
                    Bundle.putBooleanArray("checkBoxStateList", bb);
                    // listItemsData is cast to Serializable, so the list passed in must be a
                    // serializable implementation such as ArrayList.
                    Bundle.putSerializable("rows", (Serializable) listItemsData);

                    Fragment fragment = new DynamicFormFragment();
                    fragment.setArguments(Bundle);

                    fTransaction.replace(IdRes.realtabcontent, fragment);
                    fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);

                    fTransaction.addToBackStack(null);

                    fTransaction.commit();

                    // The flags were copied into the Bundle first, so finishing the mode, which
                    // clears the selection, does not change what the form receives.
                    if (actionMode != null) {
                        actionMode.finish();
                        actionMode = null;
                    }
                }else
                {
                    AppUtils.checkShowLog("no input", "no input");
                    // Without fields, the action runs only after confirmation: a non-empty
                    // confirmText is the dialog message, otherwise a default question naming the
                    // action is shown; Cancel just closes the dialog.
                    if (confirmText != null && confirmText.length() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("訊息");
                        builder.setMessage(confirmText);
                        builder.setCancelable(false);
                        builder.setNegativeButton(StringResources.common_cancel, null);
                        builder.setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Runs later on confirm, using the keyAttributes set above and the
                                // selection as it stands then.
                                submitBatch(BatchListAdapter.this,action,actionName);
                            }
                        });
                        builder.show();
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle("訊息")
                                .setMessage("您確定要"+actionName+"嗎？")
                                .setNegativeButton(StringResources.common_cancel, null)
                                .setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        submitBatch(BatchListAdapter.this,action,actionName);
                                    }
                                })
                                .show();
                    }
                }

            }

            return true;

        }

        /**
         * Runs whenever the mode ends, including when the user closes it; clears every flag and
         * the count, redraws the list and drops the mode reference.
         */
        public void onDestroyActionMode(ActionMode mode) {
            checkedCount = 0;
            AppUtils.checkShowLog("!!!", "clear list");
            for(int i = 0; i < getCount(); i++)
            {
                checkBoxStates.set(i, false);
            }
            checkedCount = 0;
            selfRef.notifyDataSetChanged();
            actionMode = null;
        }
    }
    /**
     * Builds the request for a batch action and hands it to the list fragment. The format is
     * "&parameter=" followed by, for each key, the key, a colon and the comma-joined values of
     * that key in the checked rows. Example: key "id" with rows 1 and 3 checked gives
     * "&parameter=id:a,c" when those rows hold "a" and "c". keyAttributes, listFragment and
     * actionMode must be set before this runs.
     */
    public static void submitBatch(BatchListAdapter adapter,String action,String actionName) {
        // The outer loop runs once per key and the inner loop over all rows, appending the key's
        // value only for checked rows.
        StringBuffer parameterBuffer = new StringBuffer();
        AppUtils.checkShowLog("checkBoxStateList", adapter.checkBoxStates.toString());
        parameterBuffer.append("&parameter=");
        int j;

        AppUtils.checkShowLog("BatchDebug", "keyAttributeList.size() = " + adapter.keyAttributes.size());
        for (int i = 0; i < adapter.keyAttributes.size(); i++) {
            parameterBuffer.append(adapter.keyAttributes.get(i) + ":");

            boolean firstTime = true;
            for (j = 0; j < adapter.checkBoxStates.size(); j++) {
                if (adapter.checkBoxStates.get(j)) {
                    if (firstTime) {
                        parameterBuffer.append(adapter.listItemsData.get(j).get(adapter.keyAttributes.get(i)));
                        firstTime = false;
                    } else {
                        parameterBuffer.append("," + adapter.listItemsData.get(j).get(adapter.keyAttributes.get(i)));
                    }

                    AppUtils.checkShowLog("BatchDebug", "listItemsData.get(j=" + j + ") = " + adapter.listItemsData.get(j));
                }
                AppUtils.checkShowLog("BatchDebug", "keyAttributeList.get(i=" + i + ") = " + adapter.keyAttributes.get(i));
                AppUtils.checkShowLog("BatchDebug", "listItemsData.get(j).get(keyAttributeList.get(i)) = " + adapter.listItemsData.get(j).get(adapter.keyAttributes.get(i)));
            }
        }

        String parameter = parameterBuffer.toString();
        AppUtils.checkShowLog("parameterBuffer", parameter);

        // With action "M:S" and parameter "&parameter=id:a,c" the final string is
        // "M:S&parameter=id:a,c".
        String actionUrl = action + parameter;

        AppUtils.checkShowLog("actionUrl", actionUrl);

        // After the action is handed over, the selection is cleared and the list redrawn;
        // finishing the mode then runs onDestroyActionMode, which clears it again.
        adapter.listFragment.performAction(actionUrl,actionName);
        adapter.checkedCount = 0;
        AppUtils.checkShowLog("!!!", "clear list");
        for(int i = 0; i < adapter.getCount(); i++)
        {
            adapter.checkBoxStates.set(i, false);
        }
        adapter.selfRef.notifyDataSetChanged();
        adapter.actionMode.finish();
        adapter.actionMode = null;


    }
}
