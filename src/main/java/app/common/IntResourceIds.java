/*
 * Declares only public static final int constants, binding names that mention durations, sizes,
 * counts and options to fixed int values; the final class has no state or methods. Being
 * compile-time constants, the values are inlined into each class that reads them, and those
 * classes must be recompiled after any change.
 */
package app.common;

public final class IntResourceIds {
    /**
     * Values rise by one from line to line through the whole class, apart from a single gap
     * further down, and no two constants share a value.
     */
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int all_space_int = 2131361794;
    public static final int app_bar_elevation_anim_duration = 2131361795;
    public static final int badgeCount = 2131361796;
    public static final int bottom_sheet_slide_duration = 2131361797;
    public static final int cancel_button_image_alpha = 2131361798;
    public static final int config_tooltipAnimTime = 2131361799;
    /**
     * The sequence jumps here from 2131361799 to 2131361805; no constant in this class uses the
     * five values in between.
     */
    public static final int design_snackbar_text_max_lines = 2131361805;
    public static final int design_tab_indicator_anim_duration_ms = 2131361806;
    public static final int google_play_services_version = 2131361807;
    public static final int hide_password_duration = 2131361808;
    public static final int html_default_size = 2131361809;
    /**
     * This name breaks the otherwise alphabetical run of entries, but its value still follows the
     * ascending sequence.
     */
    public static final int valnovan_login_input_limit_size = 2131361810;
    public static final int inputHiddenCodeOption = 2131361811;
    public static final int lib_add_field_text_size = 2131361812;
    public static final int lib_add_title_space_top = 2131361813;
    public static final int lib_add_title_text_size = 2131361814;
    public static final int lib_book_query_new_books_image_height = 2131361815;
    public static final int lib_book_query_new_books_image_width = 2131361816;
    public static final int lib_list_count = 2131361817;
    public static final int lib_list_image_height = 2131361818;
    public static final int lib_list_image_width = 2131361819;
    public static final int lib_list_normal = 2131361820;
    public static final int lib_list_notice = 2131361821;
    public static final int lib_list_title = 2131361822;
    public static final int lib_list_warning = 2131361823;
    public static final int mtrl_badge_max_character_count = 2131361824;
    public static final int mtrl_btn_anim_delay_ms = 2131361825;
    public static final int mtrl_btn_anim_duration_ms = 2131361826;
    public static final int mtrl_calendar_header_orientation = 2131361827;
    public static final int mtrl_calendar_selection_text_lines = 2131361828;
    public static final int mtrl_calendar_year_selector_span = 2131361829;
    public static final int mtrl_card_anim_delay_ms = 2131361830;
    public static final int mtrl_card_anim_duration_ms = 2131361831;
    public static final int mtrl_chip_anim_duration = 2131361832;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361833;
    public static final int show_password_duration = 2131361834;
    public static final int status_bar_notification_info_maxnum = 2131361835;
    /**
     * Java checks neither duplicates nor order, so the ascending order of the values is kept only
     * by hand.
     */
    public static final int timeLimitDynamicInSecond = 2131361836;
}
