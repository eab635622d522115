/*
 * Maps the app's string resource names to int IDs, so code can pass a constant such as about to an
 * Android lookup like Context.getString and get the localized text instead of using a literal.
 * Only public static final int fields are declared, with no methods and no run-time state. Names
 * are listed in ascending character order, and the values rise with them. Each field is a
 * compile-time constant, so javac copies its value into every class that reads it, and a changed
 * value reaches those callers only after they are recompiled.
 */
package com.tencent.app.ocr;

/**
 * The fields are static, so callers read them as R$string.name with no instance. Every field is a
 * plain int, so the compiler will not stop one being passed where a layout, color or dimension ID
 * is expected. Resources.getString throws Resources.NotFoundException when an ID matches no string
 * in the running package.
 */
public final class R$string {
  /**
   * The abc_ entries span action bar, action mode, activity chooser, menu shortcut labels, search
   * view, share provider and toolbar text. Their values step by one from 2131820544 here to
   * 2131820570 for abc_toolbar_collapse_description, which is 26 entries later. Each later
   * constant in the class continues from that point in the same one-step pattern, with the two
   * jumps noted further down.
   */
  public static final int abc_action_bar_home_description = 2131820544;
  
  public static final int abc_action_bar_up_description = 2131820545;
  
  public static final int abc_action_menu_overflow_description = 2131820546;
  
  public static final int abc_action_mode_done = 2131820547;
  
  public static final int abc_activity_chooser_view_see_all = 2131820548;
  
  public static final int abc_activitychooserview_choose_application = 2131820549;
  
  public static final int abc_capital_off = 2131820550;
  
  public static final int abc_capital_on = 2131820551;
  
  public static final int abc_menu_alt_shortcut_label = 2131820552;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131820553;
  
  public static final int abc_menu_delete_shortcut_label = 2131820554;
  
  public static final int abc_menu_enter_shortcut_label = 2131820555;
  
  public static final int abc_menu_function_shortcut_label = 2131820556;
  
  public static final int abc_menu_meta_shortcut_label = 2131820557;
  
  public static final int abc_menu_shift_shortcut_label = 2131820558;
  
  public static final int abc_menu_space_shortcut_label = 2131820559;
  
  public static final int abc_menu_sym_shortcut_label = 2131820560;
  
  public static final int abc_prepend_shortcut_label = 2131820561;
  
  public static final int abc_search_hint = 2131820562;
  
  public static final int abc_searchview_description_clear = 2131820563;
  
  public static final int abc_searchview_description_query = 2131820564;
  
  public static final int abc_searchview_description_search = 2131820565;
  
  public static final int abc_searchview_description_submit = 2131820566;
  
  public static final int abc_searchview_description_voice = 2131820567;
  
  public static final int abc_shareactionprovider_share_with = 2131820568;
  
  public static final int abc_shareactionprovider_share_with_application = 2131820569;
  
  public static final int abc_toolbar_collapse_description = 2131820570;
  
  /**
   * Short labels such as about, agree and disagree are resolved per locale at run time. Holding
   * this int keeps no text, so a language change takes effect at the next getString call without
   * touching this table.
   */
  public static final int about = 2131820571;
  
  public static final int agree = 2131820572;
  
  /**
   * Only the ID of the agreement address lives here, not the address itself.
   * String.valueOf(R$string.agreement_url) gives the digits 2131820573 rather than a link, so code
   * must call getString first and only then build a Uri from the result.
   */
  public static final int agreement_url = 2131820573;

  public static final int app_name = 2131820574;

  public static final int appbar_scrolling_view_behavior = 2131820575;
  
  /**
   * Key and app-id entries such as this one, baidu_secretkey, bugly_appid, ttadsdk_appid,
   * umeng_appkey, weixin_appid and weixin_partnerid hold only a resource index. Code that hands
   * one of these to an SDK must pass the text returned by getString, not the int, or the SDK
   * receives a nine-digit number.
   */
  public static final int baidu_appkey = 2131820576;
  
