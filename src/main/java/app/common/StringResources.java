/*
 * Maps each name to a fixed int identifier and holds no other state or behavior. Every value
 * shares the upper bits 0x7f11 and differs in its low 16 bits, which rise with declaration order
 * from 0x0000 to 0x016e, with some gaps. Fields given a literal at their declaration are
 * compile-time constants, and the compiler copies them into any class that reads them. The
 * remaining fields are declared blank and assigned in the static initializer at the end, so their
 * values are read from this class at run time once it has been initialized. Nothing here writes to
 * a field after initialization.
 */
package app.common;

/**
 * The class is final and declares only static fields, so an instance would carry no data; lookups
 * go through the class name, e.g. StringResources.app_name yields 0x7f110027.
 */
public final class StringResources {
    /**
     * This leading run climbs by one from 0x7f110000 to 0x7f11001a, giving 27 consecutive ids for
     * the 27 abc_ names. Each is a literal, so a class that reads one is compiled with the number
     * itself, and changing a literal here does not reach that class until it is recompiled too.
     */
    public static final int abc_action_bar_home_description = 0x7f110000;
    public static final int abc_action_bar_up_description = 0x7f110001;
    public static final int abc_action_menu_overflow_description = 0x7f110002;
    public static final int abc_action_mode_done = 0x7f110003;
    public static final int abc_activity_chooser_view_see_all = 0x7f110004;
    public static final int abc_activitychooserview_choose_application = 0x7f110005;
    public static final int abc_capital_off = 0x7f110006;
    public static final int abc_capital_on = 0x7f110007;
    public static final int abc_menu_alt_shortcut_label = 0x7f110008;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;
    public static final int abc_menu_delete_shortcut_label = 0x7f11000a;
    public static final int abc_menu_enter_shortcut_label = 0x7f11000b;
    public static final int abc_menu_function_shortcut_label = 0x7f11000c;
    public static final int abc_menu_meta_shortcut_label = 0x7f11000d;
    public static final int abc_menu_shift_shortcut_label = 0x7f11000e;
    public static final int abc_menu_space_shortcut_label = 0x7f11000f;
    public static final int abc_menu_sym_shortcut_label = 0x7f110010;
    public static final int abc_prepend_shortcut_label = 0x7f110011;
    public static final int abc_search_hint = 0x7f110012;
    public static final int abc_searchview_description_clear = 0x7f110013;
    public static final int abc_searchview_description_query = 0x7f110014;
    public static final int abc_searchview_description_search = 0x7f110015;
    public static final int abc_searchview_description_submit = 0x7f110016;
    public static final int abc_searchview_description_voice = 0x7f110017;
    public static final int abc_shareactionprovider_share_with = 0x7f110018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110019;
    public static final int abc_toolbar_collapse_description = 0x7f11001a;
    /**
     * action_settings takes 0x7f11001b, the next id after the abc_ run; the seven all_code_
     * entries that follow continue at 0x7f11001c through 0x7f110022 but receive those values in
     * the static block.
     */
    public static final int action_settings = 0x7f11001b;
    /**
     * Without an initializer this is a blank static final that the static block must assign
     * exactly once; leaving it unassigned or assigning it twice is a compile error. Its
     * declaration has no constant expression, so unlike the literal fields it cannot serve as a
     * switch case label or an annotation element.
     */
    public static final int all_code_china_copy_query_sample_1;
    public static final int all_code_china_copy_query_sample_2_1;
    public static final int all_code_china_copy_query_sample_3_1;
    public static final int all_code_china_copy_query_sample_3_2;
    public static final int all_code_china_copy_query_sample_3_3;
    public static final int all_code_china_copy_query_sample_3_4;
    public static final int all_code_china_copy_query_sample_3_5;
    /**
     * The two channel ids are assigned later as 0x7f110023 and 0x7f110024, so
     * all_registered_channel is exactly one above all_devices_channel.
     */
    public static final int all_devices_channel;
    public static final int all_registered_channel;
    /**
     * Literal and blank fields share one numeric sequence: already_registered holds 0x7f110025
     * here, app_exit_check gets 0x7f110026 in the static block, and app_name is a literal again at
     * 0x7f110027. A new field must take a value that neither place already uses.
     */
    public static final int already_registered = 0x7f110025;
    public static final int app_exit_check;
    public static final int app_name = 0x7f110027;
    public static final int appbar_scrolling_view_behavior = 0x7f110028;
    /**
     * These two hold only the ids 0x7f110029 and 0x7f11002a; assets_folder_file_count is an
     * identifier like the rest, not a count of files.
     */
    public static final int assets_folder;
    public static final int assets_folder_file_count;
    public static final int back_home = 0x7f11002b;
    public static final int borrow_book_txt_api;
    public static final int bottom_sheet_behavior = 0x7f11002d;
    public static final int character_counter_content_description = 0x7f11002e;
    public static final int character_counter_overflowed_content_description = 0x7f11002f;
    public static final int character_counter_pattern = 0x7f110030;
    public static final int checking_network = 0x7f110031;
    public static final int chip_text = 0x7f110032;
    /**
     * After this field's 0x7f110033 the next value in use is common_agree's 0x7f110035. No field
     * here holds 0x7f110034, nor 0x7f110062, 0x7f110079, 0x7f11007c, 0x7f110088 to 0x7f11008b,
     * 0x7f110128, 0x7f110135 or 0x7f11015b to 0x7f11015e.
     */
    public static final int clear_text_end_icon_content_description = 0x7f110033;
    /**
     * The common_ group alternates between the two styles. common_back is the literal 0x7f110037,
     * while common_cancel and common_confirm receive 0x7f110038 and 0x7f110039 in the static
     * block, so code that needs a compile-time constant can use only the literal ones.
     */
    public static final int common_agree;
    public static final int common_alert;
    public static final int common_back = 0x7f110037;
    public static final int common_cancel;
    public static final int common_confirm;
    public static final int common_delete = 0x7f11003a;
    public static final int common_error;
    public static final int common_exit = 0x7f11003c;
    public static final int common_faild;
    /**
     * The 15 common_google_play_services_ fields form an unbroken literal run from 0x7f11003e to
     * 0x7f11004c (0x4c - 0x3e + 1 = 15).
     */
    public static final int common_google_play_services_enable_button = 0x7f11003e;
    public static final int common_google_play_services_enable_text = 0x7f11003f;
    public static final int common_google_play_services_enable_title = 0x7f110040;
    public static final int common_google_play_services_install_button = 0x7f110041;
    public static final int common_google_play_services_install_text = 0x7f110042;
    public static final int common_google_play_services_install_title = 0x7f110043;
    public static final int common_google_play_services_notification_channel_name = 0x7f110044;
    public static final int common_google_play_services_notification_ticker = 0x7f110045;
    public static final int common_google_play_services_unknown_issue = 0x7f110046;
    public static final int common_google_play_services_unsupported_text = 0x7f110047;
    public static final int common_google_play_services_update_button = 0x7f110048;
    public static final int common_google_play_services_update_text = 0x7f110049;
    public static final int common_google_play_services_update_title = 0x7f11004a;
    public static final int common_google_play_services_updating_text = 0x7f11004b;
    public static final int common_google_play_services_wear_update_text = 0x7f11004c;
    public static final int common_loading = 0x7f11004d;
    public static final int common_loading_data_failed = 0x7f11004e;
    /**
     * These three differently spelled disconnect names are three separate ids, 0x7f11004f,
     * 0x7f110050 and 0x7f110051, all set in the static block.
     */
    public static final int common_networkDisconnectTitle;
    public static final int common_networkDisconnectkMsg;
    public static final int common_network_disconnect_msg;
    public static final int common_open_on_phone = 0x7f110052;
    public static final int common_processing;
    public static final int common_processingdata = 0x7f110054;
    public static final int common_refuse;
    public static final int common_save = 0x7f110056;
    public static final int common_signin_button_text = 0x7f110057;
    public static final int common_signin_button_text_long = 0x7f110058;
    public static final int common_sorry;
    public static final int common_success = 0x7f11005a;
    public static final int common_tip;
    public static final int common_wait;
    public static final int common_warm_tip;
    public static final int common_warning = 0x7f11005e;
    /**
     * custom_navigation_bar receives 0x7f11005f, one below data_load's literal 0x7f110060, so the
     * static block values fit into the same ascending order as the literal ones.
     */
    public static final int custom_navigation_bar;
    public static final int data_load = 0x7f110060;
    public static final int data_source;
    public static final int delete_folder;
    /**
     * ebookColibId is the only literal among the four ebook names, at 0x7f110064; the other three
     * follow at 0x7f110065 to 0x7f110067 from the static block.
     */
    public static final int ebookColibId = 0x7f110064;
    public static final int ebookHomepage;
    public static final int ebookHyreadType;
    public static final int ebookUnit;
    public static final int enable_borrow_book = 0x7f110068;
    public static final int enable_cp_sharing;
    public static final int enable_library_card = 0x7f11006a;
    public static final int error_config = 0x7f11006b;
    public static final int error_icon_content_description = 0x7f11006c;
    public static final int exposed_dropdown_menu_content_description = 0x7f11006d;
    /**
     * The eight external_api_ ids run from 0x7f11006e to 0x7f110075 without a gap, all assigned in
     * the static block, so none of them can appear as a switch case label.
     */
    public static final int external_api_absence_class_lp;
    public static final int external_api_kaohsiung_bus_estimatetime_lp;
    public static final int external_api_kaohsiung_bus_lp;
    public static final int external_api_kaohsiung_bus_stop_lp;
    public static final int external_api_kaohsiung_bus_stop_static_lp;
    public static final int external_api_kaohsiung_foods_lp;
    public static final int external_api_student_class_lp;
    public static final int external_api_teacher_class_lp;
    public static final int fab_transformation_scrim_behavior = 0x7f110076;
    public static final int fab_transformation_sheet_behavior = 0x7f110077;
    public static final int fcm_fallback_notification_channel_label = 0x7f110078;
    /**
     * flurry_api_key holds the int 0x7f11007a, an identifier and not key text.
     */
    public static final int flurry_api_key;
    /**
     * In the gcm_ names the two styles interleave: 0x7f11007b and 0x7f11007d come from the static
     * block, gcm_error to gcm_registered are literals 0x7f11007e to 0x7f110081, the next three get
     * 0x7f110082 to 0x7f110084 in the static block, and gcm_unregistered is the literal
     * 0x7f110085.
     */
    public static final int gcm_application_id;
    public static final int gcm_deleted;
    public static final int gcm_error = 0x7f11007e;
    public static final int gcm_message = 0x7f11007f;
    public static final int gcm_recoverable_error = 0x7f110080;
    public static final int gcm_registered = 0x7f110081;
    public static final int gcm_sender_id;
    public static final int gcm_server;
    public static final int gcm_server_receive_message;
    public static final int gcm_unregistered = 0x7f110085;
    /**
     * gird_margin_top holds the id 0x7f110086, an int like every other field here and not a
     * measurement.
     */
    public static final int gird_margin_top;
    public static final int google_analytics_api_key = 0x7f110087;
    /**
     * hash_header gets 0x7f11008c, four above google_analytics_api_key's 0x7f110087; hello_world
     * continues at 0x7f11008d.
     */
    public static final int hash_header;
    public static final int hello_world = 0x7f11008d;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f11008e;
    /**
     * The valnovan_ block spans 0x7f11008f to 0x7f1100e7, 89 consecutive ids (0xe7 - 0x8f + 1 =
     * 89), and sits between hide_bottom_view_on_scroll_behavior and icon_content_description in
     * both declaration and numeric order.
     */
    public static final int valnovan_apply_agree = 0x7f11008f;
    public static final int valnovan_apply_info_content = 0x7f110090;
    public static final int valnovan_apply_info_title = 0x7f110091;
    public static final int valnovan_apply_online = 0x7f110092;
    public static final int valnovan_apply_to = 0x7f110093;
    public static final int valnovan_book_hyperlink_title = 0x7f110094;
    public static final int valnovan_book_search_title = 0x7f110095;
    public static final int valnovan_borrow_scanner_prompt = 0x7f110096;
    public static final int valnovan_btn_new_books_list_txt = 0x7f110097;
    public static final int valnovan_btn_scanner = 0x7f110098;
    public static final int valnovan_gen_qrcode = 0x7f110099;
    public static final int valnovan_ill_btn1 = 0x7f11009a;
    public static final int valnovan_ill_field1 = 0x7f11009b;
    public static final int valnovan_ill_field2 = 0x7f11009c;
    public static final int valnovan_ill_field3 = 0x7f11009d;
    public static final int valnovan_ill_msg1 = 0x7f11009e;
    public static final int valnovan_ill_msg2 = 0x7f11009f;
    public static final int valnovan_ill_msg3 = 0x7f1100a0;
    public static final int valnovan_ill_msg_faild = 0x7f1100a1;
    public static final int valnovan_ill_msg_success = 0x7f1100a2;
    public static final int valnovan_lbs_info_text = 0x7f1100a3;
    public static final int valnovan_lbs_period_text = 0x7f1100a4;
    public static final int valnovan_login_account = 0x7f1100a5;
    /**
     * Blank entries inside the block still take the next value in line: valnovan_login_account is
     * 0x7f1100a5, this one gets 0x7f1100a6 in the static block, and
     * valnovan_login_account_nickname resumes the literals at 0x7f1100a7.
     */
    public static final int valnovan_login_account_exist;
    public static final int valnovan_login_account_nickname = 0x7f1100a7;
    public static final int valnovan_login_account_tip = 0x7f1100a8;
    public static final int valnovan_login_add_account = 0x7f1100a9;
    public static final int valnovan_login_add_multi_account = 0x7f1100aa;
    public static final int valnovan_login_add_multi_account_prompt = 0x7f1100ab;
    public static final int valnovan_login_apply = 0x7f1100ac;
    /**
     * These four blank fields in a row are filled with 0x7f1100ad to 0x7f1100b0 by the static
     * block, and the literal 0x7f1100b1 on valnovan_login_forget_pw continues the same sequence.
     */
    public static final int valnovan_login_cancel;
    public static final int valnovan_login_certain;
    public static final int valnovan_login_error_msg_account_pw_cant_be_empty;
    public static final int valnovan_login_forget;
    public static final int valnovan_login_forget_pw = 0x7f1100b1;
    public static final int valnovan_login_id = 0x7f1100b2;
    public static final int valnovan_login_id_hint;
    public static final int valnovan_login_input_error;
    public static final int valnovan_login_input_limit;
    public static final int valnovan_login_intro = 0x7f1100b6;
    public static final int valnovan_login_key_in_id = 0x7f1100b7;
    public static final int valnovan_login_logout = 0x7f1100b8;
    public static final int valnovan_login_message_title = 0x7f1100b9;
    public static final int valnovan_login_multi_account_save = 0x7f1100ba;
    public static final int valnovan_login_multi_account_store = 0x7f1100bb;
    public static final int valnovan_login_nickname_tip = 0x7f1100bc;
    public static final int valnovan_login_pwd = 0x7f1100bd;
    public static final int valnovan_login_pwd_hint;
    public static final int valnovan_login_save = 0x7f1100bf;
    public static final int valnovan_login_select_account = 0x7f1100c0;
    public static final int valnovan_login_sign_up = 0x7f1100c1;
    public static final int valnovan_login_sure_delete;
    public static final int valnovan_lp_book_has_lent = 0x7f1100c3;
    /**
     * The three blank valnovan_lp_ fields here and the one after them take 0x7f1100c4 to
     * 0x7f1100c7; valnovan_lp_search_no_data_tmpl is an int id and holds no template text itself.
     */
    public static final int valnovan_lp_no_book_data;
    public static final int valnovan_lp_no_data;
    public static final int valnovan_lp_search_no_data_tmpl;
    public static final int valnovan_lp_search_no_reserve_data;
    public static final int valnovan_mycoll_btn = 0x7f1100c8;
    public static final int valnovan_mycoll_field1 = 0x7f1100c9;
    public static final int valnovan_mycoll_field2 = 0x7f1100ca;
    public static final int valnovan_mycoll_field3 = 0x7f1100cb;
    public static final int valnovan_new_account_hint = 0x7f1100cc;
    public static final int valnovan_new_books_zone_title = 0x7f1100cd;
    public static final int valnovan_new_nickname_hint = 0x7f1100ce;
    public static final int valnovan_popular_lend_title = 0x7f1100cf;
    public static final int valnovan_qrcode_option_prompt;
    public static final int valnovan_qrcode_option_prompt_for_accounts;
    public static final int valnovan_qrcode_switch_account = 0x7f1100d2;
    /**
     * valnovan_reserve_btn1 (0x7f1100d3) and valnovan_reserve_system_busy (0x7f1100da) are the
     * only blank reserve fields; the six between them are literals 0x7f1100d4 to 0x7f1100d9.
     */
    public static final int valnovan_reserve_btn1;
    public static final int valnovan_reserve_error1 = 0x7f1100d4;
    public static final int valnovan_reserve_error2 = 0x7f1100d5;
    public static final int valnovan_reserve_field1 = 0x7f1100d6;
    public static final int valnovan_reserve_field2 = 0x7f1100d7;
    public static final int valnovan_reserve_msg_faild = 0x7f1100d8;
    public static final int valnovan_reserve_msg_success = 0x7f1100d9;
    public static final int valnovan_reserve_system_busy;
    public static final int valnovan_scan_not_found = 0x7f1100db;
    /**
     * The valnovan_sdi_ fields are all literals, eleven ids from 0x7f1100dc to 0x7f1100e6, which
     * readers get inlined at compile time.
     */
    public static final int valnovan_sdi_error1 = 0x7f1100dc;
    public static final int valnovan_sdi_error2 = 0x7f1100dd;
    public static final int valnovan_sdi_error3 = 0x7f1100de;
    public static final int valnovan_sdi_field_expire = 0x7f1100df;
    public static final int valnovan_sdi_field_expire_unit = 0x7f1100e0;
    public static final int valnovan_sdi_field_item = 0x7f1100e1;
    public static final int valnovan_sdi_field_note = 0x7f1100e2;
    public static final int valnovan_sdi_field_period = 0x7f1100e3;
    public static final int valnovan_sdi_msg_faild = 0x7f1100e4;
    public static final int valnovan_sdi_msg_success = 0x7f1100e5;
    public static final int valnovan_sdi_title = 0x7f1100e6;
    public static final int valnovan_teacher_zone_title = 0x7f1100e7;
    public static final int icon_content_description = 0x7f1100e8;
    /**
     * index and index_page_class take 0x7f1100e9 and 0x7f1100ea from the static block, while
     * index_page_columns is the literal 0x7f1100eb, so only the last of the three is a
     * compile-time constant.
     */
    public static final int index;
    public static final int index_page_class;
    public static final int index_page_columns = 0x7f1100eb;
    /**
     * These four is-prefixed fields are the int ids 0x7f1100ec to 0x7f1100ef, not booleans; Java
     * rejects using one directly as an if condition.
     */
    public static final int isOpenLBS;
    public static final int isPwUrlEncode;
    public static final int isShowLog;
    public static final int isUseSelectorAtSearch;
    public static final int item_view_role_description = 0x7f1100f0;
    public static final int kilo_meter = 0x7f1100f1;
    public static final int library_card_txt_api;
    /**
     * login through logout alternate between literal and static-block values, one per name, across
     * 0x7f1100f3 to 0x7f1100f7.
     */
    public static final int login = 0x7f1100f3;
    public static final int login_failed;
    public static final int login_first = 0x7f1100f5;
    public static final int logining;
    public static final int logout = 0x7f1100f7;
    /**
     * maps_api_key is the int id 0x7f1100f8 and carries no key text.
     */
    public static final int maps_api_key = 0x7f1100f8;
    public static final int material_slider_range_end = 0x7f1100f9;
    public static final int material_slider_range_start = 0x7f1100fa;
    public static final int msg_btn_ok = 0x7f1100fb;
    public static final int msg_error_barCodeNotExist = 0x7f1100fc;
    public static final int msg_error_title = 0x7f1100fd;
    public static final int msg_format = 0x7f1100fe;
    public static final int msg_result_succeeded = 0x7f1100ff;
    /**
     * The mtrl_ ids are literals in one unbroken run from 0x7f110100 to 0x7f110122; the
     * mtrl_picker_ names alone cover 0x7f110104 to 0x7f110122, 31 values.
     */
    public static final int mtrl_badge_numberless_content_description = 0x7f110100;
    public static final int mtrl_chip_close_icon_content_description = 0x7f110101;
    public static final int mtrl_exceed_max_badge_number_content_description = 0x7f110102;
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f110103;
    public static final int mtrl_picker_a11y_next_month = 0x7f110104;
    public static final int mtrl_picker_a11y_prev_month = 0x7f110105;
    public static final int mtrl_picker_announce_current_selection = 0x7f110106;
    public static final int mtrl_picker_cancel = 0x7f110107;
    public static final int mtrl_picker_confirm = 0x7f110108;
    public static final int mtrl_picker_date_header_selected = 0x7f110109;
    public static final int mtrl_picker_date_header_title = 0x7f11010a;
    public static final int mtrl_picker_date_header_unselected = 0x7f11010b;
    public static final int mtrl_picker_day_of_week_column_header = 0x7f11010c;
    public static final int mtrl_picker_invalid_format = 0x7f11010d;
    public static final int mtrl_picker_invalid_format_example = 0x7f11010e;
    public static final int mtrl_picker_invalid_format_use = 0x7f11010f;
    public static final int mtrl_picker_invalid_range = 0x7f110110;
    public static final int mtrl_picker_navigate_to_year_description = 0x7f110111;
    public static final int mtrl_picker_out_of_range = 0x7f110112;
    public static final int mtrl_picker_range_header_only_end_selected = 0x7f110113;
    public static final int mtrl_picker_range_header_only_start_selected = 0x7f110114;
    public static final int mtrl_picker_range_header_selected = 0x7f110115;
    public static final int mtrl_picker_range_header_title = 0x7f110116;
    public static final int mtrl_picker_range_header_unselected = 0x7f110117;
    public static final int mtrl_picker_save = 0x7f110118;
    public static final int mtrl_picker_text_input_date_hint = 0x7f110119;
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f11011a;
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f11011b;
    public static final int mtrl_picker_text_input_day_abbr = 0x7f11011c;
    public static final int mtrl_picker_text_input_month_abbr = 0x7f11011d;
    public static final int mtrl_picker_text_input_year_abbr = 0x7f11011e;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f11011f;
    public static final int mtrl_picker_toggle_to_day_selection = 0x7f110120;
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f110121;
    public static final int mtrl_picker_toggle_to_year_selection = 0x7f110122;
    /**
     * myEbookUrl, myLendhistoryUrl and network_error_msg take 0x7f110123 to 0x7f110125 in the
     * static block, right after the last mtrl_ literal.
     */
    public static final int myEbookUrl;
    public static final int myLendhistoryUrl;
    public static final int network_error_msg;
    public static final int network_error_title = 0x7f110126;
    public static final int news_notification = 0x7f110127;
    /**
     * open_gcm is 0x7f110129, two above news_notification's 0x7f110127; the options_ literals then
     * run from 0x7f11012a to 0x7f11012d.
     */
    public static final int open_gcm;
    public static final int options_clear = 0x7f11012a;
    public static final int options_exit = 0x7f11012b;
    public static final int options_register = 0x7f11012c;
    public static final int options_unregister = 0x7f11012d;
    /**
     * pagesize is the id 0x7f11012e, not a page size; reading it yields that number and nothing
     * else.
     */
    public static final int pagesize;
    public static final int password_toggle_content_description = 0x7f11012f;
    public static final int path_password_eye = 0x7f110130;
    public static final int path_password_eye_mask_strike_through = 0x7f110131;
    public static final int path_password_eye_mask_visible = 0x7f110132;
    public static final int path_password_strike_through = 0x7f110133;
    public static final int pre_page = 0x7f110134;
    /**
     * register_favorite_nodes_url takes 0x7f110136, two above pre_page's 0x7f110134.
     */
    public static final int register_favorite_nodes_url;
    /**
     * The rss_ names span 0x7f110137 to 0x7f11013f. rss_no_item, rss_set_favorites and
     * rss_set_unfavorites are literals at 0x7f11013a, 0x7f11013c and 0x7f11013e, and the other six
     * come from the static block.
     */
    public static final int rss_display_date_in_cp;
    public static final int rss_display_date_in_list;
    public static final int rss_display_next_page_indicator;
    public static final int rss_no_item = 0x7f11013a;
    public static final int rss_read_more;
    public static final int rss_set_favorites = 0x7f11013c;
    public static final int rss_set_isread;
    public static final int rss_set_unfavorites = 0x7f11013e;
    public static final int rss_set_unread;
    /**
     * The three sdcard_ ids, 0x7f110140 to 0x7f110142, are all static-block values.
     */
    public static final int sdcard_file_notfound;
    public static final int sdcard_no_space;
    public static final int sdcard_unmounted;
    public static final int search_bus_no = 0x7f110143;
    public static final int search_menu_title = 0x7f110144;
    /**
     * Only server_registering (0x7f110147) is a literal in the server_ group; the four around it
     * take 0x7f110145, 0x7f110146, 0x7f110148 and 0x7f110149 from the static block.
     */
    public static final int server_register_error;
    public static final int server_registered;
    public static final int server_registering = 0x7f110147;
    public static final int server_unregister_error;
    public static final int server_unregistered;
    public static final int service_error_msg;
    public static final int service_error_msg2;
    public static final int service_root;
    public static final int show_gcm_register_state = 0x7f11014d;
    /**
     * The four show_ fields from here get 0x7f11014e to 0x7f110151, directly after the literal
     * show_gcm_register_state at 0x7f11014d.
     */
    public static final int show_new_books_zone;
    public static final int show_online_apply_card;
    public static final int show_sort_option_in_list_page;
    public static final int show_teacher_zone;
    public static final int specified_channel;
    public static final int statistics_api;
    public static final int status_bar_notification_info_overflow = 0x7f110154;
    public static final int system_error_web_path_not_found = 0x7f110155;
    public static final int system_error_web_path_null;
    /**
     * tab_count and tab_notify_location hold the ids 0x7f110157 and 0x7f110158; tab_count is an
     * identifier, not a number of tabs.
     */
    public static final int tab_count;
    public static final int tab_notify_location;
    public static final int title_activity_target_type_module_kaohsiung_1 = 0x7f110159;
    public static final int title_activity_test = 0x7f11015a;
    /**
     * trunkVersion jumps to 0x7f11015f, five above title_activity_test's 0x7f11015a.
     */
    public static final int trunkVersion = 0x7f11015f;
    public static final int two_levels_lp_search_bar_placehold_text = 0x7f110160;
    public static final int two_levels_lp_section_url_text;
    public static final int ui_tab_text_color;
    public static final int ui_tab_text_selected_color;
    public static final int ui_use_custom_tabselected_bg;
    public static final int ui_use_custom_tabselected_image;
    /**
     * userInfoManualList, the six website_ fields and without_network take the eight values
     * 0x7f110166 to 0x7f11016d in the static block.
     */
    public static final int userInfoManualList;
    public static final int website;
    public static final int website_cp;
    public static final int website_forget_pw;
    public static final int website_indro;
    public static final int website_lp;
    public static final int website_sign_up;
    public static final int without_network;
    /**
     * At 0x7f11016e this is the highest value in the class. To keep values ascending with
     * declaration order, any field declared after it needs a larger one.
     */
    public static final int zipcodes_channel = 0x7f11016e;

