/*
 * Holds the app's view ids as int constants in the nested Id class, with no fields of state and no
 * methods, so code only ever reads these values. Each constant is static final with a literal
 * initializer, which makes it a compile-time constant: javac copies the value into every class
 * that reads it, so a changed value reaches those classes only when they are recompiled, and each
 * constant may serve as a case label in a switch. Names are declared in character-code order and
 * the values rise by one along that order.
 */
package de.dalnolor.mobilef;

/** Resource ids of the app. */
public final class ResourceIds {

  /** View ids. */
  public static final class Id {

    /**
     * Starts the sequence: each constant in Id holds 0x7f090000 plus its position in the
     * declaration order, so ALT at position 0 holds 0x7f090000 and SYM at position 5 holds
     * 0x7f090005.
     */
    public static final int ALT = 0x7f090000;

    public static final int CTRL = 0x7f090001;

    public static final int FUNCTION = 0x7f090002;

    public static final int META = 0x7f090003;

    public static final int SHIFT = 0x7f090004;

    public static final int SYM = 0x7f090005;

    /**
     * Lowercase names come after the uppercase ones because the order follows character codes,
     * where every uppercase letter (65 to 90) is below every lowercase one (97 to 122); action0
     * therefore takes 0x7f090006, the value right after SYM.
     */
    public static final int action0 = 0x7f090006;

    public static final int action_bar = 0x7f090007;

    /**
     * A name that is a prefix of another sorts first: action_bar holds 0x7f090007 and this longer
     * name the next value, 0x7f090008.
     */
    public static final int action_bar_activity_content = 0x7f090008;

    public static final int action_bar_container = 0x7f090009;

    public static final int action_bar_root = 0x7f09000a;

    public static final int action_bar_spinner = 0x7f09000b;

    public static final int action_bar_subtitle = 0x7f09000c;

    public static final int action_bar_title = 0x7f09000d;

    public static final int action_container = 0x7f09000e;

    public static final int action_context_bar = 0x7f09000f;

    public static final int action_device = 0x7f090010;

    public static final int action_divider = 0x7f090011;

    public static final int action_image = 0x7f090012;

    public static final int action_menu_divider = 0x7f090013;

    public static final int action_menu_presenter = 0x7f090014;

    public static final int action_mode_bar = 0x7f090015;

    public static final int action_mode_bar_stub = 0x7f090016;

    public static final int action_mode_close_button = 0x7f090017;

    public static final int action_settings = 0x7f090018;

    public static final int action_text = 0x7f090019;

    public static final int action_volume = 0x7f09001a;

    /**
     * actions (0x7f09001b) follows all the action_ names because '_' (95) is below 's' (115).
     */
    public static final int actions = 0x7f09001b;

    public static final int active_some_device = 0x7f09001c;

    public static final int activity_chooser_view_content = 0x7f09001d;

    public static final int add = 0x7f09001e;

    public static final int adjust_height = 0x7f09001f;

    public static final int adjust_width = 0x7f090020;

    public static final int alertTitle = 0x7f090021;

    public static final int all = 0x7f090022;

    public static final int always = 0x7f090023;

    public static final int arrow_down = 0x7f090024;

    public static final int arrow_up = 0x7f090025;

    public static final int async = 0x7f090026;

    public static final int auto = 0x7f090027;

    public static final int beginning = 0x7f090028;

    public static final int blocking = 0x7f090029;

    public static final int bottom = 0x7f09002a;

    public static final int bottomNavigationView = 0x7f09002b;

    public static final int button1 = 0x7f09002c;

    public static final int button2 = 0x7f09002d;

    public static final int button3 = 0x7f09002e;

    public static final int button4 = 0x7f09002f;

    public static final int buttonPanel = 0x7f090030;

    public static final int cancel_action = 0x7f090031;

    public static final int center = 0x7f090032;

    public static final int center_horizontal = 0x7f090033;

    public static final int center_vertical = 0x7f090034;

    public static final int checkbox = 0x7f090035;

    public static final int chronometer = 0x7f090036;

    public static final int clip_horizontal = 0x7f090037;

    public static final int clip_vertical = 0x7f090038;

    public static final int collapseActionView = 0x7f090039;

    /**
     * The cont_ names (0x7f09003a to 0x7f09003d) precede container (0x7f09003e) because '_' (95)
     * is below 'a' (97).
     */
    public static final int cont_acc = 0x7f09003a;

    public static final int cont_alarm = 0x7f09003b;

    public static final int cont_life = 0x7f09003c;

    public static final int cont_warn = 0x7f09003d;

    public static final int container = 0x7f09003e;

    public static final int content = 0x7f09003f;

    public static final int contentPanel = 0x7f090040;

    public static final int coordinator = 0x7f090041;

    public static final int custom = 0x7f090042;

    public static final int customPanel = 0x7f090043;

    public static final int dark = 0x7f090044;

    public static final int date_text = 0x7f090045;

    public static final int decor_content_parent = 0x7f090046;

    public static final int default_activity_button = 0x7f090047;