  public static final int baidu_secretkey = 2131820577;
  
  /**
   * banner_adapter_null_error is one ordinary entry in the sequence. It sits between its
   * alphabetical neighbours at 2131820578, one more than baidu_secretkey's 2131820577.
   */
  public static final int banner_adapter_null_error = 2131820578;
  
  public static final int bottom_sheet_behavior = 2131820579;
  
  public static final int bottomsheet_action_expand_halfway = 2131820580;
  
  public static final int bugly_appid = 2131820581;
  
  /**
   * The capture_ entries are messages for the camera capture flow. capture_front_error,
   * capture_make_idcard and capture_take_fail take three consecutive values, 2131820582 to
   * 2131820584.
   */
  public static final int capture_front_error = 2131820582;
  
  public static final int capture_make_idcard = 2131820583;
  
  public static final int capture_take_fail = 2131820584;
  
  /**
   * character_counter_content_description, character_counter_overflowed_content_description and
   * character_counter_pattern are adjacent. Callers that pass format arguments through
   * getString(int, Object...) must match whatever placeholders the resource text defines, because
   * a mismatch fails only at run time.
   */
  public static final int character_counter_content_description = 2131820585;
  
  public static final int character_counter_overflowed_content_description = 2131820586;
  
  public static final int character_counter_pattern = 2131820587;
  
  public static final int chip_text = 2131820588;
  
  public static final int clear_text_end_icon_content_description = 2131820589;
  
  /**
   * company and the contact_ entries below hold contact details as resources. Code displaying them
   * should read them through getString so the text can differ per locale without code changes.
   */
  public static final int company = 2131820590;
  
  public static final int contact_email = 2131820591;
  
  public static final int contact_name = 2131820592;
  
  public static final int contact_qq = 2131820593;
  
  public static final int disagree = 2131820594;
  
  /**
   * The doc_export_ group labels the document export choices. Gallery, PDF, the save tip, share
   * and the title run from 2131820595 to 2131820599.
   */
  public static final int doc_export_gallary = 2131820595;
  
  public static final int doc_export_pdf = 2131820596;
  
  public static final int doc_export_save_tip = 2131820597;
  
  public static final int doc_export_share = 2131820598;
  
  public static final int doc_export_title = 2131820599;
  
  public static final int domain = 2131820600;
  
  public static final int done = 2131820601;
  
  /**
   * The edit_ entries label the image editing steps: auto choose, area, destination, crop, filter,
   * full, next, recognition and the two rotations. A button wired to the wrong neighbour still
   * compiles, because all of them share the int type.
   */
  public static final int edit_auto_choose = 2131820602;
  
  public static final int edit_choose_area = 2131820603;
  
  public static final int edit_choose_dest = 2131820604;
  
  public static final int edit_crop = 2131820605;
  
  public static final int edit_filter = 2131820606;
  
  public static final int edit_full = 2131820607;
  
  public static final int edit_next = 2131820608;
  
  public static final int edit_ocr = 2131820609;
  
  public static final int edit_rotate_left = 2131820610;
  
  public static final int edit_rotate_right = 2131820611;
  
  public static final int error_icon_content_description = 2131820612;
  
  public static final int exposed_dropdown_menu_content_description = 2131820613;
  
  public static final int fab_transformation_scrim_behavior = 2131820614;
  
  public static final int fab_transformation_sheet_behavior = 2131820615;
  
  public static final int hide_bottom_view_on_scroll_behavior = 2131820616;
  
  /**
   * The home_ entries title the home screen features, from card scanning to text recognition and
   * its tip. They run from 2131820617 for home to 2131820632 for home_text_recog_tip, which is 16
   * consecutive values.
   */
  public static final int home = 2131820617;
  
  public static final int home_card_scan = 2131820618;
  
  public static final int home_doc_recog = 2131820619;
  
  public static final int home_doc_scan = 2131820620;
  
  public static final int home_doc_scan_tip = 2131820621;
  
  public static final int home_excel_recog = 2131820622;
  
