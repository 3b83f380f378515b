/*
 * Builds a hold form from the field entries passed in the arguments and sends the choices back as
 * one action URL. onCreate stores the arguments. onCreateView sorts the entries into one pick-up
 * field and one volume field, then builds a padded vertical layout with a label, a hidden spinner
 * and a text for the pick-up field, and a check box list for the volumes. The state these views
 * change is selectedPickupIndex and the adapter's checked array. onOptionsItemSelected reads that
 * state to append each parameter, and reloadData closes the form once the reply has been handled.
 */
package app.valnovan.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.common.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hold (reserve) form of the tpml book detail page, built from the first field group of the
 * BookReservedAdd reply: the "select" field is the pick-up library, shown as a text that opens its
 * spinner; a field with options of any other type lists the volumes to tick; hidden fields are
 * sent as they are. The action bar item "confirm" shows the number of ticked volumes and submits
 * "action&parameter=name:value…" with performAction.
 */
public class ReserveFragment extends PagedListFragment {

    /**
     * The toolbar title, the base URL the parameters are appended to, and an optional hint shown
     * above the fields.
     */
    public String title;
    public String actionUrl;
    public String operationHint;
    /**
     * Each entry holds a "field" map (type, name, text, defaultValue) and, for fields with
     * choices, an "option" list of maps with "text" and "value".
     */
    public ArrayList<Map<String, Object>> fieldData;

    public View rootView;
    public MenuItem confirmItem;
    public boolean dirty = false;

    public Map<String, Object> pickupField;
    public List<Map<String, String>> pickupOptions = new ArrayList<Map<String, String>>();
    public Spinner pickupSpinner;
    public TextView siteView;
    /**
     * Index into pickupOptions of the library that is sent. onCreateView sets it to the option
     * whose value equals the field's defaultValue, and it stays 0 when none matches.
     */
    public int selectedPickupIndex = 0;

    public Map<String, Object> volumeField;
    public VolumeAdapter volumeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        actionUrl = args.getString(AppUtils.actionKey);
        operationHint = args.getString("operationHint");
        // The cast is unchecked, so the "data" argument must be put in as an ArrayList of such
        // maps.
        fieldData = (ArrayList<Map<String, Object>>) args.getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.removeAllViews();
        AppUtils.setToolbarTitle(getActivity(), title, null);

        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 25 dp to pixels for the side padding; at a display density of 2.0 this gives 50
        // px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        layout.setPadding(margin, 0, margin, 0);
        scrollView.addView(layout);
        rootView = scrollView;

        if (operationHint != null && operationHint.length() > 0) {
            TextView hintView = new TextView(getActivity());
            hintView.setText(operationHint);
            layout.addView(hintView);
        }

        // Starts empty so that, with no volume field, the adapter is still built and simply has
        // zero rows.
        List<Map<String, String>> volumeOptions = new ArrayList<Map<String, String>>();
        // Hidden fields are skipped here and read again only when the URL is built. The first
        // "select" field becomes the pick-up field. After that, the first non-hidden field with at
        // least one option becomes the volume field, and this includes a second "select" field,
        // which falls through to the else branch. Any further fields are ignored.
        for (Map<String, Object> entry : fieldData) {
            Map<String, Object> field = (Map<String, Object>) entry.get("field");
            List<Map<String, String>> options = (List<Map<String, String>>) entry.get("option");
            if ("hidden".equals(field.get("type"))) {
                continue;
            }
            if (pickupField == null && "select".equals(field.get("type"))) {
                pickupField = field;
                pickupOptions = options;
            } else if (volumeField == null && options != null && options.size() > 0) {
                volumeField = field;
                volumeOptions = options;
            }
        }

        if (pickupField != null) {
            TextView label = new TextView(getActivity());
            label.setText((CharSequence) pickupField.get("text"));
            layout.addView(label);

            List<String> texts = new ArrayList<String>();
            for (int i = 0; i < pickupOptions.size(); i++) {
                texts.add(pickupOptions.get(i).get("text"));
                // Every option is compared, so if several values equal the default, the last one
                // wins.
                if (pickupOptions.get(i).get("value").equals(pickupField.get("defaultValue"))) {
                    selectedPickupIndex = i;
                }
            }
            pickupSpinner = new Spinner(getActivity(), Spinner.MODE_DIALOG);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, texts);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pickupSpinner.setAdapter(spinnerAdapter);
            pickupSpinner.setVisibility(View.GONE);
            layout.addView(pickupSpinner);

            siteView = new TextView(getActivity());
            siteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            siteView.setOnClickListener(new ProxyClickListener(this));
            layout.addView(siteView);

