/*
 * Declares only public static final int constants, each binding a setting name to a fixed int
 * value; the final class has no state or methods. As compile-time constants, these values are
 * copied into every class that reads them, so a changed value takes effect there only after that
 * class is recompiled.
 */
package app.common;

public final class BoolResourceIds {
    /**
     * Java accepts two constants with the same value, so a duplicate added here would compile
     * without any warning; the values in this class are currently all distinct.
     */
    public static final int actionbar_use_custom_color = 2131034115;
    public static final int disableCamera = 2131034121;
    public static final int enableApplySection = 2131034122;
    public static final int enableBringLoginHR3 = 2131034123;
    public static final int enableCustomCertificates = 2131034124;
    public static final int enableCustomStatistical = 2131034125;
    public static final int enableFCMUserIdEncrypt = 2131034126;
    public static final int enableForgetPwd = 2131034127;
    public static final int enableGip = 2131034128;
    public static final int enableLoginDescriptionCustomColor = 2131034129;
    public static final int enableMultiAccountModule = 2131034130;
    public static final int enableMultiCertificates = 2131034131;
    public static final int enableTabView = 2131034132;
    public static final int enableUserInfoAddManualList = 2131034133;
    public static final int open_fcm = 2131034135;
    public static final int should_display_guide = 2131034136;
    public static final int showBarcodeLogo = 2131034137;
    public static final int showBooksHyperlinkZone = 2131034138;
    public static final int showMobileBorrowLogo = 2131034139;
    public static final int showPopularLendRankZone = 2131034140;
    public static final int showUseStatement = 2131034141;
    public static final int tab_use_custom_color = 2131034142;
    public static final int txtCountDownNotShow = 2131034143;
    public static final int useValnoVanAlgorithmForLibraryCard = 2131034144;
    public static final int useReaderCodeToEncode = 2131034145;
    public static final int use_two_levels_lp_section_url_text = 2131034146;
    /**
     * From here on, the entries leave the ascending numeric order of those above, so position in
     * the file carries no meaning.
     */
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int mtrl_btn_textappearance_all_caps = 2131034134;
}