  public static final int home_handwriting = 2131820623;
  
  public static final int home_hot = 2131820624;
  
  public static final int home_imagetopdf = 2131820625;
  
  public static final int home_number_recog = 2131820626;
  
  public static final int home_other = 2131820627;
  
  public static final int home_pdf_compress = 2131820628;
  
  public static final int home_pdftoword = 2131820629;
  
  public static final int home_photo_trans = 2131820630;
  
  public static final int home_text_recog = 2131820631;
  
  public static final int home_text_recog_tip = 2131820632;
  
  public static final int icon_content_description = 2131820633;
  
  public static final int indicator_color_error = 2131820634;
  
  public static final int item_view_role_description = 2131820635;
  
  /**
   * The login_ group covers the phone and code sign-in screen, including the error, failure,
   * placeholder and success messages. The values run from 2131820636 to 2131820650.
   */
  public static final int login = 2131820636;
  
  public static final int login_code = 2131820637;
  
  public static final int login_code_error = 2131820638;
  
  public static final int login_code_fail = 2131820639;
  
  public static final int login_code_place = 2131820640;
  
  public static final int login_code_success = 2131820641;
  
  public static final int login_get_code = 2131820642;
  
  public static final int login_loging = 2131820643;
  
  public static final int login_phone = 2131820644;
  
  public static final int login_phone_error = 2131820645;
  
  public static final int login_phone_place = 2131820646;
  
  public static final int login_success = 2131820647;
  
  public static final int login_title = 2131820648;
  
  public static final int login_user_privacy = 2131820649;
  
  public static final int login_user_privacy_tip = 2131820650;
  
  /**
   * The material_ entries cover the clock and time picker, the slider range ends and the motion
   * easing names. The easing names come between the hour and minute entries and the slider entries
   * only because of name order; nothing here links their meaning.
   */
  public static final int material_clock_display_divider = 2131820651;
  
  public static final int material_clock_toggle_content_description = 2131820652;
  
  public static final int material_hour_selection = 2131820653;
  
  public static final int material_hour_suffix = 2131820654;
  
  public static final int material_minute_selection = 2131820655;
  
  public static final int material_minute_suffix = 2131820656;
  
  public static final int material_motion_easing_accelerated = 2131820657;
  
  public static final int material_motion_easing_decelerated = 2131820658;
  
  public static final int material_motion_easing_emphasized = 2131820659;
  
  public static final int material_motion_easing_linear = 2131820660;
  
  public static final int material_motion_easing_standard = 2131820661;
  
  public static final int material_slider_range_end = 2131820662;
  
  public static final int material_slider_range_start = 2131820663;
  
  public static final int material_timepicker_am = 2131820664;
  
  public static final int material_timepicker_clock_mode_description = 2131820665;
  
  public static final int material_timepicker_hour = 2131820666;
  
  public static final int material_timepicker_minute = 2131820667;
  
  public static final int material_timepicker_pm = 2131820668;
  
  public static final int material_timepicker_select_time = 2131820669;
  
  public static final int material_timepicker_text_input_mode_description = 2131820670;
  
  /**
   * mine and the mine_ entries belong to the personal page, covering about, cache cleaning,
   * contact, login and logout, message switch, orders and the paid-membership prompts. They take
   * the values 2131820671 to 2131820683.
   */
  public static final int mine = 2131820671;
  
  public static final int mine_about_app = 2131820672;
  
  public static final int mine_clean_cache = 2131820673;
  
  public static final int mine_cleaned = 2131820674;
  
  public static final int mine_contact_us = 2131820675;
  
  public static final int mine_login_immediately = 2131820676;
  
  public static final int mine_logout = 2131820677;
  
  public static final int mine_logout_title = 2131820678;
  
  public static final int mine_message_switch = 2131820679;
  
  public static final int mine_my_order = 2131820680;
  
  public static final int mine_open_immediately = 2131820681;
  
  public static final int mine_open_vip = 2131820682;
  