            pickupSpinner.setOnItemSelectedListener(new CategorySelectListener(this));
            pickupSpinner.setSelection(selectedPickupIndex);
            // Guards the lookup, since a pick-up field with no options would have no entry at
            // index 0.
            if (pickupOptions.size() > 0) {
                siteView.setText(pickupOptions.get(selectedPickupIndex).get("text"));
            }
        }

        volumeAdapter = new VolumeAdapter(volumeOptions);
        if (volumeField != null) {
            TextView label = new TextView(getActivity());
            label.setText((CharSequence) volumeField.get("text"));
            layout.addView(label);

            ListView listView = new ListView(getActivity());
            listView.setAdapter(volumeAdapter);
            layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // the list sits in a scroll view, so it is given the height of all its rows
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ListHeightFitter(this, listView));
        }

        showHeaderImage();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Id 1 is the id that onOptionsItemSelected checks for; the form title doubles as the
        // item's label.
        confirmItem = menu.add(Menu.NONE, 1, Menu.NONE, title);
        confirmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Parameters follow the base URL in a fixed order: hidden fields in data order, then
            // the pick-up value, then the volumes. For example, action "a", hidden h=1, library
            // "lib" set to "B" and volumes "x" and "y" ticked give
            // "a&parameter=h:1&parameter=lib:B&parameter=v:x,y". Values are appended exactly as
            // they are, with no encoding.
            StringBuilder url = new StringBuilder(actionUrl);
            for (Map<String, Object> entry : fieldData) {
                Map<String, Object> field = (Map<String, Object>) entry.get("field");
                if ("hidden".equals(field.get("type"))) {
                    url.append("&parameter=").append(field.get("name")).append(":").append(field.get("defaultValue"));
                }
            }
            if (pickupField != null && pickupOptions.size() > 0) {
                url.append("&parameter=").append(pickupField.get("name")).append(":")
                        .append(pickupOptions.get(selectedPickupIndex).get("value"));
            }
            // The volume parameter is added even when nothing is ticked, and then it has an empty
            // value, as in "v:".
            if (volumeField != null) {
                url.append("&parameter=").append(volumeField.get("name")).append(":").append(volumeAdapter.selectedValues());
            }
            performAction(url.toString(), title);
        }
        // Runs for every item, including the confirm item, so the superclass still sees each
        // selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the tpml header image back as the action bar background; a missing image leaves the bar
     * as it is.
     */
    public void showHeaderImage() {
        try {
            InputStream ims = getActivity().getAssets().open("tpml/images/header.png");
            Drawable d = Drawable.createFromStream(ims, null);
            AppUtils.setActionBarBackground(getActivity(), d);
        } catch (IOException ex) {
            ex.toString();
        }
    }

    /**
     * After the reply has been confirmed, leaves the form.
     */
    @Override
    public void reloadData() {
        // getActivity is null once the fragment is detached, and then there is no back stack to
        // pop.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * One row per volume, a check box with the option's text; selectedCount counts the ticked rows.
     */
    public class VolumeAdapter extends BaseAdapter {
        public final List<Map<String, String>> options;
        /**
         * Holds one flag per option, indexed by list position. It is sized once here, so the
         * options list must not change size afterwards.
         */
        public final boolean[] checked;
        /**
         * Changed only by the check listener in getView, which adds one per tick and subtracts one
         * per untick.
         */
        public int selectedCount = 0;

        public VolumeAdapter(List<Map<String, String>> options) {
            this.options = options;
            this.checked = new boolean[options.size()];
        }

        /** The values of the ticked volumes, separated by commas. */
        public String selectedValues() {
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    if (values.length() > 0) {
                        values.append(",");
                    }
                    values.append(options.get(i).get("value"));
                }
            }
            return values.toString();
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the options carry no ids of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a new check box on every call and ignores convertView. The tick is kept in
            // checked rather than in the view, so a row that is rebuilt after scrolling or a
            // relayout still shows its state.
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(options.get(position).get("text"));
            // The saved state is set before the listener is attached, so restoring a row does not
            // change selectedCount a second time.
            checkBox.setChecked(checked[position]);
            // the count changes before the click listener relabels the confirm item
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked[position] = isChecked;
                    // Relies on the listener firing only when the state really changes, so the
                    // count always matches the number of true flags.
                    selectedCount += isChecked ? 1 : -1;
                }
            });
            checkBox.setOnClickListener(new ActionBarColorListener(ReserveFragment.this));
            return checkBox;
        }
    }
}
