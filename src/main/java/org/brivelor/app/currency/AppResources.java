/*
 * Holds named int identifiers for views as compile-time constants in the nested ViewIds class,
 * which other code reads only by field name. There are no methods and no mutable state: every
 * field is public, static and final. The values run consecutively in field order, each one greater
 * by one than the field above it, from 2131296256 to 2131296631, so the 376 fields never share a
 * value. Because these are constant expressions, the Java compiler copies the numbers into each
 * class that uses them, so a changed value reaches those callers only after they are recompiled.
 */
package org.brivelor.app.currency;

/**
 * The outer class declares nothing of its own; all identifiers are reached through the nested
 * class, as AppResources.ViewIds followed by the field name.
 */
public final class AppResources {
    /**
     * A field's value equals 2131296256 plus its position counted from zero. For example, CTRL at
     * position 1 holds 2131296257 and wrap_content at position 375 holds 2131296631. Adding a
     * field in the middle while keeping this rule would shift the value of every field after it.
     */
    public static final class ViewIds {
        /**
         * The seven fully upper-case names, ALT through SYM, come first and take the lowest
         * values, 2131296256 to 2131296262, with LinearLayout2 placed among them.
         */
        public static final int ALT = 2131296256;
        public static final int CTRL = 2131296257;
        public static final int FUNCTION = 2131296258;
        /**
         * LinearLayout2 and linearLayout2 are separate fields whose names differ only in the case
         * of the first letter. Java names are case-sensitive, so they hold different values:
         * 2131296259 here and 2131296435 further down. Picking the wrong one compiles without
         * complaint and yields the other identifier.
         */
        public static final int LinearLayout2 = 2131296259;
        public static final int META = 2131296260;
        public static final int SHIFT = 2131296261;
        public static final int SYM = 2131296262;
        public static final int above = 2131296263;
        public static final int action0 = 2131296264;
        public static final int action_bar = 2131296265;
        public static final int action_bar_activity_content = 2131296266;
        public static final int action_bar_container = 2131296267;
        public static final int action_bar_root = 2131296268;
        public static final int action_bar_spinner = 2131296269;
        public static final int action_bar_subtitle = 2131296270;
        public static final int action_bar_title = 2131296271;
        public static final int action_calculator = 2131296272;
        public static final int action_clear_all = 2131296273;
        public static final int action_container = 2131296274;
        public static final int action_context_bar = 2131296275;
        public static final int action_devmode = 2131296276;
        public static final int action_divider = 2131296277;
        public static final int action_image = 2131296278;
        public static final int action_menu_divider = 2131296279;
        public static final int action_menu_presenter = 2131296280;
        public static final int action_mode_bar = 2131296281;
        public static final int action_mode_bar_stub = 2131296282;
        public static final int action_mode_close_button = 2131296283;
        /**
         * action_save (2131296284) and the plain save field (2131296515) are distinct values, so
         * code matching one will not match the other.
         */
        public static final int action_save = 2131296284;
        public static final int action_select_all = 2131296285;
        public static final int action_show_all = 2131296286;
        public static final int action_text = 2131296287;
        public static final int actions = 2131296288;
        public static final int activity_chooser_view_content = 2131296289;
        /**
         * add (2131296290) is unrelated to op_add (2131296474) among the keypad fields. Likewise
         * delete and op_del hold different values.
         */
        public static final int add = 2131296290;
        /**
         * Values follow field position, not alphabetical order of the names. adfit_native_element
         * (2131296291) comes before adfit_dev_arg1 and adfit_dev_arg2 (2131296292 and 2131296293),
         * even though its name sorts after theirs.
         */
        public static final int adfit_native_element = 2131296291;
        public static final int adfit_dev_arg1 = 2131296292;
        public static final int adfit_dev_arg2 = 2131296293;
        public static final int adfit_viewable_id = 2131296294;
        public static final int agreeAnalytics = 2131296295;
        public static final int alarm_enable_switch = 2131296296;
        public static final int alertTitle = 2131296297;
        public static final int alignBounds = 2131296298;
        public static final int alignMargins = 2131296299;
        public static final int all = 2131296300;
        public static final int alpha = 2131296301;
        public static final int always = 2131296302;
        public static final int appbar = 2131296303;
        public static final int arrow = 2131296304;
        public static final int async = 2131296305;
        public static final int auto = 2131296306;
        public static final int barrier = 2131296307;
        public static final int beginning = 2131296308;
        public static final int below = 2131296309;
        public static final int blocking = 2131296310;
        public static final int blue = 2131296311;
        public static final int bottom = 2131296312;
        public static final int browser_actions_header_text = 2131296313;
        public static final int browser_actions_menu_item_icon = 2131296314;
        public static final int browser_actions_menu_item_text = 2131296315;
        public static final int browser_actions_menu_items = 2131296316;
        public static final int browser_actions_menu_view = 2131296317;
        /**
         * buttonPanel (2131296318) and button_panel (2131296323) are two distinct fields; only the
         * underscore and capital tell them apart.
         */
        public static final int buttonPanel = 2131296318;
        public static final int button_cancel = 2131296319;
        public static final int button_done = 2131296320;
        public static final int button_mail = 2131296321;
        public static final int button_market = 2131296322;
        public static final int button_panel = 2131296323;
        public static final int button_retry = 2131296324;
        public static final int buy = 2131296325;
        public static final int cancel_action = 2131296326;
        public static final int cardview = 2131296327;
        public static final int center = 2131296328;
        public static final int center_horizontal = 2131296329;
        public static final int center_vertical = 2131296330;
        public static final int chains = 2131296331;
        public static final int checkbox = 2131296332;
        public static final int chronometer = 2131296333;
        public static final int clip_horizontal = 2131296334;
        public static final int clip_vertical = 2131296335;
        public static final int close = 2131296336;
        public static final int collapseActionView = 2131296337;
        public static final int color_panel = 2131296338;
        public static final int command_panel = 2131296339;
        public static final int condition_group = 2131296340;
        public static final int container = 2131296341;
        public static final int content = 2131296342;
        public static final int contentPanel = 2131296343;
        public static final int content_view = 2131296344;
        public static final int control_panel = 2131296345;
        public static final int controller_stub = 2131296346;
        public static final int coordinator = 2131296347;
        public static final int country = 2131296348;
        public static final int country_name = 2131296349;
        /**
         * The five currency_ fields hold the consecutive values 2131296350 to 2131296354. Other
         * value-like names, such as value, usd_value and diff_value, are separate identifiers
         * elsewhere in the table.
         */
        public static final int currency_change = 2131296350;
        public static final int currency_name = 2131296351;
        public static final int currency_percent = 2131296352;
        public static final int currency_value = 2131296353;
        public static final int currency_vs_usd = 2131296354;
        public static final int currentColorView = 2131296355;
        public static final int current_color_text = 2131296356;
        public static final int custom = 2131296357;
        public static final int customPanel = 2131296358;
        public static final int date = 2131296359;
        public static final int decor_content_parent = 2131296360;
        public static final int default_activity_button = 2131296361;
        public static final int delete = 2131296362;
        public static final int design_bottom_sheet = 2131296363;
        public static final int design_menu_item_action_area = 2131296364;
        public static final int design_menu_item_action_area_stub = 2131296365;
        public static final int design_menu_item_text = 2131296366;
        public static final int design_navigation_view = 2131296367;
        public static final int diff_percent = 2131296368;
        public static final int diff_value = 2131296369;
        public static final int difference = 2131296370;
        public static final int dimensions = 2131296371;
        public static final int direct = 2131296372;
        public static final int disableHome = 2131296373;
        public static final int drawer_layout = 2131296374;
        public static final int edit_query = 2131296375;
        public static final int enable = 2131296376;
        public static final int end = 2131296377;
        public static final int end_padder = 2131296378;
        public static final int enterAlways = 2131296379;
        public static final int enterAlwaysCollapsed = 2131296380;
        public static final int error = 2131296381;
        public static final int exitUntilCollapsed = 2131296382;
        public static final int expand_activities_button = 2131296383;
        public static final int expanded_menu = 2131296384;
        public static final int expression = 2131296385;
        public static final int fab = 2131296386;
        public static final int fill = 2131296387;
        public static final int fill_horizontal = 2131296388;
        public static final int fill_vertical = 2131296389;
        public static final int filled = 2131296390;
        /**
         * first_result (2131296391) and second_result (2131296535) are not adjacent, so neither
         * can be derived from the other by adding one.
         */
        public static final int first_result = 2131296391;
        public static final int fixed = 2131296392;
        /**
         * flag_to is flag_from plus one (2131296393 and 2131296394). nation_to is likewise
         * nation_from plus one (2131296448 and 2131296449). Any code that derives the second of a
         * pair by adding one depends on these fields staying next to each other.
         */
        public static final int flag_from = 2131296393;
        public static final int flag_to = 2131296394;
        public static final int footer = 2131296395;
        public static final int forever = 2131296396;
        public static final int fragment = 2131296397;
        public static final int fullscreen_view = 2131296398;
        public static final int ghost_view = 2131296399;
        /**
         * Like every field here, gone holds an identifier value (2131296400). It is not a
         * visibility setting; the same holds for invisible and visible.
         */
        public static final int gone = 2131296400;
        public static final int graph_tab = 2131296401;
        public static final int green = 2131296402;
        public static final int group_divider = 2131296403;
        public static final int group_exchange_type = 2131296404;
        public static final int groups = 2131296405;
        /**
         * guideline, guideline3 and guideline5 are three unrelated identifiers, and the digit in a
         * name carries no numeric meaning. guideline3 is 2131296407, whereas guideline plus 3
         * would be 2131296409, which is header.
         */
        public static final int guideline = 2131296406;
        public static final int guideline3 = 2131296407;
        public static final int guideline5 = 2131296408;
        public static final int header = 2131296409;
        public static final int home = 2131296410;
        public static final int homeAsUp = 2131296411;
        public static final int horizontal = 2131296412;
        public static final int icon = 2131296413;
        public static final int icon_alarm = 2131296414;
        public static final int icon_calculator = 2131296415;
        public static final int icon_frame = 2131296416;
        public static final int icon_group = 2131296417;
        public static final int ifRoom = 2131296418;
        public static final int image = 2131296419;
        public static final int imageView = 2131296420;
        public static final int image_graph = 2131296421;
        public static final int info = 2131296422;
        public static final int input = 2131296423;
        public static final int invisible = 2131296424;
        public static final int italic = 2131296425;
        public static final int item_country = 2131296426;
        public static final int item_touch_helper_previous_elevation = 2131296427;
        public static final int labeled = 2131296428;
        public static final int largeLabel = 2131296429;
        public static final int last_update = 2131296430;
        public static final int left = 2131296431;
        /**
         * line1 (2131296432) is followed directly by line3 (2131296433), since no line2 field
         * exists. A digit in a name is therefore not an offset from line1.
         */
        public static final int line1 = 2131296432;
        public static final int line3 = 2131296433;
        public static final int linearLayout = 2131296434;
        public static final int linearLayout2 = 2131296435;
        public static final int list = 2131296436;
        public static final int listMode = 2131296437;
        public static final int list_item = 2131296438;
        public static final int main_content = 2131296439;
        public static final int masked = 2131296440;
        public static final int media_actions = 2131296441;
        public static final int message = 2131296442;
        public static final int middle = 2131296443;
        public static final int mini = 2131296444;
        public static final int mtrl_child_content_container = 2131296445;
        public static final int mtrl_internal_children_alpha_tag = 2131296446;
        public static final int multiply = 2131296447;
        /**
         * nation_from and nation_to are consecutive, just as flag_from and flag_to are.
         */
        public static final int nation_from = 2131296448;
        public static final int nation_to = 2131296449;
        public static final int nav_app_setting = 2131296450;
        public static final int nav_apps = 2131296451;
        public static final int nav_email = 2131296452;
        public static final int nav_notification_list = 2131296453;
        public static final int nav_notification_setting = 2131296454;
        public static final int nav_view = 2131296455;
        public static final int navigation_header_container = 2131296456;
        public static final int never = 2131296457;
        public static final int none = 2131296458;
        public static final int normal = 2131296459;
        public static final int notification_background = 2131296460;
        public static final int notification_main_column = 2131296461;
        public static final int notification_main_column_container = 2131296462;
        /**
         * The keypad-named fields run consecutively from 2131296463 to 2131296473, but num_00 sits
         * between num_0 and num_1. A digit therefore cannot be computed as a value minus num_0:
         * num_1 minus num_0 is 2, and num_9 minus num_0 is 10.
         */
        public static final int num_0 = 2131296463;
        public static final int num_00 = 2131296464;
        public static final int num_1 = 2131296465;
        public static final int num_2 = 2131296466;
        public static final int num_3 = 2131296467;
        public static final int num_4 = 2131296468;
        public static final int num_5 = 2131296469;
        public static final int num_6 = 2131296470;
        public static final int num_7 = 2131296471;
        public static final int num_8 = 2131296472;
        public static final int num_9 = 2131296473;
        /**
         * The six op_ fields hold 2131296474 to 2131296479, directly after num_9, in the order
         * add, del, div, dot, mul, sub. A range test from num_0 to num_9 leaves them out, while a
         * range from num_0 to op_sub covers all seventeen keypad and operator fields.
         */
        public static final int op_add = 2131296474;
        public static final int op_del = 2131296475;
        public static final int op_div = 2131296476;
        public static final int op_dot = 2131296477;
        public static final int op_mul = 2131296478;
        public static final int op_sub = 2131296479;
        public static final int opacitybar = 2131296480;
        public static final int outline = 2131296481;
        public static final int packed = 2131296482;
        /**
         * pager (2131296483) and the three panel_ fields that follow (2131296484 to 2131296486)
         * are consecutive, but nothing in the table groups them beyond their position.
         */
        public static final int pager = 2131296483;
        public static final int panel_adview = 2131296484;
        public static final int panel_first = 2131296485;
        public static final int panel_second = 2131296486;
        public static final int parallax = 2131296487;
        public static final int parent = 2131296488;
        public static final int parentPanel = 2131296489;
        public static final int parent_matrix = 2131296490;
        public static final int percent = 2131296491;
        public static final int picker = 2131296492;
        public static final int pin = 2131296493;
        public static final int prev_color_text = 2131296494;
        public static final int previousColorView = 2131296495;
        public static final int progress = 2131296496;
        public static final int progressBar = 2131296497;
        public static final int progress_circular = 2131296498;
        public static final int progress_horizontal = 2131296499;
        public static final int radio = 2131296500;
        public static final int receive = 2131296501;
        /**
         * recycler, recyclerView and recycler_view are three distinct fields holding 2131296502,
         * 2131296503 and 2131296504. Code that uses one name will not match a view tagged with
         * another.
         */
        public static final int recycler = 2131296502;
        public static final int recyclerView = 2131296503;
        public static final int recycler_view = 2131296504;
        public static final int red = 2131296505;
        public static final int refresh = 2131296506;
        public static final int refresh_layout = 2131296507;
        public static final int request_date = 2131296508;
        public static final int restore = 2131296509;
        public static final int right = 2131296510;
        public static final int right_icon = 2131296511;
        public static final int right_side = 2131296512;
        public static final int root = 2131296513;
        public static final int saturationbar = 2131296514;
        /**
         * save (2131296515) differs from the transition-related save_image_matrix,
         * save_non_transition_alpha and save_scale_type fields that follow it, each of which takes
         * the next value in turn.
         */
        public static final int save = 2131296515;
        public static final int save_image_matrix = 2131296516;
        public static final int save_non_transition_alpha = 2131296517;
        public static final int save_scale_type = 2131296518;
        public static final int screen = 2131296519;
        public static final int scroll = 2131296520;
        public static final int scrollIndicatorDown = 2131296521;
        public static final int scrollIndicatorUp = 2131296522;
        public static final int scrollView = 2131296523;
        public static final int scrollable = 2131296524;
        /**
         * The ten search_ fields hold the consecutive values 2131296525 to 2131296534. Their order
         * is by name, so search_badge comes first and search_voice_btn last.
         */
        public static final int search_badge = 2131296525;
        public static final int search_bar = 2131296526;
        public static final int search_button = 2131296527;
        public static final int search_close_btn = 2131296528;
        public static final int search_edit_frame = 2131296529;
        public static final int search_go_btn = 2131296530;
        public static final int search_mag_icon = 2131296531;
        public static final int search_plate = 2131296532;
        public static final int search_src_text = 2131296533;
        public static final int search_voice_btn = 2131296534;
        public static final int second_result = 2131296535;
        public static final int seekbar = 2131296536;
        /**
         * seekbar (2131296536) and seekbar_value (2131296537) are adjacent but still separate
         * identifiers; only field order makes the second equal the first plus one.
         */
        public static final int seekbar_value = 2131296537;
        public static final int select_dialog_listview = 2131296538;
        public static final int selected = 2131296539;
        public static final int sell = 2131296540;
        public static final int send = 2131296541;
        public static final int settings = 2131296542;
        public static final int shortcut = 2131296543;
        public static final int showCustom = 2131296544;
        public static final int showHome = 2131296545;
        public static final int showTitle = 2131296546;
        public static final int smallLabel = 2131296547;
        public static final int snackbar_action = 2131296548;
        public static final int snackbar_text = 2131296549;
        public static final int snap = 2131296550;
        public static final int snapMargins = 2131296551;
        public static final int spacer = 2131296552;
        public static final int spinner = 2131296553;
        public static final int split_action_bar = 2131296554;
        public static final int spread = 2131296555;
        public static final int spread_inside = 2131296556;
        public static final int src_atop = 2131296557;
        public static final int src_in = 2131296558;
        public static final int src_over = 2131296559;
        public static final int standard = 2131296560;
        public static final int start = 2131296561;
        public static final int status_bar_latest_event_content = 2131296562;
        public static final int stretch = 2131296563;
        public static final int submenuarrow = 2131296564;
        public static final int submit_area = 2131296565;
        public static final int switchWidget = 2131296566;
        public static final int symbol = 2131296567;
        public static final int tabMode = 2131296568;
        public static final int tabs = 2131296569;
        /**
         * The three tag_ fields (2131296570 to 2131296572) are ordinary int constants like the
         * rest; nothing here distinguishes them from the view identifiers around them.
         */
        public static final int tag_transition_group = 2131296570;
        public static final int tag_unhandled_key_event_manager = 2131296571;
        public static final int tag_unhandled_key_listeners = 2131296572;
        public static final int text = 2131296573;
        public static final int text2 = 2131296574;
        public static final int textInputLayout = 2131296575;
        public static final int textSpacerNoButtons = 2131296576;
        public static final int textSpacerNoTitle = 2131296577;
        public static final int textStart = 2131296578;
        /**
         * The textView fields are ordered by character, so textView10 and textView11 (2131296579
         * and 2131296580) come before textView3 (2131296581), followed by textView8 and textView9
         * (2131296582 and 2131296583). The number in a name says nothing about its value.
         */
        public static final int textView10 = 2131296579;
        public static final int textView11 = 2131296580;
        public static final int textView3 = 2131296581;
        public static final int textView8 = 2131296582;
        public static final int textView9 = 2131296583;
        public static final int text_for_load = 2131296584;
        public static final int text_for_title = 2131296585;
        public static final int text_input_password_toggle = 2131296586;
        public static final int textinput_counter = 2131296587;
        public static final int textinput_error = 2131296588;
        public static final int textinput_helper_text = 2131296589;
        public static final int time = 2131296590;
        public static final int title = 2131296591;
        public static final int titleDividerNoCustom = 2131296592;
        public static final int title_template = 2131296593;
        public static final int toolbar = 2131296594;
        public static final int top = 2131296595;
        public static final int topPanel = 2131296596;
        public static final int touch_outside = 2131296597;
        /**
         * The five transition_ fields take 2131296598 to 2131296602. They are consecutive only
         * because of their position among neighbouring names.
         */
        public static final int transition_current_scene = 2131296598;
        public static final int transition_layout_save = 2131296599;
        public static final int transition_position = 2131296600;
        public static final int transition_scene_layoutid_cache = 2131296601;
        public static final int transition_transform = 2131296602;
        public static final int uniform = 2131296603;
        public static final int unlabeled = 2131296604;
        public static final int up = 2131296605;
        public static final int update_content = 2131296606;
        public static final int updown = 2131296607;
        /**
         * usd_ratio (2131296608) and usd_value (2131296609) are distinct from currency_vs_usd
         * (2131296354), even though all three names mention usd.
         */
        public static final int usd_ratio = 2131296608;
        public static final int usd_value = 2131296609;
        public static final int useLogo = 2131296610;
        /**
         * value (2131296611) is separate from valuebar (2131296612), which follows it directly.
         */
        public static final int value = 2131296611;
        public static final int valuebar = 2131296612;
        public static final int vertical = 2131296613;
        public static final int view_offset_helper = 2131296614;
        public static final int visible = 2131296615;
        /**
         * webview and the eleven webview_ fields after it hold the twelve consecutive values
         * 2131296616 to 2131296627, ending with webview_underline.
         */
        public static final int webview = 2131296616;
        public static final int webview_center = 2131296617;
        public static final int webview_content = 2131296618;
        public static final int webview_error_page = 2131296619;
        public static final int webview_navi_address = 2131296620;
        public static final int webview_navi_center = 2131296621;
        public static final int webview_navi_close_button = 2131296622;
        public static final int webview_navi_controls = 2131296623;
        public static final int webview_navi_title = 2131296624;
        public static final int webview_progress = 2131296625;
        public static final int webview_refresh_button = 2131296626;
        public static final int webview_underline = 2131296627;
        /**
         * widget_stub (2131296628) and controller_stub, which holds 2131296346 further up, share
         * only a suffix. Their values are unrelated.
         */
        public static final int widget_stub = 2131296628;
        public static final int withText = 2131296629;
        public static final int wrap = 2131296630;
        /**
         * wrap_content is the last field and holds the highest value, 2131296631. A field appended
         * after it and following the same one-step rule would take 2131296632.
         */
        public static final int wrap_content = 2131296631;
    }
}