  public static final int mine_vip_right = 2131820683;
  
  /**
   * The mtrl_ entries cover badges, the chip close icon and the date picker, whose accessibility,
   * header, format-error and input-hint strings run to mtrl_picker_toggle_to_year_selection at
   * 2131820718.
   */
  public static final int mtrl_badge_numberless_content_description = 2131820684;
  
  public static final int mtrl_chip_close_icon_content_description = 2131820685;
  
  public static final int mtrl_exceed_max_badge_number_content_description = 2131820686;
  
  public static final int mtrl_exceed_max_badge_number_suffix = 2131820687;
  
  public static final int mtrl_picker_a11y_next_month = 2131820688;
  
  public static final int mtrl_picker_a11y_prev_month = 2131820689;
  
  public static final int mtrl_picker_announce_current_selection = 2131820690;
  
  public static final int mtrl_picker_cancel = 2131820691;
  
  public static final int mtrl_picker_confirm = 2131820692;
  
  public static final int mtrl_picker_date_header_selected = 2131820693;
  
  public static final int mtrl_picker_date_header_title = 2131820694;
  
  public static final int mtrl_picker_date_header_unselected = 2131820695;
  
  public static final int mtrl_picker_day_of_week_column_header = 2131820696;
  
  public static final int mtrl_picker_invalid_format = 2131820697;
  
  public static final int mtrl_picker_invalid_format_example = 2131820698;
  
  public static final int mtrl_picker_invalid_format_use = 2131820699;
  
  public static final int mtrl_picker_invalid_range = 2131820700;
  
  public static final int mtrl_picker_navigate_to_year_description = 2131820701;
  
  public static final int mtrl_picker_out_of_range = 2131820702;
  
  public static final int mtrl_picker_range_header_only_end_selected = 2131820703;
  
  public static final int mtrl_picker_range_header_only_start_selected = 2131820704;
  
  public static final int mtrl_picker_range_header_selected = 2131820705;
  
  public static final int mtrl_picker_range_header_title = 2131820706;
  
  public static final int mtrl_picker_range_header_unselected = 2131820707;
  
  public static final int mtrl_picker_save = 2131820708;
  
  public static final int mtrl_picker_text_input_date_hint = 2131820709;
  
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131820710;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131820711;
  
  public static final int mtrl_picker_text_input_day_abbr = 2131820712;
  
  public static final int mtrl_picker_text_input_month_abbr = 2131820713;
  
  public static final int mtrl_picker_text_input_year_abbr = 2131820714;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820715;
  
  public static final int mtrl_picker_toggle_to_day_selection = 2131820716;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 2131820717;
  
  public static final int mtrl_picker_toggle_to_year_selection = 2131820718;
  
  /**
   * network_error is a single general network failure message. It sits at 2131820719, directly
   * after the last mtrl_ value.
   */
  public static final int network_error = 2131820719;
  
  public static final int open_file = 2131820720;
  
  /**
   * The open_vip_ entries feed the membership purchase screen: package choice, prices, rights,
   * login tip and success. The order_ entries that follow feed the order list. The two groups
   * share a numeric run from 2131820721 to 2131820735 only because of name order.
   */
  public static final int open_vip_99 = 2131820721;
  
  public static final int open_vip_all = 2131820722;
  
  public static final int open_vip_current_text = 2131820723;
  
  public static final int open_vip_login_tip = 2131820724;
  
  public static final int open_vip_original_text = 2131820725;
  
  public static final int open_vip_pdf_tool = 2131820726;
  
  public static final int open_vip_price_text = 2131820727;
  
  public static final int open_vip_right = 2131820728;
  
  public static final int open_vip_select_package = 2131820729;
  
  public static final int open_vip_success = 2131820730;
  
  public static final int open_vip_tip = 2131820731;
  
  public static final int order_money_text = 2131820732;
  
  public static final int order_not_pay = 2131820733;
  
  public static final int order_pay = 2131820734;
  
  public static final int order_permanent = 2131820735;
  
