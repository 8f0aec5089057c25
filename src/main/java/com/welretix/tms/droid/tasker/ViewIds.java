/*
 * Holds the integer identifiers that other code uses to refer to views, menu items and similar
 * resource-id based items, each as a public static final int so callers write ViewIds.name instead
 * of a raw number. The class has only constant fields: no methods, no instance state and nothing
 * to call in any order. Nearly all values are int literals, and the values rise down the list
 * while the names follow the character order of their spelling. In that order uppercase letters
 * come before the underscore, and the underscore comes before lowercase letters. Three fields take
 * their values from R.id instead of a literal, so their numbers are set by that class rather than
 * here.
 */
package com.welretix.tms.droid.tasker;

/**
 * Every field is static, so nothing here needs an instance. A static final int set from a constant
 * expression is a constant variable, so the Java compiler copies its value into each class that
 * reads it. As a result, changing a number here only reaches callers after they are recompiled,
 * and classes built earlier keep the old value.
 */
public final class ViewIds {
    /**
     * The names made only of uppercase letters sort before every other name and take the lowest
     * values. They start at 2131361792 for ALT and rise by one: CTRL 2131361793, FUNCTION
     * 2131361794, META 2131361795, SHIFT 2131361796, SYM 2131361797.
     */
    public static final int ALT = 2131361792;
    public static final int CTRL = 2131361793;
    public static final int FUNCTION = 2131361794;
    public static final int META = 2131361795;
    public static final int SHIFT = 2131361796;
    public static final int SYM = 2131361797;
    /**
     * The leading underscore sorts after the uppercase names and before the lowercase ones. So
     * this name takes 2131361798, one above SYM (2131361797) and one below abMenuGpsStatus
     * (2131361799).
     */
    public static final int __alertsHeader = 2131361798;
    public static final int abMenuGpsStatus = 2131361799;
    public static final int acceptButtonsBar = 2131361800;
    /**
     * This name shares the accessibility_ prefix with the numbered custom actions that follow. It
     * sorts ahead of them because, after the shared prefix, "action_" comes before "custom_" in
     * character order.
     */
    public static final int accessibility_action_clickable_span = 2131361801;
    /**
     * The numbered names sort as text, not as numbers. Tracing the values: _0 is 2131361802, _1 is
     * 2131361803, _10 is 2131361804, and _2 only comes at 2131361814. Adding 2 to the _0 value
     * therefore gives _10, not _2, so code must pick each constant by name and never compute one
     * from an index.
     */
    public static final int accessibility_custom_action_0 = 2131361802;
    public static final int accessibility_custom_action_1 = 2131361803;
    public static final int accessibility_custom_action_10 = 2131361804;
    public static final int accessibility_custom_action_11 = 2131361805;
    public static final int accessibility_custom_action_12 = 2131361806;
    public static final int accessibility_custom_action_13 = 2131361807;
    public static final int accessibility_custom_action_14 = 2131361808;
    public static final int accessibility_custom_action_15 = 2131361809;
    public static final int accessibility_custom_action_16 = 2131361810;
    public static final int accessibility_custom_action_17 = 2131361811;
    public static final int accessibility_custom_action_18 = 2131361812;
    public static final int accessibility_custom_action_19 = 2131361813;
    /**
     * This _2 entry lands after _19 because in character order "2" follows "19". Its value,
     * 2131361814, is twelve above _0 (2131361802), not two.
     */
    public static final int accessibility_custom_action_2 = 2131361814;
    public static final int accessibility_custom_action_20 = 2131361815;
    public static final int accessibility_custom_action_21 = 2131361816;
    public static final int accessibility_custom_action_22 = 2131361817;
    public static final int accessibility_custom_action_23 = 2131361818;
    public static final int accessibility_custom_action_24 = 2131361819;
    public static final int accessibility_custom_action_25 = 2131361820;
    public static final int accessibility_custom_action_26 = 2131361821;
    public static final int accessibility_custom_action_27 = 2131361822;
    public static final int accessibility_custom_action_28 = 2131361823;
    public static final int accessibility_custom_action_29 = 2131361824;
    /**
     * This _3 entry comes after _29 for the same text-order reason. It holds 2131361825, so _0
     * plus 3 would give _11 (2131361805) instead.
     */
    public static final int accessibility_custom_action_3 = 2131361825;
    public static final int accessibility_custom_action_30 = 2131361826;
    public static final int accessibility_custom_action_31 = 2131361827;
    /**
     * The single-digit names _4 through _9 sort after _31 and fill 2131361828 to 2131361833. That
     * puts _9 at the top of the group rather than _31 (2131361827).
     */
    public static final int accessibility_custom_action_4 = 2131361828;
    public static final int accessibility_custom_action_5 = 2131361829;
    public static final int accessibility_custom_action_6 = 2131361830;
    public static final int accessibility_custom_action_7 = 2131361831;
    public static final int accessibility_custom_action_8 = 2131361832;
    public static final int accessibility_custom_action_9 = 2131361833;
    /**
     * accuracy (2131361834) and accuracy_label (2131361835) sit next to each other only because of
     * name order. Code should name each constant it needs rather than derive one by adding or
     * subtracting one from the other.
     */
    public static final int accuracy = 2131361834;
    public static final int accuracy_label = 2131361835;
    /**
     * Digits sort before letters, so action0 (2131361836) comes before actionAlerts (2131361837)
     * and actionSync (2131361838).
     */
    public static final int action0 = 2131361836;
    public static final int actionAlerts = 2131361837;
    public static final int actionSync = 2131361838;
    /**
     * action_bar (2131361839) follows actionSync (2131361838) because the underscore sorts after
     * uppercase letters such as "S". All the action_ names therefore come after the camel-case
     * action names.
     */
    public static final int action_bar = 2131361839;
    public static final int action_bar_activity_content = 2131361840;
    public static final int action_bar_container = 2131361841;
    public static final int action_bar_root = 2131361842;
    public static final int action_bar_spinner = 2131361843;
    public static final int action_bar_subtitle = 2131361844;
    public static final int action_bar_title = 2131361845;
    public static final int action_cancel = 2131361846;
    public static final int action_capture = 2131361847;
    public static final int action_close = 2131361848;
    public static final int action_container = 2131361849;
    public static final int action_context_bar = 2131361850;
    public static final int action_delete = 2131361851;
    public static final int action_divider = 2131361852;
    public static final int action_gallery = 2131361853;
    public static final int action_help = 2131361854;
    public static final int action_image = 2131361855;
    public static final int action_menu_divider = 2131361856;
    public static final int action_menu_presenter = 2131361857;
    public static final int action_minimize = 2131361858;
    public static final int action_mode_bar = 2131361859;
    public static final int action_mode_bar_stub = 2131361860;
    public static final int action_mode_close_button = 2131361861;
    public static final int action_next_step = 2131361862;
    public static final int action_prev_step = 2131361863;
    public static final int action_text = 2131361864;
    /**
     * The plain name actions sorts after every action_ name because "s" comes after "_". It takes
     * 2131361865, above action_text (2131361864).
     */
    public static final int actions = 2131361865;
    public static final int activity_chooser_view_content = 2131361866;
    public static final int add = 2131361867;
    public static final int addNoteEt = 2131361868;
    public static final int add_bays_view = 2131361869;
    public static final int add_greenhouse = 2131361870;
    public static final int add_greenhouse_type_title = 2131361871;
    public static final int add_image = 2131361872;
    public static final int add_location = 2131361873;
    public static final int add_location_layout = 2131361874;
    public static final int add_polygon = 2131361875;
    public static final int add_polygon_layout = 2131361876;
    public static final int add_resource = 2131361877;
    public static final int add_resource_str = 2131361878;
    public static final int add_season_layout = 2131361879;
    public static final int add_season_year_button = 2131361880;
    public static final int add_season_year_text = 2131361881;
    public static final int add_translation = 2131361882;
    public static final int additional_notes = 2131361883;
    public static final int adjust_height = 2131361884;
    public static final int adjust_width = 2131361885;
    public static final int advanced = 2131361886;
    public static final int advancedMainLayout = 2131361887;
    public static final int advanced_settings_layout = 2131361888;
    public static final int afterLogin = 2131361889;
    /**
     * The alert names run in name order, not in any order of use. For example, alertSortLatest is
     * 2131361903, alertSortPriority is 2131361904 and alertSortUnread is 2131361905, so their
     * numeric order carries no meaning beyond spelling.
     */
    public static final int alertAction1 = 2131361890;
    public static final int alertAction2 = 2131361891;
    public static final int alertBody = 2131361892;
    public static final int alertDividerTop = 2131361893;
    public static final int alertExpanded = 2131361894;
    public static final int alertGroupIndicator = 2131361895;
    public static final int alertHeaderDecoration = 2131361896;
    public static final int alertItem = 2131361897;
    public static final int alertItemInterval = 2131361898;
    public static final int alertItemTitle = 2131361899;
    public static final int alertLayout = 2131361900;
    public static final int alertPin = 2131361901;
    public static final int alertRightContainer = 2131361902;
    public static final int alertSortLatest = 2131361903;
    public static final int alertSortPriority = 2131361904;
    public static final int alertSortUnread = 2131361905;
    public static final int alertTitle = 2131361906;
    /**
     * alertsCount (2131361907) follows alertTitle (2131361906) because "s" sorts after "T", even
     * though both begin with "alert".
     */
    public static final int alertsCount = 2131361907;
    public static final int alertsHeaderDivider = 2131361908;
    public static final int alertsRecyclerView = 2131361909;
    public static final int alertsSemiOpaqueFrame = 2131361910;
    public static final int alignBounds = 2131361911;
    public static final int alignMargins = 2131361912;
    /**
     * In the literals around here the values do not always rise by exactly one, for example
     * alignMargins 2131361912 and then allGrowersLayout 2131361914. Code should therefore not
     * count positions in this list to find a value.
     */
    public static final int allGrowersLayout = 2131361914;
    public static final int allGrowersRadioButton = 2131361915;
    public static final int allGrowersTextView = 2131361916;
    /**
     * all_clear_text follows allGrowersTextView because the underscore sorts after uppercase "G".
     */
    public static final int all_clear_text = 2131361917;
    public static final int all_clear_title = 2131361918;
    public static final int all_growers_selection = 2131361919;
    public static final int all_growers_selection_view = 2131361920;
    public static final int always = 2131361921;
    public static final int applied_area = 2131361922;
    public static final int apply = 2131361923;
    public static final int area_err = 2131361924;
    public static final int area_text_layout = 2131361925;
    public static final int arrowsLayout = 2131361926;
    public static final int assigned_by = 2131361927;
    public static final int associated_locations = 2131361928;
    public static final int async = 2131361929;
    public static final int attached_images = 2131361930;
    public static final int attached_images_layout = 2131361931;
    public static final int auto = 2131361932;
    public static final int autoDownloadLayout = 2131361933;
    public static final int autoDownloadMapsTextView = 2131361934;
    public static final int autoDownloadSwitch = 2131361935;
    public static final int autoDownloadWrapperLayout = 2131361936;
    public static final int avg_speed = 2131361937;
    public static final int avg_speed_layout = 2131361938;
    public static final int avg_speed_unit = 2131361939;
    public static final int back = 2131361940;
    public static final int backImageView = 2131361941;
    public static final int backTextView = 2131361942;
    public static final int backToSettingsLayout = 2131361943;
    /**
     * back_button_id (2131361944) comes after backToSettingsLayout (2131361943) because "_" sorts
     * after uppercase "T".
     */
    public static final int back_button_id = 2131361944;
    public static final int barcodeListItem = 2131361945;
    public static final int base_dialog_main = 2131361947;
    public static final int basic_information = 2131361948;
    public static final int bay_interval_input = 2131361949;
    public static final int bay_name_input = 2131361950;
    public static final int bay_number_input = 2131361951;
    public static final int bays_range_layout = 2131361952;
    public static final int bays_range_view = 2131361953;
    public static final int beginning = 2131361954;
    public static final int bg_layout = 2131361955;
    public static final int bimage = 2131361956;
    public static final int blocking = 2131361957;
    public static final int border = 2131361958;
    public static final int border_view = 2131361959;
    public static final int border_view_right = 2131361960;
    public static final int bottom = 2131361961;
    public static final int bottom_alternate = 2131361962;
    public static final int bottom_bar = 2131361963;
    public static final int bottom_root_view = 2131361964;
    public static final int bottom_side_view = 2131361965;
    public static final int bottom_text = 2131361966;
    public static final int bottom_title = 2131361967;
    public static final int branded_animation_logo = 2131361968;
    public static final int bt_close = 2131361969;
    public static final int bt_complete = 2131361970;
    public static final int bt_custom_greenhouse_next_step = 2131361971;
    public static final int bt_t_corridor = 2131361972;
    public static final int btitle = 2131361973;
    public static final int btnNextPatch = 2131361974;
    public static final int btnPrevPatch = 2131361975;
    public static final int btnScanBarcode = 2131361976;
    public static final int button = 2131361977;
    public static final int buttonPanel = 2131361978;
    public static final int buttons_layout = 2131361979;
    public static final int cancel = 2131361980;
    public static final int cancelButton = 2131361981;
    public static final int cancel_action = 2131361982;
    public static final int captureButton = 2131361983;
    public static final int cards_view = 2131361984;
    public static final int cards_view_recycler = 2131361985;
    public static final int cbLeftChoice = 2131361986;
    public static final int cbRightChoice = 2131361987;
    /**
     * Unlike its neighbours, this field copies R.id.center rather than holding a literal. Its
     * value is whatever that id is, and any equality with the literals here depends on that class.
     * It is a constant variable, usable as a switch case label or copied into callers, only if
     * R.id.center is itself one.
     */
    public static final int center = R.id.center;
    /**
     * This is a literal again, so the field is fixed here no matter what R.id.center holds.
     */
    public static final int center_map_button_id = 2131361990;
    public static final int center_vertical = 2131361991;
    public static final int check_box = 2131361993;
    public static final int checkbox = 2131361994;
    public static final int checked = 2131361995;
    public static final int choose_greenhouse_type_description = 2131361996;
    public static final int choose_greenhouse_type_title = 2131361997;
    public static final int chronometer = 2131361998;
    public static final int circle_location_layout = 2131361999;
    public static final int clear_icon = 2131362000;
    public static final int close = 2131362003;
    public static final int close_action = 2131362004;
    public static final int close_button_id = 2131362005;
    public static final int collapseActionView = 2131362006;
    public static final int collapse_able_side_bar_button_id = 2131362007;
    public static final int collapsible = 2131362008;
    public static final int compatible = 2131362009;
    public static final int complete_status = 2131362010;
    public static final int complete_task = 2131362011;
    public static final int complete_task_section = 2131362012;
    public static final int completion_date = 2131362013;
    public static final int confirm = 2131362014;
    public static final int container = 2131362015;
    public static final int content = 2131362016;
    public static final int contentPanel = 2131362017;
    public static final int continue_button = 2131362018;
    public static final int coordinate_type = 2131362019;
    public static final int coordinator = 2131362020;
    public static final int crop = 2131362021;
    public static final int crop_icon_id = 2131362022;
    public static final int crop_id = 2131362023;
    public static final int crop_main_layout = 2131362024;
    public static final int crops = 2131362025;
    public static final int crops_seasons = 2131362026;
    public static final int custom = 2131362027;
    public static final int customPanel = 2131362028;
    public static final int customSpinnerTextView = 2131362029;
    /**
     * The dNavGroup names sort before dark because uppercase "N" comes before lowercase "a".
     */
    public static final int dNavGroupOne = 2131362030;
    public static final int dNavGroupTwo = 2131362031;
    public static final int dark = 2131362032;
    public static final int dataSizeTextView = 2131362033;
    /**
     * The dataStore names split by the character after the shared prefix. ListItem (2131362034 to
     * 2131362037) comes before MenuExport (2131362038), which comes before RecordScreen
     * (2131362039 to 2131362045), because "L" comes before "M", and "M" before "R".
     */
    public static final int dataStoreListItemImage = 2131362034;
    public static final int dataStoreListItemSize = 2131362035;
    public static final int dataStoreListItemStatus = 2131362036;
    public static final int dataStoreListItemTitle = 2131362037;
    public static final int dataStoreMenuExport = 2131362038;
    public static final int dataStoreRecordScreenBtnCancel = 2131362039;
    public static final int dataStoreRecordScreenBtnSave = 2131362040;
    public static final int dataStoreRecordScreenData = 2131362041;
    public static final int dataStoreRecordScreenDataRO = 2131362042;
    public static final int dataStoreRecordScreenIcon = 2131362043;
    public static final int dataStoreRecordScreenTableButtons = 2131362044;
    public static final int dataStoreRecordScreenTimestamp = 2131362045;
    public static final int dataValueTextView = 2131362046;
    /**
     * data_size_view (2131362047) follows every camel-case data name because "_" sorts after the
     * uppercase letters that follow "data" in those names.
     */
    public static final int data_size_view = 2131362047;
    public static final int date = 2131362048;
    public static final int date_button = 2131362049;
    public static final int date_help = 2131362050;
    public static final int date_icon = 2131362051;
    public static final int date_index = 2131362052;
    public static final int date_item_view = 2131362053;
    public static final int date_layout = 2131362054;
    public static final int date_list = 2131362055;
    public static final int date_list_container = 2131362056;
    public static final int date_main = 2131362057;
    public static final int date_picker = 2131362058;
    /**
     * dd1 is named as it stands, and its value is 2131362059.
     */
    public static final int dd1 = 2131362059;
    public static final int decor_content_parent = 2131362060;
    public static final int decrease_bays = 2131362061;
    public static final int default_activity_button = 2131362062;
    public static final int delete_image = 2131362063;
    public static final int delete_img = 2131362064;
    public static final int delete_polygon = 2131362065;
    public static final int deselect = 2131362066;
    public static final int design_bottom_sheet = 2131362067;
    public static final int design_menu_item_action_area = 2131362068;
    public static final int design_menu_item_action_area_stub = 2131362069;
    public static final int design_menu_item_text = 2131362070;
    public static final int design_navigation_view = 2131362071;
    public static final int dialog_button = 2131362072;
    public static final int dialog_text = 2131362073;
    public static final int dialog_title = 2131362074;
    public static final int disableHome = 2131362077;
    public static final int divider = 2131362078;
    public static final int drawer_layout = 2131362079;
    public static final int duration = 2131362080;
    public static final int edit = 2131362081;
    public static final int editPassword = 2131362082;
    public static final int editUserName = 2131362083;
    public static final int edit_img = 2131362084;
    public static final int edit_main_view = 2131362085;
    public static final int edit_query = 2131362086;
    public static final int enable_switch = 2131362087;
    public static final int end = 2131362088;
    public static final int end_padder = 2131362089;
    public static final int end_post = 2131362090;
    public static final int end_time = 2131362091;
    /**
     * In the literals near here the values also jump by more than one, for example end_time
     * 2131362091 and then errorMessage 2131362094.
     */
    public static final int errorMessage = 2131362094;
    public static final int event_count_textview = 2131362095;
    public static final int event_date = 2131362096;
    public static final int event_icon = 2131362097;
    public static final int event_title = 2131362098;
    public static final int expandIcon = 2131362100;
    public static final int expand_activities_button = 2131362101;
    public static final int expand_fold = 2131362102;
    public static final int expanded_menu = 2131362103;
    public static final int extended = 2131362104;
    public static final int external_id = 2131362105;
    public static final int external_id_help = 2131362106;
    public static final int extra_crops = 2131362107;
    public static final int extra_plots = 2131362108;
    public static final int fab = 2131362109;
    public static final int fields_layout = 2131362110;
    public static final int fill = 2131362111;
    public static final int fillCenter = 2131362112;
    public static final int fillEnd = 2131362113;
    public static final int fillStart = 2131362114;
    public static final int filled = 2131362117;
    public static final int filter_container = 2131362118;
    public static final int filter_icon = 2131362119;
    public static final int filter_text = 2131362120;
    /**
     * Names that share a start are ordered by their first differing character. So
     * first_bay_number_input sorts after filter_text and before fitCenter: at the third character
     * "r" comes after "l" and before "t".
     */
    public static final int first_bay_number_input = 2131362121;
    public static final int fitCenter = 2131362122;
    public static final int fitEnd = 2131362123;
    public static final int fitStart = 2131362124;
    public static final int fixed = 2131362125;
    public static final int fl_container = 2131362126;
    public static final int fl_fragment_container = 2131362127;
    public static final int forever = 2131362128;
    public static final int form_input = 2131362129;
    public static final int fragmentList = 2131362130;
    public static final int fragment_container_view = 2131362131;
    public static final int fragment_container_view_tag = 2131362132;
    public static final int fragment_map_layers_settings_layout = 2131362133;
    public static final int fragment_settings_layout = 2131362134;
    public static final int general = 2131362135;
    public static final int generalErrorIcon = 2131362136;
    public static final int general_date_layout = 2131362137;
    public static final int ghIv = 2131362138;
    public static final int ghost_view = 2131362139;
    public static final int gis_coordinates = 2131362140;
    public static final int gis_latitude = 2131362141;
    public static final int gis_location = 2131362142;
    public static final int gis_longitude = 2131362143;
    public static final int go_to_location = 2131362144;
    public static final int gone = 2131362145;
    /**
     * When one name is a prefix of another, the shorter name comes first. So gpsWaitStatus
     * (2131362150) is one below gpsWaitStatusPanel (2131362151), and both come after
     * gpsWaitSendButton (2131362149).
     */
    public static final int gpsWaitButton = 2131362146;
    public static final int gpsWaitMessageIntro = 2131362147;
    public static final int gpsWaitMessageTime = 2131362148;
    public static final int gpsWaitSendButton = 2131362149;
    public static final int gpsWaitStatus = 2131362150;
    public static final int gpsWaitStatusPanel = 2131362151;
    /**
     * The greenhouse_ names sort after every gpsWait name because lowercase "r" comes after "p".
     */
    public static final int greenhouse_add_hive_button_id = 2131362152;
    public static final int greenhouse_bays_display = 2131362153;
    public static final int greenhouse_center_side_bar_button_id = 2131362154;
    public static final int greenhouse_edit_side_bar_button_id = 2131362155;
    public static final int greenhouse_selection_side_bar_button_id = 2131362156;
    public static final int greenhouse_share_side_bar_button_id = 2131362157;
    public static final int greenhouse_type_list = 2131362158;
    public static final int group_divider = 2131362159;
    public static final int grower = 2131362161;
    public static final int grower_selection_header = 2131362162;
    public static final int growersMainLayout = 2131362163;
    public static final int growersSelectionLayout = 2131362164;
    public static final int growersSelectionWrapperLayout = 2131362165;
    public static final int handle = 2131362166;
    public static final int help = 2131362167;
    public static final int help_button_id = 2131362168;
    public static final int hide_button = 2131362169;
    public static final int history_button_id = 2131362170;
    public static final int home = 2131362171;
    public static final int homeAsUp = 2131362172;
    public static final int home_button_id = 2131362173;
    public static final int horizontal = 2131362174;
    public static final int hour_meter = 2131362175;
    public static final int hybrid = 2131362176;
    public static final int icon = 2131362177;
    public static final int icon_and_text = 2131362178;
    public static final int icon_frame = 2131362179;
    public static final int icon_group = 2131362180;
    public static final int icon_only = 2131362181;
    public static final int ifRoom = 2131362182;
    public static final int image = 2131362183;
    public static final int imageStatsMenuRefresh = 2131362184;
    public static final int imageView = 2131362185;
    public static final int image_display = 2131362186;
    public static final int image_layout = 2131362187;
    public static final int images_list = 2131362188;
    public static final int imgListCtxMenuDelete = 2131362189;
    public static final int imgListMenuStat = 2131362190;
    public static final int implement_width = 2131362191;
    public static final int increase_bays = 2131362192;
    public static final int index_compare_text = 2131362193;
    public static final int index_info_view = 2131362194;
    public static final int index_sign = 2131362195;
    public static final int index_text = 2131362196;
    public static final int individual_range_view = 2131362197;
    public static final int info = 2131362198;
    public static final int input_text = 2131362199;
    public static final int input_text_value = 2131362200;
    public static final int inside_location = 2131362201;
    public static final int inside_location_label = 2131362202;
    public static final int invisible = 2131362203;
    public static final int italic = 2131362204;
    public static final int item_layout = 2131362205;
    public static final int item_selection = 2131362206;
    public static final int item_text = 2131362207;
    public static final int item_touch_helper_previous_elevation = 2131362208;
    public static final int itemsView = 2131362209;
    public static final int iv_add = 2131362210;
    public static final int iv_arrow_back = 2131362211;
    public static final int iv_arrow_toward_down = 2131362212;
    public static final int iv_decrease = 2131362213;
    public static final int iv_illustration = 2131362214;
    public static final int iv_increase = 2131362215;
    public static final int iv_line = 2131362216;
    public static final int iv_number_bays = 2131362217;
    public static final int iv_question = 2131362218;
    public static final int iv_t_corridor = 2131362219;
    public static final int iv_update = 2131362220;
    public static final int iv_update_bay_name = 2131362221;
    public static final int iv_update_bays = 2131362222;
    public static final int iv_update_corridor = 2131362223;
    public static final int iv_update_line_name = 2131362224;
    public static final int labeled = 2131362225;
    /**
     * largeLabel (2131362226) and smallLabel (2131362540) are far apart only because their names
     * begin with different letters.
     */
    public static final int largeLabel = 2131362226;
    public static final int layer_bottom = 2131362227;
    public static final int layoutBarcodeData = 2131362228;
    public static final int layoutStatusErrorWriting = 2131362229;
    public static final int layoutStatusNotSupportedBarcode = 2131362230;
    public static final int layoutStatusReadyToScan = 2131362231;
    public static final int layoutStatusReadyToWrite = 2131362232;
    public static final int layoutStatusWriteSuccess = 2131362233;
    /**
     * The lbl names sort by the word after the prefix: lblBed 2131362234, lblPatch 2131362235,
     * lblSection 2131362236.
     */
    public static final int lblBed = 2131362234;
    public static final int lblPatch = 2131362235;
    public static final int lblSection = 2131362236;
    public static final int left = 2131362237;
    public static final int legend_action_bar_button_id = 2131362238;
    public static final int letter_image = 2131362239;
    public static final int light = 2131362240;
    /**
     * line1 and line3 are consecutive, 2131362241 and 2131362242, so the digit in a name does not
     * match any gap in the values.
     */
    public static final int line1 = 2131362241;
    public static final int line3 = 2131362242;
    public static final int line_corridor_view = 2131362243;
    public static final int line_name = 2131362244;
    public static final int linearLayout2 = 2131362245;
    public static final int listItem = 2131362246;
    public static final int listMode = 2131362247;
    public static final int listView = 2131362248;
    public static final int list_item = 2131362249;
    public static final int list_parent = 2131362250;
    public static final int list_text_field_main = 2131362251;
    public static final int list_view = 2131362252;
    public static final int list_view_recycler = 2131362253;
    public static final int ll_bays_range_layout = 2131362254;
    public static final int ll_buttons_container = 2131362255;
    public static final int ll_container = 2131362256;
    public static final int ll_individual_bay_container = 2131362257;
    public static final int ll_upper_range_container = 2131362258;
    public static final int location = 2131362259;
    public static final int location_name = 2131362260;
    public static final int location_name_calculated = 2131362261;
    public static final int location_sub_type = 2131362262;
    public static final int location_title = 2131362263;
    public static final int location_type = 2131362264;
    public static final int location_view = 2131362265;
    public static final int locations_layout = 2131362266;
    /**
     * The log names run from logClear (2131362267) to logSend (2131362274). The login names follow
     * because "i" comes after "S" and the other uppercase letters.
     */
    public static final int logClear = 2131362267;
    public static final int logEntryClose = 2131362268;
    public static final int logEntryDialogMain = 2131362269;
    public static final int logEntryLevel = 2131362270;
    public static final int logEntryMessage = 2131362271;
    public static final int logEntryTime = 2131362272;
    public static final int logLevel = 2131362273;
    public static final int logSend = 2131362274;
    public static final int loginBrandLogoImageView = 2131362275;
    public static final int loginButton = 2131362276;
    public static final int loginDetails = 2131362277;
    public static final int loginLayout = 2131362278;
    public static final int loginSyncMessage = 2131362279;
    public static final int loginSyncPercentage = 2131362280;
    public static final int loginSyncProgressBar = 2131362281;
    public static final int logoImage = 2131362282;
    public static final int logoImage1 = 2131362283;
    public static final int logoText = 2131362284;
    public static final int logoVideo = 2131362285;
    public static final int logout = 2131362286;
    public static final int machine = 2131362287;
    public static final int mainItemView = 2131362288;
    public static final int mainLayout = 2131362289;
    public static final int mainScrollView = 2131362290;
    public static final int mainView = 2131362291;
    public static final int mainWrapperLayout = 2131362292;
    public static final int main_card = 2131362293;
    public static final int main_content = 2131362294;
    public static final int main_from_date_layout = 2131362295;
    public static final int main_info_layout = 2131362296;
    public static final int main_layout = 2131362297;
    public static final int main_searchable_selection_view = 2131362298;
    public static final int main_season_year_layout = 2131362299;
    public static final int main_title = 2131362300;
    public static final int main_until_date_layout = 2131362301;
    public static final int main_view = 2131362302;
    /**
     * The map names with uppercase fifth letters (mapDistance to mapView, 2131362303 to
     * 2131362310) come before map_layers_button_id (2131362311).
     */
    public static final int mapDistance = 2131362303;
    public static final int mapMenuHula = 2131362304;
    public static final int mapMenuLegend = 2131362305;
    public static final int mapMenuUpdate = 2131362306;
    public static final int mapNblArea = 2131362307;
    public static final int mapNblCrop = 2131362308;
    public static final int mapNblGrower = 2131362309;
    public static final int mapView = 2131362310;
    public static final int map_layers_button_id = 2131362311;
    public static final int marker_dialog = 2131362312;
    public static final int masked = 2131362313;
    public static final int media_actions = 2131362314;
    public static final int menuSync = 2131362315;
    public static final int message = 2131362316;
    public static final int middle = 2131362317;
    public static final int mini = 2131362318;
    public static final int minimize_img = 2131362319;
    public static final int moving_speed_spinner = 2131362320;
    /**
     * The mtrl_ names sort after mini and minimize_img because "t" comes after "i".
     */
    public static final int mtrl_child_content_container = 2131362321;
    public static final int mtrl_internal_children_alpha_tag = 2131362322;
    public static final int multiply = 2131362323;
    public static final int multipolygon = 2131362324;
    public static final int multipolygon_layout = 2131362325;
    public static final int nav_advanced = 2131362326;
    public static final int nav_home_button = 2131362327;
    public static final int nav_logout = 2131362328;
    public static final int nav_map_layers = 2131362329;
    public static final int nav_resync = 2131362330;
    public static final int nav_settings = 2131362331;
    public static final int nav_view = 2131362332;
    public static final int navigation_animation_view = 2131362333;
    public static final int navigation_header_container = 2131362334;
    public static final int navigation_side_bar_button_id = 2131362335;
    public static final int never = 2131362336;
    public static final int new_report = 2131362337;
    public static final int noAlertsIconBig = 2131362338;
    public static final int noAlertsLayout = 2131362339;
    public static final int noAlertsText = 2131362340;
    public static final int noReportsImage = 2131362341;
    public static final int noReportsText = 2131362342;
    public static final int no_data_to_show = 2131362343;
    public static final int none = 2131362344;
    public static final int normal = 2131362345;
    public static final int notification_background = 2131362346;
    public static final int notification_main_column = 2131362347;
    public static final int notification_main_column_container = 2131362348;
    public static final int num_of_bays_view = 2131362349;
    public static final int num_of_posts_input = 2131362350;
    public static final int off = 2131362351;
    public static final int okButton = 2131362352;
    public static final int on = 2131362353;
    public static final int or_text_field = 2131362354;
    public static final int outline = 2131362355;
    public static final int packed = 2131362356;
    public static final int palette = 2131362357;
    public static final int palette_max_value = 2131362358;
    public static final int palette_min_value = 2131362359;
    public static final int palette_type_text = 2131362360;
    public static final int parallax = 2131362361;
    public static final int parent = 2131362362;
    public static final int parentLayout = 2131362363;
    public static final int parentPanel = 2131362364;
    public static final int parent_matrix = 2131362365;
    public static final int percent = 2131362366;
    public static final int performance = 2131362367;
    public static final int photoGallery = 2131362368;
    public static final int photoPreview = 2131362369;
    public static final int pin = 2131362370;
    /**
     * The singular place_autocomplete_ names (2131362371 to 2131362378) come before the plural
     * places_autocomplete_ names starting at 2131362379. At the sixth character the underscore
     * sorts before "s".
     */
    public static final int place_autocomplete_clear_button = 2131362371;
    public static final int place_autocomplete_powered_by_google = 2131362372;
    public static final int place_autocomplete_prediction_primary_text = 2131362373;
    public static final int place_autocomplete_prediction_secondary_text = 2131362374;
    public static final int place_autocomplete_progress = 2131362375;
    public static final int place_autocomplete_search_button = 2131362376;
    public static final int place_autocomplete_search_input = 2131362377;
    public static final int place_autocomplete_separator = 2131362378;
    /**
     * places_autocomplete_back_button takes 2131362379, one above place_autocomplete_separator.
     * The two families are separate constants even where the rest of the name matches, such as the
     * two clear_button names at 2131362371 and 2131362380.
     */
    public static final int places_autocomplete_back_button = 2131362379;
    public static final int places_autocomplete_clear_button = 2131362380;
    public static final int places_autocomplete_content = 2131362381;
    public static final int places_autocomplete_error_message = 2131362382;
    public static final int places_autocomplete_list = 2131362383;
    public static final int places_autocomplete_powered_by_google = 2131362384;
    public static final int places_autocomplete_powered_by_google_separator = 2131362385;
    public static final int places_autocomplete_prediction_primary_text = 2131362386;
    public static final int places_autocomplete_prediction_secondary_text = 2131362387;
    public static final int places_autocomplete_progress = 2131362388;
    public static final int places_autocomplete_sad_cloud = 2131362389;
    public static final int places_autocomplete_search_bar = 2131362390;
    public static final int places_autocomplete_search_bar_container = 2131362391;
    public static final int places_autocomplete_search_bar_separator = 2131362392;
    public static final int places_autocomplete_search_button = 2131362393;
    public static final int places_autocomplete_search_input = 2131362394;
    public static final int places_autocomplete_try_again = 2131362395;
    public static final int places_autocomplete_try_again_progress = 2131362396;
    public static final int planned_date = 2131362397;
    public static final int planned_layout = 2131362398;
    public static final int plot = 2131362399;
    /**
     * The plot names follow the shorter-name-first rule: plot is 2131362399, then plot_area
     * through plot_title run to 2131362414, and plots_number (2131362415) sorts last because "s"
     * comes after "_".
     */
    public static final int plot_area = 2131362400;
    public static final int plot_completed = 2131362401;
    public static final int plot_content = 2131362402;
    public static final int plot_crop = 2131362403;
    public static final int plot_group = 2131362404;
    public static final int plot_group_help = 2131362405;
    public static final int plot_group_parent_layout = 2131362406;
    public static final int plot_icon_wrapper = 2131362407;
    public static final int plot_id = 2131362408;
    public static final int plot_list = 2131362409;
    public static final int plot_main_layout = 2131362410;
    public static final int plot_polygon = 2131362411;
    public static final int plot_selection = 2131362412;
    public static final int plot_selection_box = 2131362413;
    public static final int plot_title = 2131362414;
    public static final int plots_number = 2131362415;
    public static final int pointer = 2131362416;
    public static final int polygon_layout = 2131362417;
    public static final int polygon_view = 2131362418;
    public static final int popup_names = 2131362419;
    public static final int post_number = 2131362420;
    public static final int progress = 2131362421;
    public static final int progressBar = 2131362422;
    public static final int progressBarPlaceHolder = 2131362423;
    public static final int progressPercentage = 2131362424;
    public static final int progressPercentagePlaceHolder = 2131362425;
    public static final int progressText = 2131362426;
    public static final int progress_circular = 2131362427;
    public static final int progress_count = 2131362428;
    public static final int progress_horizontal = 2131362429;
    public static final int progressed_duration = 2131362430;
    public static final int radio = 2131362431;
    public static final int radio_group = 2131362432;
    public static final int radius_spinner = 2131362433;
    public static final int range_num_of_posts_input = 2131362434;
    /**
     * rb_button1 and rd_button2 are separate names differing in their second letter. They take
     * 2131362435 and 2131362436.
     */
    public static final int rb_button1 = 2131362435;
    public static final int rd_button2 = 2131362436;
    public static final int recycler = 2131362437;
    public static final int recycler_view = 2131362438;
    public static final int region = 2131362439;
    public static final int relContainer = 2131362440;
    public static final int remove_bays_view = 2131362441;
    public static final int report_action = 2131362442;
    public static final int report_text = 2131362443;
    public static final int reportsList = 2131362444;
    public static final int resources = 2131362445;
    public static final int resync = 2131362446;
    public static final int rg_container = 2131362447;
    public static final int right = 2131362448;
    public static final int right_icon = 2131362449;
    public static final int right_side = 2131362450;
    public static final int rl_container = 2131362451;
    public static final int rl_step_container = 2131362452;
    public static final int rl_switch_container = 2131362453;
    public static final int root_view = 2131362454;
    public static final int rv_greenhouse_type_list = 2131362455;
    public static final int satellite = 2131362456;
    public static final int satellites = 2131362457;
    public static final int satellites_label = 2131362458;
    public static final int save = 2131362459;
    public static final int save_image_matrix = 2131362460;
    public static final int save_non_transition_alpha = 2131362461;
    public static final int save_scale_type = 2131362462;
    public static final int schematic_map = 2131362463;
    public static final int screen = 2131362464;
    /**
     * The jump from screen (2131362464) to scrollIndicatorDown (2131362466) is another place where
     * the step is more than one.
     */
    public static final int scrollIndicatorDown = 2131362466;
    public static final int scrollIndicatorUp = 2131362467;
    public static final int scrollView = 2131362468;
    public static final int scrollable = 2131362469;
    public static final int search = 2131362470;
    public static final int searchAlerts = 2131362471;
    public static final int searchBack = 2131362472;
    /**
     * searchBar (2131362473) and search_bar (the library's id) are distinct ids. search_button
     * (2131362480) and search_button_id (2131362481) are also separate.
     */
    public static final int searchBar = 2131362473;
    /**
     * searchView and searchViewFrame come after searchBar and before search_badge because
     * uppercase "V" sorts before "_".
     */
    public static final int searchView = 2131362474;
    public static final int searchViewFrame = 2131362475;
    public static final int search_badge = 2131362476;
    /**
     * This field copies R.id.search_bar instead of a literal, so its number comes from that class
     * and not from this list. A switch statement that uses both this constant and any other
     * constant with the same value as case labels would not compile.
     */
    public static final int search_bar = R.id.search_bar;
    public static final int search_bar_button = 2131362478;
    public static final int search_bar_parent = 2131362479;
    /**
     * search_button (2131362480) comes just before search_button_id (2131362481) by the
     * shorter-name-first rule.
     */
    public static final int search_button = 2131362480;
    public static final int search_button_id = 2131362481;
    public static final int search_close_btn = 2131362482;
    public static final int search_edit_frame = 2131362483;
    public static final int search_edit_text = 2131362484;
    public static final int search_filters = 2131362485;
    public static final int search_go_btn = 2131362486;
    public static final int search_header = 2131362487;
    public static final int search_mag_icon = 2131362488;
    public static final int search_plate = 2131362489;
    public static final int search_results_info_view = 2131362490;
    public static final int search_src_text = 2131362491;
    public static final int search_voice_btn = 2131362492;
    public static final int season_year = 2131362493;
    public static final int season_year_button = 2131362494;
    public static final int season_year_layout = 2131362495;
    public static final int secondTextView = 2131362496;
    public static final int second_bay_number_input = 2131362497;
    public static final int section_view_fold_button = 2131362498;
    public static final int section_view_title = 2131362499;
    public static final int sections_parent_layout = 2131362500;
    public static final int seekbar = 2131362501;
    public static final int seekbar_value = 2131362502;
    public static final int selectGrowersTextView = 2131362503;
    public static final int selectGrowersTitleLayout = 2131362504;
    public static final int select_all_action = 2131362505;
    public static final int select_all_search_items_view = 2131362506;
    public static final int select_complete_layout = 2131362507;
    /**
     * select_dialog_listview comes after select_complete_layout by name, at 2131362508. selected,
     * at 2131362510, follows select_search_items_number (2131362509) because "e" sorts after "_".
     */
    public static final int select_dialog_listview = 2131362508;
    public static final int select_search_items_number = 2131362509;
    public static final int selected = 2131362510;
    public static final int selectedGrowersRadioButton = 2131362511;
    public static final int selectedGrowersTextView = 2131362512;
    public static final int selected_growers_selection = 2131362513;
    public static final int selected_growers_selection_view = 2131362514;
    public static final int selected_location = 2131362515;
    public static final int selected_location_label = 2131362516;
    public static final int selection_content = 2131362517;
    public static final int sensors = 2131362518;
    public static final int sensors_and_trap_button_id = 2131362519;
    public static final int sensors_traps_switch = 2131362520;
    public static final int separator = 2131362521;
    public static final int set_location = 2131362522;
    public static final int setting_button_id = 2131362523;
    public static final int settings = 2131362524;
    public static final int settings_container = 2131362525;
    public static final int settings_layout_title = 2131362526;
    public static final int settings_root_layout = 2131362527;
    public static final int shareGhFab = 2131362528;
    public static final int shareScreenLayout = 2131362529;
    public static final int shortcut = 2131362530;
    public static final int showCustom = 2131362531;
    public static final int showHome = 2131362532;
    public static final int showTitle = 2131362533;
    public static final int sideContentLeft = 2131362534;
    public static final int sideContentRight = 2131362535;
    public static final int sideFreeSpace = 2131362536;
    public static final int side_action_bar_layout = 2131362537;
    public static final int single_layout = 2131362538;
    public static final int sizeText = 2131362539;
    public static final int smallLabel = 2131362540;
    /**
     * The two snackbar names are adjacent, 2131362541 and 2131362542, and the values then jump to
     * sortItemIcon at 2131362545.
     */
    public static final int snackbar_action = 2131362541;
    public static final int snackbar_text = 2131362542;
    public static final int sortItemIcon = 2131362545;
    public static final int sortItemRow = 2131362546;
    public static final int sortItemText = 2131362547;
    public static final int sortTypeText = 2131362548;
    public static final int sortWidget = 2131362549;
    public static final int sort_list = 2131362550;
    public static final int spacer = 2131362551;
    public static final int speedometer = 2131362552;
    public static final int spinner = 2131362553;
    public static final int split_action_bar = 2131362554;
    public static final int spread = 2131362555;
    public static final int spread_inside = 2131362556;
    public static final int src_atop = 2131362557;
    public static final int src_in = 2131362558;
    public static final int src_over = 2131362559;
    public static final int standard = 2131362560;
    public static final int start = 2131362561;
    public static final int start_button = 2131362562;
    public static final int start_post = 2131362563;
    public static final int start_time = 2131362564;
    public static final int status_bar_latest_event_content = 2131362565;
    public static final int status_icon = 2131362566;
    public static final int step_content = 2131362567;
    public static final int step_content_form = 2131362568;
    public static final int step_title = 2131362569;
    public static final int stopped_duration = 2131362570;
    public static final int stops_spinner = 2131362571;
    public static final int stretch = 2131362572;
    public static final int sub_item_icon = 2131362573;
    public static final int sub_item_name = 2131362574;
    public static final int sub_section_section = 2131362575;
    public static final int submenuarrow = 2131362576;
    public static final int submit = 2131362577;
    public static final int submit_adjustment = 2131362578;
    public static final int submit_area = 2131362579;
    public static final int submit_bays = 2131362580;
    public static final int submit_corridor = 2131362581;
    public static final int surfaceView = 2131362582;
    /**
     * sw is named as it stands, and its value is 2131362583.
     */
    public static final int sw = 2131362583;
    public static final int switchWidget = 2131362584;
    public static final int syncDataButton = 2131362585;
    public static final int syncDataLabel = 2131362586;
    public static final int syncErrorIcon = 2131362587;
    public static final int syncExpanded = 2131362588;
    public static final int syncMessage = 2131362589;
    public static final int syncPercentage = 2131362590;
    public static final int syncProgressBar = 2131362591;
    public static final int syncStatusText = 2131362592;
    public static final int syncStatusView = 2131362593;
    public static final int sync_image = 2131362594;
    /**
     * t1 is named as it stands, at 2131362595. The tBed, tPatch and tSection names follow because
     * uppercase letters sort after the digit "1".
     */
    public static final int t1 = 2131362595;
    public static final int tBedLeft = 2131362596;
    public static final int tBedRight = 2131362597;
    public static final int tPatchLeft = 2131362598;
    public static final int tPatchRight = 2131362599;
    public static final int tSectionLeft = 2131362600;
    public static final int tSectionRight = 2131362601;
    /**
     * The t_ names (2131362602 to 2131362604) come after the camel-case t names and before tabMode
     * (2131362605), because "_" sorts between uppercase and lowercase.
     */
    public static final int t_corridor_placement_button = 2131362602;
    public static final int t_corridor_view = 2131362603;
    public static final int t_third = 2131362604;
    public static final int tabMode = 2131362605;
    /**
     * The four tabs_ names take 2131362606 to 2131362609 in the order map, notifications,
     * settings, tasks. That is alphabetical order, so it says nothing about where each tab
     * appears.
     */
    public static final int tabs_map_id = 2131362606;
    public static final int tabs_notifications_id = 2131362607;
    public static final int tabs_settings_id = 2131362608;
    public static final int tabs_tasks_id = 2131362609;
    public static final int tag_accessibility_actions = 2131362610;
    public static final int tag_accessibility_clickable_spans = 2131362611;
    public static final int tag_accessibility_heading = 2131362612;
    public static final int tag_accessibility_pane_title = 2131362613;
    public static final int tag_screen_reader_focusable = 2131362614;
    public static final int tag_transition_group = 2131362615;
    public static final int tag_unhandled_key_event_manager = 2131362616;
    public static final int tag_unhandled_key_listeners = 2131362617;
    /**
     * The task_ names interleave by text: for example task_crop_icon 2131362618,
     * task_crop_icon_single 2131362619, task_crop_text 2131362620 and task_crop_text_single
     * 2131362621. A plain name is always one below its _single form only where no other name sorts
     * between them.
     */
    public static final int task_crop_icon = 2131362618;
    public static final int task_crop_icon_single = 2131362619;
    public static final int task_crop_text = 2131362620;
    public static final int task_crop_text_single = 2131362621;
    public static final int task_date_container = 2131362622;
    public static final int task_date_icon = 2131362623;
    public static final int task_date_text = 2131362624;
    public static final int task_grower_icon = 2131362625;
    public static final int task_grower_icon_single = 2131362626;
    public static final int task_grower_text = 2131362627;
    public static final int task_grower_text_single = 2131362628;
    public static final int task_icon_container = 2131362629;
    public static final int task_list_button_cards = 2131362630;
    public static final int task_list_button_list = 2131362631;
    public static final int task_list_root_layout = 2131362632;
    public static final int task_multi_plots_icons_container = 2131362633;
    public static final int task_multiplot_image = 2131362634;
    public static final int task_multiplot_text = 2131362635;
    public static final int task_plot_icon = 2131362636;
    public static final int task_plot_metadata = 2131362637;
    public static final int task_plot_metadata_single = 2131362638;
    public static final int task_plot_text = 2131362639;
    public static final int task_plot_text_single = 2131362640;
    public static final int task_ploygon = 2131362641;
    public static final int task_progress = 2131362642;
    public static final int task_progress_bg = 2131362643;
    public static final int task_progress_text = 2131362644;
    public static final int task_status_layout = 2131362645;
    public static final int task_title = 2131362646;
    public static final int tasks_top_padding = 2131362647;
    /**
     * te_bay_width through te_second fill 2131362648 to 2131362660, and terrain follows at
     * 2131362661 because "_" sorts before "r".
     */
    public static final int te_bay_width = 2131362648;
    public static final int te_bays = 2131362649;
    public static final int te_bays_width = 2131362650;
    public static final int te_crop = 2131362651;
    public static final int te_distance_posts = 2131362652;
    public static final int te_first = 2131362653;
    public static final int te_gh_name = 2131362654;
    public static final int te_grower = 2131362655;
    public static final int te_gutters = 2131362656;
    public static final int te_name = 2131362657;
    public static final int te_post_distance = 2131362658;
    public static final int te_posts = 2131362659;
    public static final int te_second = 2131362660;
    public static final int terrain = 2131362661;
    public static final int text = 2131362662;
    public static final int text2 = 2131362663;
    public static final int textData = 2131362664;
    public static final int textLog = 2131362665;
    public static final int textSpacerNoButtons = 2131362666;
    public static final int textSpacerNoTitle = 2131362667;
    public static final int textWithLogoContainer = 2131362669;
    public static final int textWrapper = 2131362670;
    public static final int text_description = 2131362671;
    public static final int text_field = 2131362672;
    public static final int text_field_main = 2131362673;
    public static final int text_input_password_toggle = 2131362674;
    public static final int text_step_number = 2131362675;
    public static final int text_step_progress = 2131362676;
    public static final int text_title = 2131362677;
    public static final int textinput_counter = 2131362678;
    public static final int textinput_error = 2131362679;
    public static final int textinput_helper_text = 2131362680;
    public static final int tf_apply = 2131362681;
    public static final int tf_bottom_side = 2131362682;
    public static final int tf_cancel = 2131362683;
    public static final int tf_description1 = 2131362684;
    public static final int tf_description2 = 2131362685;
    public static final int tf_dialog_body = 2131362686;
    public static final int tf_error = 2131362687;
    public static final int tf_gh_grower = 2131362688;
    public static final int tf_gh_name = 2131362689;
    public static final int tf_t_corridor_title = 2131362690;
    public static final int tf_title = 2131362691;
    public static final int tf_title_grower = 2131362692;
    public static final int tf_title_name = 2131362693;
    public static final int tf_top_side = 2131362694;
    public static final int themed_activity_back_button = 2131362695;
    public static final int themed_activity_cancel_button = 2131362696;
    /**
     * The ti_ names (2131362697 to 2131362704) come before the til_ names starting at 2131362705,
     * because "_" sorts before "l".
     */
    public static final int ti_bays = 2131362697;
    public static final int ti_bays_width = 2131362698;
    public static final int ti_first = 2131362699;
    public static final int ti_gutters = 2131362700;
    public static final int ti_name = 2131362701;
    public static final int ti_post_distance = 2131362702;
    public static final int ti_second = 2131362703;
    public static final int ti_third = 2131362704;
    public static final int til_add_remove_gable = 2131362705;
    public static final int til_after = 2131362706;
    public static final int til_bay_interval = 2131362707;
    public static final int til_bay_name = 2131362708;
    public static final int til_bay_width = 2131362709;
    public static final int til_before = 2131362710;
    public static final int til_corridor_posts = 2131362711;
    public static final int til_distance_posts = 2131362712;
    public static final int til_gh_crop = 2131362713;
    public static final int til_gh_name = 2131362714;
    public static final int til_grower = 2131362715;
    public static final int til_gutters = 2131362716;
    public static final int til_name = 2131362717;
    public static final int til_posts = 2131362718;
    public static final int time = 2131362719;
    public static final int timeline = 2131362720;
    /**
     * Like center and search_bar, this field copies R.id.title instead of a literal. It stands
     * between timeline (2131362720) and titleDividerNoCustom (2131362722), and it can be a case
     * label only if R.id.title is a constant variable.
     */
    public static final int title = R.id.title;
    public static final int titleDividerNoCustom = 2131362722;
    public static final int titleWrapperLayout = 2131362723;
    public static final int title_icon = 2131362724;
    public static final int title_id = 2131362725;
    public static final int title_template = 2131362726;
    public static final int title_top = 2131362727;
    public static final int top = 2131362728;
    public static final int topPanel = 2131362729;
    public static final int top_side_view = 2131362730;
    public static final int top_text = 2131362731;
    public static final int touch_outside = 2131362732;
    public static final int transition_current_scene = 2131362733;
    public static final int transition_layout_save = 2131362734;
    public static final int transition_position = 2131362735;
    public static final int transition_scene_layoutid_cache = 2131362736;
    public static final int transition_transform = 2131362737;
    public static final int traps = 2131362738;
    public static final int trash = 2131362739;
    /**
     * Each tv...Records name is one below its _bottom form: tvDataRecords 2131362740 and
     * tvDataRecords_bottom 2131362741, and likewise for Image and Locations. This follows from the
     * shorter-name-first rule.
     */
    public static final int tvDataRecords = 2131362740;
    public static final int tvDataRecords_bottom = 2131362741;
    public static final int tvImageRecords = 2131362742;
    public static final int tvImageRecords_bottom = 2131362743;
    public static final int tvLocationsRecords = 2131362744;
    public static final int tvLocationsRecords_bottom = 2131362745;
    public static final int tvStats = 2131362746;
    /**
     * tv_add_bay (2131362747) follows tvStats (2131362746) because "_" sorts after uppercase "S".
     */
    public static final int tv_add_bay = 2131362747;
    public static final int tv_amount_after = 2131362748;
    public static final int tv_amount_before = 2131362749;
    public static final int tv_bay_representation = 2131362750;
    public static final int tv_bays_description = 2131362751;
    public static final int tv_bays_title = 2131362752;
    public static final int tv_bottom = 2131362753;
    public static final int tv_description = 2131362754;
    public static final int tv_dialog_title = 2131362755;
    /**
     * The tv_gh_ names sort by their last word as text, so tv_gh_four (2131362758) comes between
     * tv_gh_first and tv_gh_override rather than after tv_gh_third.
     */
    public static final int tv_gh_continuous = 2131362756;
    public static final int tv_gh_first = 2131362757;
    public static final int tv_gh_four = 2131362758;
    public static final int tv_gh_override = 2131362759;
    public static final int tv_gh_second = 2131362760;
    public static final int tv_gh_third = 2131362761;
    public static final int tv_gh_title = 2131362762;
    public static final int tv_got_it = 2131362763;
    public static final int tv_greenhouse_bay_width = 2131362764;
    public static final int tv_greenhouse_bays = 2131362765;
    public static final int tv_greenhouse_line = 2131362766;
    public static final int tv_greenhouse_lines_number = 2131362767;
    public static final int tv_greenhouse_type = 2131362768;
    public static final int tv_left = 2131362769;
    public static final int tv_line_corridor = 2131362770;
    public static final int tv_remove_bay = 2131362771;
    public static final int tv_right = 2131362772;
    public static final int tv_step_number = 2131362773;
    public static final int tv_steps_state = 2131362774;
    public static final int tv_t_corridor = 2131362775;
    public static final int tv_title = 2131362776;
    public static final int tv_title_bay = 2131362777;
    public static final int tv_to = 2131362778;
    public static final int type = 2131362779;
    public static final int typeOfCrop = 2131362780;
    public static final int type_bay_width = 2131362781;
    public static final int type_distance_posts = 2131362782;
    public static final int type_gutters = 2131362783;
    public static final int type_list = 2131362784;
    public static final int type_name = 2131362785;
    public static final int type_posts = 2131362786;
    public static final int type_selection_image = 2131362787;
    public static final int type_selection_image_container = 2131362788;
    public static final int type_selection_text = 2131362789;
    public static final int type_selection_view = 2131362790;
    public static final int type_text = 2131362791;
    public static final int unchecked = 2131362792;
    public static final int uniform = 2131362793;
    public static final int unlabeled = 2131362794;
    public static final int up = 2131362795;
    public static final int useLogo = 2131362796;
    public static final int userFullNameDrawer = 2131362797;
    public static final int user_location_side_bar_button_id = 2131362798;
    /**
     * The utils_locInfo_ names come in pairs, each field one below its _label form: best_fix_time
     * 2131362799 and 2131362800, up to warmup_fixes 2131362809 and 2131362810. Code should still
     * name both constants rather than add one.
     */
    public static final int utils_locInfo_et_best_fix_time = 2131362799;
    public static final int utils_locInfo_et_best_fix_time_label = 2131362800;
    public static final int utils_locInfo_et_from_center = 2131362801;
    public static final int utils_locInfo_et_from_center_label = 2131362802;
    public static final int utils_locInfo_et_track_options = 2131362803;
    public static final int utils_locInfo_et_track_options_label = 2131362804;
    public static final int utils_locInfo_et_track_running_time = 2131362805;
    public static final int utils_locInfo_et_track_running_time_label = 2131362806;
    public static final int utils_locInfo_et_track_updates = 2131362807;
    public static final int utils_locInfo_et_track_updates_label = 2131362808;
    public static final int utils_locInfo_et_warmup_fixes = 2131362809;
    public static final int utils_locInfo_et_warmup_fixes_label = 2131362810;
    public static final int vertical = 2131362811;
    public static final int videoFrame = 2131362812;
    public static final int videoOverlay = 2131362813;
    public static final int view_border = 2131362814;
    public static final int view_dot = 2131362815;
    public static final int view_offset_helper = 2131362816;
    public static final int visible = 2131362817;
    public static final int visible_removing_fragment_view_tag = 2131362818;
    public static final int waitImage = 2131362819;
    public static final int waitText = 2131362820;
    public static final int wide = 2131362821;
    public static final int withText = 2131362822;
    public static final int wrap = 2131362823;
    public static final int wrap_content = 2131362824;
    /**
     * zoomBar, zoomInButton and zoomOutButton (2131362825 to 2131362827) come before zoom_to_plot
     * because uppercase letters sort before "_".
     */
    public static final int zoomBar = 2131362825;
    public static final int zoomInButton = 2131362826;
    public static final int zoomOutButton = 2131362827;
    /**
     * zoom_to_plot has the highest literal in the list, 2131362828. A new name sorted after it
     * would take a higher value, but callers never depend on this being the last one.
     */
    public static final int zoom_to_plot = 2131362828;
}
