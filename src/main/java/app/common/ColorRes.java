/*
 * Copies each colour resource id from R.color into a constant of the same name, so other code
 * refers to ColorRes fields. The values are resource ids, not colours: a Resources or Context call
 * turns one into the colour itself. Deleting or renaming a colour makes its line here fail to
 * compile.
 */
package app.common;

/**
 * Resource ids of the colour resources the code uses.
 */
public final class ColorRes {
    public static final int custom_login_description_color = R.color.custom_login_description_color;
    public static final int custom_navigation_bar_color = R.color.custom_navigation_bar_color;
    public static final int lp_left_color1 = R.color.lp_left_color1;
    public static final int lp_left_color2 = R.color.lp_left_color2;
    public static final int lp_subtitle_text_color = R.color.lp_subtitle_text_color;
    public static final int lp_text_shadow_color = R.color.lp_text_shadow_color;
    public static final int lp_title_text_color = R.color.lp_title_text_color;
    public static final int mp_text_color = R.color.mp_text_color;
    public static final int mp_text_shadow_color = R.color.mp_text_shadow_color;
    public static final int rss_date_color = R.color.rss_date_color;
    public static final int rss_read_title_color = R.color.rss_read_title_color;
    public static final int rss_title_color = R.color.rss_title_color;
}