  /**
   * The password_toggle_ and path_password_ entries are grouped here by name. The four
   * path_password_ values, 2131820737 to 2131820740, are adjacent, but nothing in this table says
   * how they are used.
   */
  public static final int password_toggle_content_description = 2131820736;
  
  public static final int path_password_eye = 2131820737;
  
  public static final int path_password_eye_mask_strike_through = 2131820738;
  
  public static final int path_password_eye_mask_visible = 2131820739;
  
  public static final int path_password_strike_through = 2131820740;
  
  /**
   * The pdf_ entries label the image-to-PDF flow, covering confirm, drag hint, the tool name and
   * its text, open and share.
   */
  public static final int pdf_confirm = 2131820741;
  
  public static final int pdf_img_drag = 2131820742;
  
  public static final int pdf_imgtopdf = 2131820743;
  
  public static final int pdf_imgtopdf_str = 2131820744;
  
  public static final int pdf_open_file = 2131820745;
  
  public static final int pdf_share_file = 2131820746;
  
  /**
   * The picture_ group is the largest, running from picture_all_audio at 2131820747 to
   * picture_webp_tag at 2131820810, which is 64 values. It covers the media picker's audio,
   * camera, preview, limits, errors, prompts and send labels. Because the names are close
   * together, a lookup wired to the wrong one compiles and shows the wrong text.
   */
  public static final int picture_all_audio = 2131820747;
  
  public static final int picture_audio = 2131820748;
  
  public static final int picture_audio_empty = 2131820749;
  
  public static final int picture_audio_error = 2131820750;
  
  public static final int picture_camera = 2131820751;
  
  public static final int picture_camera_roll = 2131820752;
  
  public static final int picture_camera_roll_num = 2131820753;
  
  public static final int picture_cancel = 2131820754;
  
  /**
   * picture_choose_limit_seconds, picture_choose_max_seconds and picture_choose_min_seconds are
   * separate IDs. Any numbers they mention come from format arguments or the resource text, not
   * from this class.
   */
  public static final int picture_choose_limit_seconds = 2131820755;
  
  public static final int picture_choose_max_seconds = 2131820756;
  
  public static final int picture_choose_min_seconds = 2131820757;
  
  public static final int picture_completed = 2131820758;
  
  public static final int picture_confirm = 2131820759;
  
  public static final int picture_data_exception = 2131820760;
  
  public static final int picture_data_null = 2131820761;
  
  public static final int picture_default_original_image = 2131820762;
  
  public static final int picture_done = 2131820763;
  
  public static final int picture_done_front_num = 2131820764;
  
  public static final int picture_editor = 2131820765;
  
  public static final int picture_empty = 2131820766;
  
  public static final int picture_empty_audio_title = 2131820767;
  
  public static final int picture_empty_title = 2131820768;
  
  public static final int picture_error = 2131820769;
  
  public static final int picture_gif_tag = 2131820770;
  
  public static final int picture_go_setting = 2131820771;
  
  public static final int picture_jurisdiction = 2131820772;
  
  public static final int picture_know = 2131820773;
  
  public static final int picture_long_chart = 2131820774;
  
  public static final int picture_message_audio_max_num = 2131820775;
  
  public static final int picture_message_max_num = 2131820776;
  
  public static final int picture_message_video_max_num = 2131820777;
  
  public static final int picture_min_img_num = 2131820778;
  
  public static final int picture_min_video_num = 2131820779;
  
  public static final int picture_not_crop_data = 2131820780;
  
  public static final int picture_original_image = 2131820781;
  
  public static final int picture_pause_audio = 2131820782;
  
  public static final int picture_photo_camera = 2131820783;
  
  public static final int picture_photo_pictures = 2131820784;
  
  public static final int picture_photo_recording = 2131820785;
  
  public static final int picture_photograph = 2131820786;
  
  public static final int picture_play_audio = 2131820787;
  
  public static final int picture_please = 2131820788;
  
  public static final int picture_please_select = 2131820789;
  
