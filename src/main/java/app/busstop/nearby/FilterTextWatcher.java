/*
 * Feeds each change in the route search box to the adapter's filter, so the list narrows as the
 * user types. The adapter must be a SimpleAdapter and must exist before this watcher is
 * registered; KaohsiungBusFragment meets this by adding the watcher after setting the adapter.
 */
package app.busstop.nearby;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SimpleAdapter;

public class FilterTextWatcher implements TextWatcher {
    public final KaohsiungBusFragment fragment;

    public FilterTextWatcher(KaohsiungBusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 當文字改變時就做過濾搜尋
        ((SimpleAdapter) fragment.adapter).getFilter().filter(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
