package app.core.common;

import app.common.R;

/**
 * Resource ids of the layouts LandingPageFragment uses.
 */
public final class LayoutResources {
    /**
     * R.layout.list from app.common's R, under the same name.
     */
    public static final int list = R.layout.list;
}
