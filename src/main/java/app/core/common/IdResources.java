/*
 * Copies six view ids from app.common's R.id into constants of the same names; the values are ids
 * to pass to findViewById, not views.
 */
package app.core.common;

import app.common.R;

/**
 * Resource ids of the view ids LandingPageFragment uses.
 */
public final class IdResources {
    public static final int cabinetSearchBar = R.id.cabinetSearchBar;
    public static final int iv_background = R.id.iv_background;
    public static final int listView = R.id.listView;
    public static final int progress_bar = R.id.progress_bar;
    public static final int searchLayout = R.id.searchLayout;
    public static final int wrapperLayout = R.id.wrapperLayout;
}
