/*
 * Shows the clear and close icons together while the watched field holds text, and hides both as
 * GONE once it is empty.
 */
package app.valnovan.list;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

public class ClearButtonTextWatcher implements TextWatcher {
    private final ImageView clearIcon;

    private final ImageView closeIcon;

    public ClearButtonTextWatcher(BookSearchFragment owner, ImageView clearIcon, ImageView closeIcon) {
        this.clearIcon = clearIcon;
        this.closeIcon = closeIcon;
    }

    /**
     * Only the text length after each change matters, so the two earlier callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) { //輸入框有字的話才出現刪除icon
        int length = s.length();
        // For example, typing one character shows both icons, and deleting it removes them from
        // the layout.
        if (length > 0) {
            clearIcon.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
            closeIcon.setVisibility(View.GONE);
        }
    }
}