    public static final int design_bottom_sheet = 0x7f090048;

    public static final int design_menu_item_action_area = 0x7f090049;

    public static final int design_menu_item_action_area_stub = 0x7f09004a;

    public static final int design_menu_item_text = 0x7f09004b;

    public static final int design_navigation_view = 0x7f09004c;

    public static final int disableHome = 0x7f09004d;

    public static final int edit_query = 0x7f09004e;

    public static final int end = 0x7f09004f;

    public static final int end_padder = 0x7f090050;

    public static final int enterAlways = 0x7f090051;

    public static final int enterAlwaysCollapsed = 0x7f090052;

    public static final int exitUntilCollapsed = 0x7f090053;

    /**
     * expand_activities_button (0x7f090054) precedes expanded_menu (0x7f090055) because '_' (95)
     * is below 'e' (101).
     */
    public static final int expand_activities_button = 0x7f090054;

    public static final int expanded_menu = 0x7f090055;

    public static final int fill = 0x7f090056;

    public static final int fill_horizontal = 0x7f090057;

    public static final int fill_vertical = 0x7f090058;

    public static final int firepanel_title = 0x7f090059;

    public static final int first_map = 0x7f09005a;

    public static final int first_message = 0x7f09005b;

    public static final int first_text = 0x7f09005c;

    public static final int fixed = 0x7f09005d;

    public static final int forever = 0x7f09005e;

    /**
     * fpTextAcc follows forever because 'o' (111) is below 'p' (112); position 95 gives 0x7f090000
     * + 95 = 0x7f09005f.
     */
    public static final int fpTextAcc = 0x7f09005f;

    public static final int fpTextAlarm = 0x7f090060;

    public static final int fpTextWarn = 0x7f090061;

    public static final int fpTextWork = 0x7f090062;

    public static final int ghost_view = 0x7f090063;

    public static final int home = 0x7f090064;

    public static final int homeAsUp = 0x7f090065;

    public static final int icon = 0x7f090066;

    public static final int icon_group = 0x7f090067;

    public static final int icon_only = 0x7f090068;

    public static final int ifRoom = 0x7f090069;

    public static final int image = 0x7f09006a;

    public static final int info = 0x7f09006b;

    public static final int italic = 0x7f09006c;

    public static final int item_touch_helper_previous_elevation = 0x7f09006d;

    public static final int largeLabel = 0x7f09006e;

    public static final int last_map = 0x7f09006f;

    public static final int last_message = 0x7f090070;

    public static final int last_text = 0x7f090071;

    public static final int left = 0x7f090072;

    public static final int light = 0x7f090073;

    public static final int line1 = 0x7f090074;

    public static final int line3 = 0x7f090075;

    public static final int list = 0x7f090076;

    /**
     * listMode (0x7f090077) precedes list_item (0x7f090078) because 'M' (77) is below '_' (95), so
     * a camel-case name comes before an underscore name that shares its stem.
     */
    public static final int listMode = 0x7f090077;

    public static final int list_item = 0x7f090078;

    public static final int list_show = 0x7f090079;

    public static final int masked = 0x7f09007a;

    public static final int media_actions = 0x7f09007b;

    public static final int message = 0x7f09007c;

    public static final int middle = 0x7f09007d;

    public static final int mini = 0x7f09007e;

    public static final int multiply = 0x7f09007f;

    public static final int navigation_header_container = 0x7f090080;

    public static final int never = 0x7f090081;

    public static final int none = 0x7f090082;

    public static final int normal = 0x7f090083;

    public static final int notification_background = 0x7f090084;

    public static final int notification_main_column = 0x7f090085;

    public static final int notification_main_column_container = 0x7f090086;

    public static final int pager = 0x7f090087;

    public static final int panel_border = 0x7f090088;

    public static final int parallax = 0x7f090089;

    /**
     * parentPanel (0x7f09008a) precedes parent_matrix (0x7f09008b) for the same reason, 'P' (80)
     * being below '_' (95).
     */
    public static final int parentPanel = 0x7f09008a;

    public static final int parent_matrix = 0x7f09008b;

    public static final int pin = 0x7f09008c;

    public static final int pin_acc = 0x7f09008d;

    public static final int pin_alarm = 0x7f09008e;

    public static final int pin_life = 0x7f09008f;

    public static final int pin_warn = 0x7f090090;

    public static final int progress_circular = 0x7f090091;

    public static final int progress_horizontal = 0x7f090092;

    public static final int radio = 0x7f090093;

    public static final int right = 0x7f090094;

    public static final int right_icon = 0x7f090095;

    public static final int right_side = 0x7f090096;

    public static final int save_image_matrix = 0x7f090097;

    public static final int save_non_transition_alpha = 0x7f090098;

    public static final int save_scale_type = 0x7f090099;

    public static final int screen = 0x7f09009a;

    public static final int scroll = 0x7f09009b;

    public static final int scrollIndicatorDown = 0x7f09009c;

    public static final int scrollIndicatorUp = 0x7f09009d;

