/*
 * Maps each string resource name to a fixed int id, one public static final constant per name, so
 * other code can name a string by field rather than by number. The class has no methods and no
 * instance state, and it is final, so nothing can extend it. All 227 values share the prefix
 * 0x7f10 and run without gaps from 0x7f100000 to 0x7f1000e2. The names appear in ascending
 * character-code order, so each field's value is its position in that order.
 */
package com.sensetime.heze;

/**
 * The ids follow Android's resource id layout. The top byte, 0x7f, marks the application's own
 * package. The next byte, 0x10, is the same for every field here and so groups them all under one
 * resource type (R$xml uses 0x13). The low 16 bits are the entry index. The field holds only this
 * id; the text itself lives in the resource table, not in this class.
 */
public final class R$string {
  /**
   * Each field is a static final int set from a literal, so the Java compiler copies the value
   * into every class that reads it. A changed value reaches a caller only after that caller is
   * recompiled. This first entry has index 0, which gives exactly 0x7f100000.
   */
  public static final int __arcore_cancel = 0x7f100000;

  public static final int __arcore_continue = 0x7f100001;

  public static final int __arcore_install_app = 0x7f100002;

  public static final int __arcore_install_feature = 0x7f100003;

  public static final int __arcore_installing = 0x7f100004;

  /**
   * The __arengine_ names follow the __arcore_ names because, after the shared "__ar", 'c' comes
   * before 'e'.
   */
  public static final int __arengine_cancel = 0x7f100005;

  public static final int __arengine_install = 0x7f100006;

  public static final int __arengine_install_app = 0x7f100007;

  public static final int __arengine_set_wireless = 0x7f100008;

  public static final int __arengine_unknow_timeout = 0x7f100009;

  /**
   * The two-underscore names sort before every letter-initial name because '_' (0x5F) is below 'a'
   * (0x61). That is why abc_ starts at index 10, giving 0x7f10000a.
   */
  public static final int abc_action_bar_home_description = 0x7f10000a;

  public static final int abc_action_bar_up_description = 0x7f10000b;

  public static final int abc_action_menu_overflow_description = 0x7f10000c;

  public static final int abc_action_mode_done = 0x7f10000d;

  public static final int abc_activity_chooser_view_see_all = 0x7f10000e;

  public static final int abc_activitychooserview_choose_application = 0x7f10000f;

  public static final int abc_capital_off = 0x7f100010;

  public static final int abc_capital_on = 0x7f100011;

  public static final int abc_menu_alt_shortcut_label = 0x7f100012;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f100013;

  public static final int abc_menu_delete_shortcut_label = 0x7f100014;

  public static final int abc_menu_enter_shortcut_label = 0x7f100015;

  public static final int abc_menu_function_shortcut_label = 0x7f100016;

  public static final int abc_menu_meta_shortcut_label = 0x7f100017;

  public static final int abc_menu_shift_shortcut_label = 0x7f100018;

  public static final int abc_menu_space_shortcut_label = 0x7f100019;

  public static final int abc_menu_sym_shortcut_label = 0x7f10001a;

  public static final int abc_prepend_shortcut_label = 0x7f10001b;

  /**
   * abc_search_hint comes before the abc_searchview_ names because '_' (0x5F) sorts below 'v'.
   */
  public static final int abc_search_hint = 0x7f10001c;

  public static final int abc_searchview_description_clear = 0x7f10001d;

  public static final int abc_searchview_description_query = 0x7f10001e;

  public static final int abc_searchview_description_search = 0x7f10001f;

  public static final int abc_searchview_description_submit = 0x7f100020;

  public static final int abc_searchview_description_voice = 0x7f100021;

  public static final int abc_shareactionprovider_share_with = 0x7f100022;

  public static final int abc_shareactionprovider_share_with_application = 0x7f100023;

  public static final int abc_toolbar_collapse_description = 0x7f100024;

  /**
   * about_ follows abc_ because, after "ab", 'c' sorts before 'o'. Index 37 gives 0x7f100025.
   */
  public static final int about_city_name = 0x7f100025;

  public static final int about_us_privacy = 0x7f100026;

  public static final int about_us_terms = 0x7f100027;

  public static final int action_settings = 0x7f100028;

  public static final int add_parents_mother = 0x7f100029;

  /**
   * app_name has index 42, so its value is 0x7f10002a. appbar_scrolling_view_behavior comes right
   * after it because '_' sorts below 'b'.
   */
  public static final int app_name = 0x7f10002a;

  public static final int appbar_scrolling_view_behavior = 0x7f10002b;

  public static final int bottom_sheet_behavior = 0x7f10002c;