  public static final int picture_preview = 2131820790;
  
  public static final int picture_preview_image_num = 2131820791;
  
  public static final int picture_preview_num = 2131820792;
  
  public static final int picture_prompt = 2131820793;
  
  public static final int picture_prompt_content = 2131820794;
  
  public static final int picture_quit_audio = 2131820795;
  
  public static final int picture_record_video = 2131820796;
  
  public static final int picture_recording_time_is_short = 2131820797;
  
  public static final int picture_rule = 2131820798;
  
  public static final int picture_save_error = 2131820799;
  
  public static final int picture_save_success = 2131820800;
  
  public static final int picture_select = 2131820801;
  
  public static final int picture_send = 2131820802;
  
  public static final int picture_send_num = 2131820803;
  
  public static final int picture_stop_audio = 2131820804;
  
  public static final int picture_take_picture = 2131820805;
  
  public static final int picture_tape = 2131820806;
  
  public static final int picture_video_error = 2131820807;
  
  public static final int picture_video_toast = 2131820808;
  
  public static final int picture_warning = 2131820809;
  
  public static final int picture_webp_tag = 2131820810;
  
  /**
   * privacy_policy, privacy_policy_t, privacy_title and privacy_url sit next to protection.
   * privacy_url, like agreement_url, must be resolved to text with getString before it is opened.
   */
  public static final int privacy_policy = 2131820811;
  
  public static final int privacy_policy_t = 2131820812;
  
  public static final int privacy_title = 2131820813;
  
  public static final int privacy_url = 2131820814;
  
  public static final int protection = 2131820815;
  
  public static final int search_menu_title = 2131820816;
  
  /**
   * The search_pdf_ and search_pdftoword_ entries pair each action with its success and failure
   * text. search_pdf_compress is 2131820817, and its failure and success texts follow at
   * 2131820818 and 2131820819.
   */
  public static final int search_pdf_compress = 2131820817;
  
  public static final int search_pdf_compress_fail = 2131820818;
  
  public static final int search_pdf_compress_success = 2131820819;
  
  public static final int search_pdf_open = 2131820820;
  
  public static final int search_pdf_share = 2131820821;
  
  public static final int search_pdftoword = 2131820822;
  
  public static final int search_pdftoword_fail = 2131820823;
  
  public static final int search_pdftoword_success = 2131820824;
  
  public static final int search_word_open = 2131820825;
  
  public static final int search_word_share = 2131820826;
  
  public static final int share_file = 2131820827;
  
  public static final int status_bar_notification_info_overflow = 2131820828;
  
  /**
   * The str-prefixed entries use camel case, unlike the rest of the table. They cover network
   * tips, download notifications, upgrade check toasts and the upgrade dialog buttons and labels,
   * running from 2131820829 to 2131820852.
   */
  public static final int strNetworkTipsCancelBtn = 2131820829;
  
  public static final int strNetworkTipsConfirmBtn = 2131820830;
  
  public static final int strNetworkTipsMessage = 2131820831;
  
  public static final int strNetworkTipsTitle = 2131820832;
  
  public static final int strNotificationClickToContinue = 2131820833;
  
  public static final int strNotificationClickToInstall = 2131820834;
  
  public static final int strNotificationClickToRetry = 2131820835;
  
  public static final int strNotificationClickToView = 2131820836;
  
  public static final int strNotificationDownloadError = 2131820837;
  
  public static final int strNotificationDownloadSucc = 2131820838;
  
  public static final int strNotificationDownloading = 2131820839;
  
  public static final int strNotificationHaveNewVersion = 2131820840;
  
  public static final int strToastCheckUpgradeError = 2131820841;
  
  public static final int strToastCheckingUpgrade = 2131820842;
  
  public static final int strToastYourAreTheLatestVersion = 2131820843;
  
  public static final int strUpgradeDialogCancelBtn = 2131820844;
  
  public static final int strUpgradeDialogContinueBtn = 2131820845;
  
