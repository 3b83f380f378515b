package app.content;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the local HTML page's WebView the focus when it is touched, so its text fields take input.
 */
public class HtmlTouchListener implements View.OnTouchListener {
    public final HtmlFragment fragment;

    public HtmlTouchListener(HtmlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Focus is asked for on both press and release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        // Returns false so the WebView still gets the event and handles taps and scrolling itself.
        return false;
    }
}