    static {
        // This block runs once, during class initialization, which the first read of one of these
        // blank fields from another class triggers. Its statements run top to bottom in the same
        // order as the declarations, and each is the single assignment the language allows for a
        // blank static final.
        all_code_china_copy_query_sample_1 = 0x7f11001c;
        all_code_china_copy_query_sample_2_1 = 0x7f11001d;
        all_code_china_copy_query_sample_3_1 = 0x7f11001e;
        all_code_china_copy_query_sample_3_2 = 0x7f11001f;
        all_code_china_copy_query_sample_3_3 = 0x7f110020;
        all_code_china_copy_query_sample_3_4 = 0x7f110021;
        all_code_china_copy_query_sample_3_5 = 0x7f110022;
        all_devices_channel = 0x7f110023;
        all_registered_channel = 0x7f110024;
        // app_exit_check at 0x7f110026 fills the slot between the literals already_registered
        // (0x7f110025) and app_name (0x7f110027).
        app_exit_check = 0x7f110026;
        assets_folder = 0x7f110029;
        assets_folder_file_count = 0x7f11002a;
        borrow_book_txt_api = 0x7f11002c;
        // These common_ assignments take exactly the values the common_ literals skip: 0x7f110035,
        // 0x7f110036, 0x7f110038, 0x7f110039, 0x7f11003b and 0x7f11003d. Together the two styles
        // cover 0x7f110035 to 0x7f11003d with no repeat.
        common_agree = 0x7f110035;
        common_alert = 0x7f110036;
        common_cancel = 0x7f110038;
        common_confirm = 0x7f110039;
        common_error = 0x7f11003b;
        common_faild = 0x7f11003d;
        // The three disconnect ids are consecutive, from 0x7f11004f to 0x7f110051, starting one
        // after common_loading_data_failed's literal 0x7f11004e.
        common_networkDisconnectTitle = 0x7f11004f;
        common_networkDisconnectkMsg = 0x7f110050;
        common_network_disconnect_msg = 0x7f110051;
        common_processing = 0x7f110053;
        common_refuse = 0x7f110055;
        common_sorry = 0x7f110059;
        common_tip = 0x7f11005b;
        common_wait = 0x7f11005c;
        common_warm_tip = 0x7f11005d;
        custom_navigation_bar = 0x7f11005f;
        data_source = 0x7f110061;
        // delete_folder is 0x7f110063, two above data_source's 0x7f110061.
        delete_folder = 0x7f110063;
        ebookHomepage = 0x7f110065;
        ebookHyreadType = 0x7f110066;
        ebookUnit = 0x7f110067;
        enable_cp_sharing = 0x7f110069;
        external_api_absence_class_lp = 0x7f11006e;
        external_api_kaohsiung_bus_estimatetime_lp = 0x7f11006f;
        external_api_kaohsiung_bus_lp = 0x7f110070;
        external_api_kaohsiung_bus_stop_lp = 0x7f110071;
        external_api_kaohsiung_bus_stop_static_lp = 0x7f110072;
        external_api_kaohsiung_foods_lp = 0x7f110073;
        external_api_student_class_lp = 0x7f110074;
        external_api_teacher_class_lp = 0x7f110075;
        // flurry_api_key's 0x7f11007a and gcm_application_id's 0x7f11007b follow the literal
        // fcm_fallback_notification_channel_label at 0x7f110078.
        flurry_api_key = 0x7f11007a;
        gcm_application_id = 0x7f11007b;
        // gcm_deleted is 0x7f11007d, two above gcm_application_id.
        gcm_deleted = 0x7f11007d;
        gcm_sender_id = 0x7f110082;
        gcm_server = 0x7f110083;
        gcm_server_receive_message = 0x7f110084;
        gird_margin_top = 0x7f110086;
        hash_header = 0x7f11008c;
        // Every valnovan_ assignment falls inside 0x7f11008f to 0x7f1100e7, the range the
        // valnovan_ literals also occupy, and each fills a slot the literals leave open.
        valnovan_login_account_exist = 0x7f1100a6;
        valnovan_login_cancel = 0x7f1100ad;
        valnovan_login_certain = 0x7f1100ae;
        valnovan_login_error_msg_account_pw_cant_be_empty = 0x7f1100af;
        valnovan_login_forget = 0x7f1100b0;
        valnovan_login_id_hint = 0x7f1100b3;
        valnovan_login_input_error = 0x7f1100b4;
        valnovan_login_input_limit = 0x7f1100b5;
        valnovan_login_pwd_hint = 0x7f1100be;
        valnovan_login_sure_delete = 0x7f1100c2;
        valnovan_lp_no_book_data = 0x7f1100c4;
        valnovan_lp_no_data = 0x7f1100c5;
        valnovan_lp_search_no_data_tmpl = 0x7f1100c6;
        valnovan_lp_search_no_reserve_data = 0x7f1100c7;
        valnovan_qrcode_option_prompt = 0x7f1100d0;
        valnovan_qrcode_option_prompt_for_accounts = 0x7f1100d1;
        valnovan_reserve_btn1 = 0x7f1100d3;
        valnovan_reserve_system_busy = 0x7f1100da;
        // From index onward the assignments continue past the valnovan_ range, up to
        // without_network just below zipcodes_channel's literal.
        index = 0x7f1100e9;
        index_page_class = 0x7f1100ea;
        isOpenLBS = 0x7f1100ec;
        isPwUrlEncode = 0x7f1100ed;
        isShowLog = 0x7f1100ee;
        isUseSelectorAtSearch = 0x7f1100ef;
        library_card_txt_api = 0x7f1100f2;
        login_failed = 0x7f1100f4;
        logining = 0x7f1100f6;
        // myEbookUrl's 0x7f110123 is the first value above the mtrl_ literals, which end at
        // 0x7f110122.
        myEbookUrl = 0x7f110123;
        myLendhistoryUrl = 0x7f110124;
        network_error_msg = 0x7f110125;
        open_gcm = 0x7f110129;
        // pagesize's 0x7f11012e sits between options_unregister (0x7f11012d) and
        // password_toggle_content_description (0x7f11012f).
        pagesize = 0x7f11012e;
        register_favorite_nodes_url = 0x7f110136;
        rss_display_date_in_cp = 0x7f110137;
        rss_display_date_in_list = 0x7f110138;
        rss_display_next_page_indicator = 0x7f110139;
        rss_read_more = 0x7f11013b;
        rss_set_isread = 0x7f11013d;
        rss_set_unread = 0x7f11013f;
        sdcard_file_notfound = 0x7f110140;
        sdcard_no_space = 0x7f110141;
        sdcard_unmounted = 0x7f110142;
        server_register_error = 0x7f110145;
        server_registered = 0x7f110146;
        server_unregister_error = 0x7f110148;
        server_unregistered = 0x7f110149;
        // service_root is 0x7f11014c, the last of three consecutive service_ values, and
        // show_gcm_register_state's literal 0x7f11014d follows it.
        service_error_msg = 0x7f11014a;
        service_error_msg2 = 0x7f11014b;
        service_root = 0x7f11014c;
        show_new_books_zone = 0x7f11014e;
        show_online_apply_card = 0x7f11014f;
        show_sort_option_in_list_page = 0x7f110150;
        show_teacher_zone = 0x7f110151;
        specified_channel = 0x7f110152;
        statistics_api = 0x7f110153;
        system_error_web_path_null = 0x7f110156;
        tab_count = 0x7f110157;
        tab_notify_location = 0x7f110158;
        // two_levels_lp_section_url_text is 0x7f110161, one above the literal
        // two_levels_lp_search_bar_placehold_text at 0x7f110160.
        two_levels_lp_section_url_text = 0x7f110161;
        ui_tab_text_color = 0x7f110162;
        ui_tab_text_selected_color = 0x7f110163;
        ui_use_custom_tabselected_bg = 0x7f110164;
        ui_use_custom_tabselected_image = 0x7f110165;
        userInfoManualList = 0x7f110166;
        website = 0x7f110167;
        website_cp = 0x7f110168;
        website_forget_pw = 0x7f110169;
        website_indro = 0x7f11016a;
        website_lp = 0x7f11016b;
        website_sign_up = 0x7f11016c;
        // This is the last assignment. Once the block finishes, every field in the class holds its
        // final value, and reads from other classes see these numbers.
        without_network = 0x7f11016d;
    }
}