  public static final int strUpgradeDialogFeatureLabel = 2131820846;
  
  public static final int strUpgradeDialogFileSizeLabel = 2131820847;
  
  public static final int strUpgradeDialogInstallBtn = 2131820848;
  
  public static final int strUpgradeDialogRetryBtn = 2131820849;
  
  public static final int strUpgradeDialogUpdateTimeLabel = 2131820850;
  
  public static final int strUpgradeDialogUpgradeBtn = 2131820851;
  
  /**
   * strUpgradeDialogVersionLabel holds 2131820852 and the next field, tip_no_permission, holds
   * 2131820855. The two values between them are not declared here, so nothing in this table
   * resolves to them.
   */
  public static final int strUpgradeDialogVersionLabel = 2131820852;
  
  public static final int tip_no_permission = 2131820855;
  
  /**
   * tip_one_free is 2131820856, and the next field skips to 2131820858. Counting from the first
   * constant, each field after this point is three more than a plain one-per-line count would
   * give: the last field is the 389th and holds 2131820544 + 388 + 3 = 2131820935.
   */
  public static final int tip_one_free = 2131820856;
  
  /**
   * The tt_appdownloader_ entries cover download buttons, durations, cancel and ok labels,
   * notification states, space and network errors, and the Wi-Fi prompts. They take the values
   * from 2131820858 to 2131820906.
   */
  public static final int tt_appdownloader_button_cancel_download = 2131820858;
  
  public static final int tt_appdownloader_button_queue_for_wifi = 2131820859;
  
  public static final int tt_appdownloader_button_start_now = 2131820860;
  
  public static final int tt_appdownloader_download_percent = 2131820861;
  
  public static final int tt_appdownloader_download_remaining = 2131820862;
  
  public static final int tt_appdownloader_download_unknown_title = 2131820863;
  
  /**
   * The duration_hours, duration_minutes and duration_seconds entries are separate IDs. Choosing
   * which unit to show belongs to the caller, not to this table.
   */
  public static final int tt_appdownloader_duration_hours = 2131820864;
  
  public static final int tt_appdownloader_duration_minutes = 2131820865;
  
  public static final int tt_appdownloader_duration_seconds = 2131820866;
  
  public static final int tt_appdownloader_jump_unknown_source = 2131820867;
  
  public static final int tt_appdownloader_label_cancel = 2131820868;
  
  public static final int tt_appdownloader_label_cancel_directly = 2131820869;
  
  public static final int tt_appdownloader_label_ok = 2131820870;
  
  public static final int tt_appdownloader_label_reserve_wifi = 2131820871;
  
  public static final int tt_appdownloader_notification_download = 2131820872;
  
  public static final int tt_appdownloader_notification_download_complete_open = 2131820873;
  
  public static final int tt_appdownloader_notification_download_complete_with_install = 2131820874;
  
  public static final int tt_appdownloader_notification_download_complete_without_install = 2131820875;
  
  public static final int tt_appdownloader_notification_download_continue = 2131820876;
  
  public static final int tt_appdownloader_notification_download_delete = 2131820877;
  
  public static final int tt_appdownloader_notification_download_failed = 2131820878;
  
  public static final int tt_appdownloader_notification_download_install = 2131820879;
  
  public static final int tt_appdownloader_notification_download_open = 2131820880;
  
  public static final int tt_appdownloader_notification_download_pause = 2131820881;
  
  public static final int tt_appdownloader_notification_download_restart = 2131820882;
  
  public static final int tt_appdownloader_notification_download_resume = 2131820883;
  
  public static final int tt_appdownloader_notification_download_space_failed = 2131820884;
  
  public static final int tt_appdownloader_notification_download_waiting_net = 2131820885;
  
  public static final int tt_appdownloader_notification_download_waiting_wifi = 2131820886;
  
  public static final int tt_appdownloader_notification_downloading = 2131820887;
  
  public static final int tt_appdownloader_notification_install_finished_open = 2131820888;
  
  public static final int tt_appdownloader_notification_insufficient_space_error = 2131820889;
  