  public static final int brvah_load_complete = 0x7f10002d;

  public static final int brvah_load_end = 0x7f10002e;

  public static final int brvah_load_failed = 0x7f10002f;

  /**
   * brvah_loading follows brvah_load_failed because, after "load", '_' sorts below 'i'.
   */
  public static final int brvah_loading = 0x7f100030;

  public static final int cancel_update_version = 0x7f100031;

  public static final int capture_login_text1 = 0x7f100032;

  public static final int character_counter_content_description = 0x7f100033;

  public static final int character_counter_overflowed_content_description = 0x7f100034;

  public static final int character_counter_pattern = 0x7f100035;

  public static final int chip_text = 0x7f100036;

  public static final int clear_text_end_icon_content_description = 0x7f100037;

  public static final int confirm_update_version = 0x7f100038;

  /**
   * Worked example: copy is the 58th name in order, index 57 or 0x39, so its value is 0x7f100000 +
   * 0x39 = 0x7f100039.
   */
  public static final int copy = 0x7f100039;

  public static final int country_code = 0x7f10003a;

  public static final int error_icon_content_description = 0x7f10003b;

  public static final int expand_button_title = 0x7f10003c;

  public static final int exposed_dropdown_menu_content_description = 0x7f10003d;

  public static final int fab_transformation_scrim_behavior = 0x7f10003e;

  public static final int fab_transformation_sheet_behavior = 0x7f10003f;

  /**
   * fab_ comes before fail_ because, after "fa", 'b' sorts below 'i'. The two fab_ entries
   * therefore sit at 0x3e and 0x3f, just ahead of this one.
   */
  public static final int fail_to_get_identifying_code = 0x7f100040;

  public static final int forget_password_text1 = 0x7f100041;

  public static final int game_view_content_description = 0x7f100042;

  public static final int hello_blank_fragment = 0x7f100043;

  public static final int hello_world = 0x7f100044;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f100045;

  public static final int icon_content_description = 0x7f100046;

  public static final int identity_login_text1 = 0x7f100047;

  public static final int identity_login_text2 = 0x7f100048;

  public static final int identity_login_text3 = 0x7f100049;

  public static final int identity_login_text4 = 0x7f10004a;

  public static final int identity_login_text5 = 0x7f10004b;

  public static final int identity_login_text6 = 0x7f10004c;

  public static final int identity_login_text7 = 0x7f10004d;

  public static final int identity_login_text8 = 0x7f10004e;

  public static final int identity_login_text9 = 0x7f10004f;

  public static final int item_view_role_description = 0x7f100050;

  public static final int login_failed_error = 0x7f100051;

  /**
   * The lunar_console_ block runs from index 82 (0x52) to 107 (0x6b). Within it the order is still
   * set by the full name, so lunar_console_more_menu_settings (0x5c) sits between
   * more_menu_move_resize (0x5b) and move_resize_hint (0x5d).
   */
  public static final int lunar_console_edit_variable_dialog_reset_to_default = 0x7f100052;

  public static final int lunar_console_edit_variable_title_default_value = 0x7f100053;

  public static final int lunar_console_header_actions = 0x7f100054;

  public static final int lunar_console_header_variables = 0x7f100055;

  public static final int lunar_console_log_details_dialog_button_copy_to_clipboard = 0x7f100056;

  public static final int lunar_console_log_details_dialog_no_stacktrace_warning = 0x7f100057;

  public static final int lunar_console_more_menu_collapse = 0x7f100058;

  public static final int lunar_console_more_menu_get_pro = 0x7f100059;

  public static final int lunar_console_more_menu_help = 0x7f10005a;

  public static final int lunar_console_more_menu_move_resize = 0x7f10005b;

  public static final int lunar_console_more_menu_settings = 0x7f10005c;

  public static final int lunar_console_move_resize_hint = 0x7f10005d;

  public static final int lunar_console_no_actions_button_learn_more = 0x7f10005e;

  public static final int lunar_console_no_actions_warning = 0x7f10005f;

  public static final int lunar_console_overflow_warning_text = 0x7f100060;

  public static final int lunar_console_settings_activity_label = 0x7f100061;

  public static final int lunar_console_settings_lock_dialog_learn_more = 0x7f100062;

  /**
   * This field ends in _url, but like every other field it holds only an int id. Whatever string
   * it names is looked up through this id, not stored here.
   */
  public static final int lunar_console_settings_lock_dialog_learn_more_url = 0x7f100063;

  public static final int lunar_console_settings_lock_dialog_title = 0x7f100064;

  public static final int lunar_console_title_actions_view = 0x7f100065;

  public static final int lunar_console_title_fake_status_bar = 0x7f100066;