    /**
     * scrollView (0x7f09009e) precedes scrollable (0x7f09009f) because 'V' (86) is below 'a' (97).
     */
    public static final int scrollView = 0x7f09009e;

    public static final int scrollable = 0x7f09009f;

    public static final int search_badge = 0x7f0900a0;

    public static final int search_bar = 0x7f0900a1;

    public static final int search_button = 0x7f0900a2;

    public static final int search_close_btn = 0x7f0900a3;

    public static final int search_edit_frame = 0x7f0900a4;

    public static final int search_go_btn = 0x7f0900a5;

    public static final int search_mag_icon = 0x7f0900a6;

    public static final int search_plate = 0x7f0900a7;

    public static final int search_src_text = 0x7f0900a8;

    public static final int search_voice_btn = 0x7f0900a9;

    public static final int select_dialog_listview = 0x7f0900aa;

    public static final int shortcut = 0x7f0900ab;

    public static final int showCustom = 0x7f0900ac;

    public static final int showHome = 0x7f0900ad;

    public static final int showTitle = 0x7f0900ae;

    public static final int sliding_tabs = 0x7f0900af;

    public static final int smallLabel = 0x7f0900b0;

    public static final int snackbar_action = 0x7f0900b1;

    public static final int snackbar_text = 0x7f0900b2;

    public static final int snap = 0x7f0900b3;

    /**
     * Position 180 is 0xb4, so some_device holds 0x7f0900b4.
     */
    public static final int some_device = 0x7f0900b4;

    public static final int sound_off = 0x7f0900b5;

    public static final int spacer = 0x7f0900b6;

    public static final int split_action_bar = 0x7f0900b7;

    public static final int src_atop = 0x7f0900b8;

    public static final int src_in = 0x7f0900b9;

    public static final int src_over = 0x7f0900ba;

    public static final int standard = 0x7f0900bb;

    public static final int start = 0x7f0900bc;

    public static final int status_bar_latest_event_content = 0x7f0900bd;

    public static final int submenuarrow = 0x7f0900be;

    public static final int submit_area = 0x7f0900bf;

    public static final int switch1 = 0x7f0900c0;

    public static final int switch2 = 0x7f0900c1;

    public static final int switch3 = 0x7f0900c2;

    public static final int switch4 = 0x7f0900c3;

    public static final int tabMode = 0x7f0900c4;

    public static final int text = 0x7f0900c5;

    /**
     * Among names starting with text the order is digit, then uppercase, then underscore: text2
     * (0x7f0900c6), then textSpacerNoButtons (0x7f0900c7), then textView5 and textView6, then
     * text_grp (0x7f0900cb), since '2' (50) < 'S' (83) < 'V' (86) < '_' (95).
     */
    public static final int text2 = 0x7f0900c6;

    public static final int textSpacerNoButtons = 0x7f0900c7;

    public static final int textSpacerNoTitle = 0x7f0900c8;

    public static final int textView5 = 0x7f0900c9;

    public static final int textView6 = 0x7f0900ca;

    public static final int text_grp = 0x7f0900cb;

    public static final int text_info = 0x7f0900cc;

    public static final int text_input_password_toggle = 0x7f0900cd;

    public static final int text_location = 0x7f0900ce;

    public static final int text_project = 0x7f0900cf;

    public static final int text_time = 0x7f0900d0;

    /**
     * textinput_counter (0x7f0900d1) follows text_time (0x7f0900d0) because '_' (95) is below 'i'
     * (105).
     */
    public static final int textinput_counter = 0x7f0900d1;

    public static final int textinput_error = 0x7f0900d2;

    public static final int time = 0x7f0900d3;

    /**
     * title (0x7f0900d4) follows time (0x7f0900d3) because 'm' (109) is below 't' (116).
     */
    public static final int title = 0x7f0900d4;

    public static final int titleDividerNoCustom = 0x7f0900d5;

    public static final int title_template = 0x7f0900d6;

    public static final int top = 0x7f0900d7;

    public static final int topPanel = 0x7f0900d8;

    public static final int touch_outside = 0x7f0900d9;

    public static final int transition_current_scene = 0x7f0900da;

    public static final int transition_layout_save = 0x7f0900db;

    public static final int transition_position = 0x7f0900dc;

    public static final int transition_scene_layoutid_cache = 0x7f0900dd;

    public static final int transition_transform = 0x7f0900de;

    public static final int uniform = 0x7f0900df;

    public static final int up = 0x7f0900e0;

    public static final int useLogo = 0x7f0900e1;

    public static final int view = 0x7f0900e2;

    public static final int view_offset_helper = 0x7f0900e3;

    public static final int visible = 0x7f0900e4;

    public static final int wide = 0x7f0900e5;

    public static final int withText = 0x7f0900e6;

    /**
     * Highest value in Id: 0xe7 is 231, so positions 0 to 231 give 232 constants, each with its
     * own value, which lets any of them stand together as case labels in one switch; no constant
     * here holds a value above 0x7f0900e7.
     */
    public static final int wrap_content = 0x7f0900e7;
  }
}