  public static final int tt_appdownloader_notification_need_wifi_for_size = 2131820890;
  
  public static final int tt_appdownloader_notification_no_internet_error = 2131820891;
  
  public static final int tt_appdownloader_notification_no_wifi_and_in_net = 2131820892;
  
  public static final int tt_appdownloader_notification_paused_in_background = 2131820893;
  
  public static final int tt_appdownloader_notification_pausing = 2131820894;
  
  public static final int tt_appdownloader_notification_prepare = 2131820895;
  
  public static final int tt_appdownloader_notification_request_btn_no = 2131820896;
  
  public static final int tt_appdownloader_notification_request_btn_yes = 2131820897;
  
  public static final int tt_appdownloader_notification_request_message = 2131820898;
  
  public static final int tt_appdownloader_notification_request_title = 2131820899;
  
  public static final int tt_appdownloader_notification_waiting_download_complete_handler = 2131820900;
  
  public static final int tt_appdownloader_resume_in_wifi = 2131820901;
  
  public static final int tt_appdownloader_tip = 2131820902;
  
  public static final int tt_appdownloader_wifi_recommended_body = 2131820903;
  
  public static final int tt_appdownloader_wifi_recommended_title = 2131820904;
  
  public static final int tt_appdownloader_wifi_required_body = 2131820905;
  
  public static final int tt_appdownloader_wifi_required_title = 2131820906;
  
  /**
   * ttadsdk_appid and the banner, reward and splash IDs that follow are resource IDs for
   * advertising placement identifiers. As with the key entries, the identifier text comes from
   * getString.
   */
  public static final int ttadsdk_appid = 2131820907;
  
  public static final int ttadsdk_banner_id = 2131820908;
  
  public static final int ttadsdk_reward_id = 2131820909;
  
  public static final int ttadsdk_splash_id = 2131820910;
  
  /**
   * The ucrop_ entries label the uCrop editor's crop, gif tag, edit title, original, menu crop,
   * rotate and scale actions, at 2131820911 to 2131820917.
   */
  public static final int ucrop_crop = 2131820911;
  
  public static final int ucrop_gif_tag = 2131820912;
  
  public static final int ucrop_label_edit_photo = 2131820913;
  
  public static final int ucrop_label_original = 2131820914;
  
  public static final int ucrop_menu_crop = 2131820915;
  
  public static final int ucrop_rotate = 2131820916;
  
  public static final int ucrop_scale = 2131820917;
  
  public static final int umeng_appkey = 2131820918;
  
  /**
   * user_agreement and user_agreement_t are distinct IDs, one after the other. Swapping them in a
   * call compiles without complaint, so each screen must name the exact field it needs.
   */
  public static final int user_agreement = 2131820919;
  
  public static final int user_agreement_t = 2131820920;
  
  public static final int weixin_appid = 2131820921;
  
  public static final int weixin_partnerid = 2131820922;
  
  /**
   * The word_ entries label the recognition result screen: proofreading and cancelling it, clip,
   * copy, export to PDF or text with their failure messages, go home, the result titles and
   * translate. They run from 2131820923 to 2131820935.
   */
  public static final int word_cancel_proofreading = 2131820923;
  
  public static final int word_clip = 2131820924;
  
  public static final int word_copy = 2131820925;
  
  public static final int word_export = 2131820926;
  
  public static final int word_export_pdf = 2131820927;
  
  public static final int word_export_pdf_fail = 2131820928;
  
  public static final int word_export_txt = 2131820929;
  
  public static final int word_export_txt_fail = 2131820930;
  
  public static final int word_go_home = 2131820931;
  
  public static final int word_proofreading = 2131820932;
  
  public static final int word_rec_result = 2131820933;
  
  public static final int word_trans_result = 2131820934;
  
  /**
   * word_translate holds the highest value in the table, 2131820935. An ID above it, or one of the
   * skipped values, matches no string declared here.
   */
  public static final int word_translate = 2131820935;
}