  public static final int lunar_console_url_actions_get_pro_version = 0x7f100067;

  public static final int lunar_console_url_menu_get_pro_version = 0x7f100068;

  public static final int lunar_console_variable_value_error_message_type_float = 0x7f100069;

  public static final int lunar_console_variable_value_error_message_type_integer = 0x7f10006a;

  public static final int lunar_console_variable_value_error_title = 0x7f10006b;

  public static final int main_login_with_face_text = 0x7f10006c;

  public static final int main_login_with_identifying_code_text = 0x7f10006d;

  public static final int main_login_with_password_text = 0x7f10006e;

  public static final int material_slider_range_end = 0x7f10006f;

  public static final int material_slider_range_start = 0x7f100070;

  public static final int mine_about_us = 0x7f100071;

  public static final int mine_bind_phone = 0x7f100072;

  public static final int mine_change_password = 0x7f100073;

  public static final int mine_check_version = 0x7f100074;

  public static final int mine_clear_cache = 0x7f100075;

  public static final int mine_face_set = 0x7f100076;

  public static final int mine_logout = 0x7f100077;

  public static final int mine_suggestion_feekback = 0x7f100078;

  public static final int modify_password_text1 = 0x7f100079;

  /**
   * modify_password_text10 falls between text1 (0x7f100079) and text2 (0x7f10007b) because the
   * comparison is by character, not by number: "text1" is a prefix of "text10", and '0' sorts
   * below '2'. So text10 gets 0x7f10007a.
   */
  public static final int modify_password_text10 = 0x7f10007a;

  public static final int modify_password_text2 = 0x7f10007b;

  public static final int modify_password_text3 = 0x7f10007c;

  public static final int modify_password_text4 = 0x7f10007d;

  public static final int modify_password_text5 = 0x7f10007e;

  public static final int modify_password_text6 = 0x7f10007f;

  public static final int modify_password_text7 = 0x7f100080;

  public static final int modify_password_text8 = 0x7f100081;

  public static final int modify_password_text9 = 0x7f100082;

  /**
   * mtrl_ follows modify_ because, after "m", 'o' sorts below 't'. Index 131 gives 0x7f100083.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f100083;

  public static final int mtrl_chip_close_icon_content_description = 0x7f100084;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f100085;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f100086;

  /**
   * mtrl_picker_a11y_ comes before mtrl_picker_announce_ because, after "a", the digit '1' (0x31)
   * sorts below 'n'.
   */
  public static final int mtrl_picker_a11y_next_month = 0x7f100087;

  public static final int mtrl_picker_a11y_prev_month = 0x7f100088;

  public static final int mtrl_picker_announce_current_selection = 0x7f100089;

  public static final int mtrl_picker_cancel = 0x7f10008a;

  public static final int mtrl_picker_confirm = 0x7f10008b;

  public static final int mtrl_picker_date_header_selected = 0x7f10008c;

  public static final int mtrl_picker_date_header_title = 0x7f10008d;

  public static final int mtrl_picker_date_header_unselected = 0x7f10008e;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f10008f;

  public static final int mtrl_picker_invalid_format = 0x7f100090;

  public static final int mtrl_picker_invalid_format_example = 0x7f100091;

  public static final int mtrl_picker_invalid_format_use = 0x7f100092;

  public static final int mtrl_picker_invalid_range = 0x7f100093;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f100094;

  public static final int mtrl_picker_out_of_range = 0x7f100095;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f100096;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f100097;

  public static final int mtrl_picker_range_header_selected = 0x7f100098;

  public static final int mtrl_picker_range_header_title = 0x7f100099;

  public static final int mtrl_picker_range_header_unselected = 0x7f10009a;

  public static final int mtrl_picker_save = 0x7f10009b;

  public static final int mtrl_picker_text_input_date_hint = 0x7f10009c;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f10009d;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f10009e;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f10009f;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f1000a0;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f1000a1;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1000a2;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1000a3;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1000a4;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1000a5;

  public static final int nav_app_bar_navigate_up_description = 0x7f1000a6;

  public static final int nav_app_bar_open_drawer_description = 0x7f1000a7;

  public static final int network_disconnected_error = 0x7f1000a8;

  public static final int no_url = 0x7f1000a9;

  /**
   * no_url comes before not_have_permission because, after "no", '_' sorts below 't'.
   */
  public static final int not_have_permission = 0x7f1000aa;

  public static final int not_set = 0x7f1000ab;

  public static final int password_login_text1 = 0x7f1000ac;

  public static final int password_login_text2 = 0x7f1000ad;

  public static final int password_login_text3 = 0x7f1000ae;

  public static final int password_login_text4 = 0x7f1000af;

  public static final int password_login_text5 = 0x7f1000b0;

  public static final int password_toggle_content_description = 0x7f1000b1;

  public static final int path_password_eye = 0x7f1000b2;

  public static final int path_password_eye_mask_strike_through = 0x7f1000b3;

  public static final int path_password_eye_mask_visible = 0x7f1000b4;

  public static final int path_password_strike_through = 0x7f1000b5;

  public static final int preference_copied = 0x7f1000b6;

  public static final int record_month = 0x7f1000b7;

  public static final int record_tip = 0x7f1000b8;

  public static final int record_week = 0x7f1000b9;

  public static final int record_year = 0x7f1000ba;

  public static final int record_zs = 0x7f1000bb;

  public static final int resend_identifying_code = 0x7f1000bc;

  public static final int sdk_network_info = 0x7f1000bd;

  public static final int sdk_network_info_refresh = 0x7f1000be;

  public static final int sdk_network_info_set_network = 0x7f1000bf;

  public static final int search_menu_title = 0x7f1000c0;

  public static final int status_bar_notification_info_overflow = 0x7f1000c1;

  /**
   * The camel-case str names sit after status_bar_notification_info_overflow because, after "st",
   * 'a' sorts below 'r'. Among themselves they order by the first capital: Network, then
   * Notification, then Toast, then Upgrade. This one has index 194, giving 0x7f1000c2.
   */
  public static final int strNetworkTipsCancelBtn = 0x7f1000c2;

  public static final int strNetworkTipsConfirmBtn = 0x7f1000c3;

  public static final int strNetworkTipsMessage = 0x7f1000c4;

  public static final int strNetworkTipsTitle = 0x7f1000c5;

  public static final int strNotificationClickToContinue = 0x7f1000c6;

  public static final int strNotificationClickToInstall = 0x7f1000c7;

  public static final int strNotificationClickToRetry = 0x7f1000c8;

  public static final int strNotificationClickToView = 0x7f1000c9;

  public static final int strNotificationDownloadError = 0x7f1000ca;

  public static final int strNotificationDownloadSucc = 0x7f1000cb;

  public static final int strNotificationDownloading = 0x7f1000cc;

  public static final int strNotificationHaveNewVersion = 0x7f1000cd;

  public static final int strToastCheckUpgradeError = 0x7f1000ce;

  public static final int strToastCheckingUpgrade = 0x7f1000cf;

  public static final int strToastYourAreTheLatestVersion = 0x7f1000d0;

  public static final int strUpgradeDialogCancelBtn = 0x7f1000d1;

  public static final int strUpgradeDialogContinueBtn = 0x7f1000d2;

  public static final int strUpgradeDialogFeatureLabel = 0x7f1000d3;

  public static final int strUpgradeDialogFileSizeLabel = 0x7f1000d4;

  public static final int strUpgradeDialogInstallBtn = 0x7f1000d5;

  public static final int strUpgradeDialogRetryBtn = 0x7f1000d6;

  public static final int strUpgradeDialogUpdateTimeLabel = 0x7f1000d7;

  public static final int strUpgradeDialogUpgradeBtn = 0x7f1000d8;

  public static final int strUpgradeDialogVersionLabel = 0x7f1000d9;

  /**
   * summary_collapsed_preference_list follows the whole str block because, after "s", 't' sorts
   * below 'u'. Index 218 gives 0x7f1000da.
   */
  public static final int summary_collapsed_preference_list = 0x7f1000da;

  /**
   * tips_not_wifi is a prefix of the next two names, so it sorts ahead of them, at 0xdb, with
   * _cancel and _confirm at 0xdc and 0xdd.
   */
  public static final int tips_not_wifi = 0x7f1000db;

  public static final int tips_not_wifi_cancel = 0x7f1000dc;

  public static final int tips_not_wifi_confirm = 0x7f1000dd;

  public static final int toast_network_info_no_network = 0x7f1000de;

  public static final int update_app_version = 0x7f1000df;

  /**
   * v7_preference_off comes before v7_preference_on because, after "o", 'f' sorts below 'n'. That
   * gives 0x7f1000e0 and 0x7f1000e1.
   */
  public static final int v7_preference_off = 0x7f1000e0;

  public static final int v7_preference_on = 0x7f1000e1;

  /**
   * This is the last entry, at index 226 (0xe2), so the class holds 227 ids. Because each value
   * follows its position, a name inserted in the middle would shift every later value up by one.
   * Code that uses the field names picks up the new values when recompiled; a copied literal would
   * not.
   */
  public static final int words_limit = 0x7f1000e2;
}
