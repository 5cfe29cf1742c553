/*
 * Declares a fixed table of named int identifiers, one public static final field per name, in a
 * final class with no methods and no instance state. The 891 fields carry 891 different values
 * that climb by one from 2131230720 to 2131231610. The declarations run in character-code order of
 * their names, so a name's sorted position fixes its number. Most fields are constant variables
 * given their value where declared; six are left blank and receive their values in the static
 * block at the end, which makes them plain final fields rather than constants. Being final, none
 * of them can be reassigned.
 */
package com.norsabex.pricena;

/**
 * Marked final, so no subclass can add or hide fields. With no methods, the class is used only by
 * reading its static fields by name.
 */
public final class ViewIds {

    /**
     * Start of the sequence. Each later field equals this value plus its zero-based position in
     * the declaration order. For example, zero_corner_chip, the 891st field, is 2131230720 + 890 =
     * 2131231610. Upper-case letters have lower character codes than lower-case ones, so ALT
     * through TOP_START, together with the mixed-case CropOverlayView, ImageView_image and New,
     * take the lowest numbers.
     */
    public static final int ALT = 2131230720;
    /**
     * Like every field here that has an initializer, this is a constant variable. Java lets it
     * serve as a case label in a switch over an int, and reading it does not by itself cause
     * ViewIds to be initialized.
     */
    public static final int BOTTOM_END = 2131230721;
    public static final int BOTTOM_START = 2131230722;
    public static final int CTRL = 2131230723;
    /**
     * CTRL and CropOverlayView share a first letter, and 'T' has a lower code than 'r'. So CTRL
     * takes 2131230723, and CropOverlayView and CropProgressBar take 2131230724 and 2131230725.
     */
    public static final int CropOverlayView = 2131230724;
    public static final int CropProgressBar = 2131230725;
    public static final int FUNCTION = 2131230726;
    public static final int ImageView_image = 2131230727;
    public static final int META = 2131230728;
    public static final int NO_DEBUG = 2131230729;
    /**
     * New (2131230730) comes after NO_DEBUG because 'O' sorts before 'e'. It is a separate field
     * from none (2131231251) and never (2131231237), so names that read alike do not share a
     * value.
     */
    public static final int New = 2131230730;
    public static final int SHIFT = 2131230731;
    public static final int SHOW_ALL = 2131230732;
    public static final int SHOW_PATH = 2131230733;
    public static final int SHOW_PROGRESS = 2131230734;
    public static final int SYM = 2131230735;
    public static final int TOP_END = 2131230736;
    public static final int TOP_START = 2131230737;
    /**
     * First all-lower-case name. The count carries on from TOP_START at 2131230737 without a gap,
     * which gives accelerate 2131230738.
     */
    public static final int accelerate = 2131230738;
    public static final int accessibility_action_clickable_span = 2131230739;
    /**
     * The numbered accessibility_custom_action fields sort as text, not as numbers. After _0 and
     * _1 come _10 through _19, then _2, _20 through _29, _3, _30, _31, and finally _4 to _9. The
     * suffix therefore does not predict the value: adding 2 to _0 (2131230740) gives 2131230742,
     * which is _10, not _2, and _2 is really 2131230752. The run ends with _9 at 2131230771.
     */
    public static final int accessibility_custom_action_0 = 2131230740;
    public static final int accessibility_custom_action_1 = 2131230741;
    public static final int accessibility_custom_action_10 = 2131230742;
    public static final int accessibility_custom_action_11 = 2131230743;
    public static final int accessibility_custom_action_12 = 2131230744;
    public static final int accessibility_custom_action_13 = 2131230745;
    public static final int accessibility_custom_action_14 = 2131230746;
    public static final int accessibility_custom_action_15 = 2131230747;
    public static final int accessibility_custom_action_16 = 2131230748;
    public static final int accessibility_custom_action_17 = 2131230749;
    public static final int accessibility_custom_action_18 = 2131230750;
    public static final int accessibility_custom_action_19 = 2131230751;
    public static final int accessibility_custom_action_2 = 2131230752;
    public static final int accessibility_custom_action_20 = 2131230753;
    public static final int accessibility_custom_action_21 = 2131230754;
    public static final int accessibility_custom_action_22 = 2131230755;
    public static final int accessibility_custom_action_23 = 2131230756;
    public static final int accessibility_custom_action_24 = 2131230757;
    public static final int accessibility_custom_action_25 = 2131230758;
    public static final int accessibility_custom_action_26 = 2131230759;
    public static final int accessibility_custom_action_27 = 2131230760;
    public static final int accessibility_custom_action_28 = 2131230761;
    public static final int accessibility_custom_action_29 = 2131230762;
    public static final int accessibility_custom_action_3 = 2131230763;
    public static final int accessibility_custom_action_30 = 2131230764;
    public static final int accessibility_custom_action_31 = 2131230765;
    public static final int accessibility_custom_action_4 = 2131230766;
    public static final int accessibility_custom_action_5 = 2131230767;
    public static final int accessibility_custom_action_6 = 2131230768;
    public static final int accessibility_custom_action_7 = 2131230769;
    public static final int accessibility_custom_action_8 = 2131230770;
    public static final int accessibility_custom_action_9 = 2131230771;
    /**
     * The digit '0' has a lower code than '_', so action0 sorts ahead of action_back. It takes
     * 2131230772, the first number after accessibility_custom_action_9.
     */
    public static final int action0 = 2131230772;
    public static final int action_back = 2131230773;
    public static final int action_bar = 2131230774;
    public static final int action_bar_activity_content = 2131230775;
    public static final int action_bar_container = 2131230776;
    public static final int action_bar_root = 2131230777;
    public static final int action_bar_spinner = 2131230778;
    public static final int action_bar_subtitle = 2131230779;
    public static final int action_bar_title = 2131230780;
    public static final int action_clear = 2131230781;
    public static final int action_container = 2131230782;
    public static final int action_context_bar = 2131230783;
    public static final int action_divider = 2131230784;
    public static final int action_image = 2131230785;
    public static final int action_menu_divider = 2131230786;
    public static final int action_menu_presenter = 2131230787;
    public static final int action_mode_bar = 2131230788;
    public static final int action_mode_bar_stub = 2131230789;
    public static final int action_mode_close_button = 2131230790;
    public static final int action_search = 2131230791;
    public static final int action_share = 2131230792;
    public static final int action_text = 2131230793;
    public static final int action_voice = 2131230794;
    public static final int actions = 2131230795;
    public static final int activity_chooser_view_content = 2131230796;
    public static final int add = 2131230797;
    public static final int addReview = 2131230798;
    public static final int adjust_height = 2131230799;
    public static final int adjust_width = 2131230800;
    public static final int alert = 2131230801;
    public static final int alertBackground = 2131230802;
    public static final int alertCurrency = 2131230803;
    public static final int alertPrice = 2131230804;
    public static final int alertPriceLayout = 2131230805;
    public static final int alertText = 2131230806;
    public static final int alertTitle = 2131230807;
    public static final int alerts = 2131230808;
    public static final int aligned = 2131230809;
    public static final int all = 2131230810;
    public static final int allOptions = 2131230811;
    public static final int always = 2131230812;
    public static final int animateToEnd = 2131230813;
    public static final int animateToStart = 2131230814;
    public static final int answer = 2131230815;
    /**
     * app_bar (2131230816) and appbar (2131230817) are two separate fields with different values.
     * The underscore sorts before 'b', so the underscored name comes first. Code that uses one in
     * one place and the other elsewhere is comparing two different numbers.
     */
    public static final int app_bar = 2131230816;
    public static final int appbar = 2131230817;
    public static final int apply = 2131230818;
    public static final int applyBtn = 2131230819;
    public static final int arrow = 2131230820;
    public static final int asConfigured = 2131230821;
    public static final int async = 2131230822;
    public static final int auto = 2131230823;
    public static final int autoComplete = 2131230824;
    public static final int autoCompleteToEnd = 2131230825;
    public static final int autoCompleteToStart = 2131230826;
    public static final int automatic = 2131230827;
    public static final int background = 2131230828;
    public static final int badge = 2131230829;
    public static final int barcodeButton = 2131230830;
    public static final int barcodeIcon = 2131230831;
    public static final int barrier = 2131230832;
    public static final int baseline = 2131230833;
    public static final int beginOnFirstDraw = 2131230834;
    public static final int beginning = 2131230835;
    public static final int blocking = 2131230836;
    /**
     * Capital letters sort before '_'. So bottomMargin and bottomShadow come right after bottom,
     * and bottom_sheet lands behind them at 2131230840.
     */
    public static final int bottom = 2131230837;
    public static final int bottomMargin = 2131230838;
    public static final int bottomShadow = 2131230839;
    public static final int bottom_sheet = 2131230840;
    public static final int bounce = 2131230841;
    public static final int box_count = 2131230842;
    /**
     * The browser_actions fields run from 2131230843 to 2131230847. The next number, 2131230848,
     * appears on no declaration line; it belongs to bt_crop_cancel, whose value is set in the
     * static block.
     */
    public static final int browser_actions_header_text = 2131230843;
    public static final int browser_actions_menu_item_icon = 2131230844;
    public static final int browser_actions_menu_item_text = 2131230845;
    public static final int browser_actions_menu_items = 2131230846;
    public static final int browser_actions_menu_view = 2131230847;
    /**
     * Blank final: it has no initializer, so Java requires the static block below to assign it
     * exactly once during class initialization. It is therefore not a constant variable. It cannot
     * be a switch case label, and its first read initializes ViewIds, which runs that block. Its
     * value, 2131230848, is 2131230720 + 128, the slot between browser_actions_menu_view and
     * bt_go_to_shop.
     */
    public static final int bt_crop_cancel;
    /**
     * Same blank-final pattern as bt_crop_cancel. The static block gives it 2131230849, so the two
     * take consecutive slots and bt_go_to_shop picks up the sequence at 2131230850.
     */
    public static final int bt_crop_confirm;
    /**
     * bt_go_to_shop (2131230850) and btnGoToShop (2131230853) are distinct fields with distinct
     * values. The bt_ names sort ahead of the btn names because '_' has a lower code than 'n'.
     */
    public static final int bt_go_to_shop = 2131230850;

    /**
     * The btn-prefixed fields run without a break from 2131230851 to 2131230856. The blank lines
     * around them have no effect on numbering; only declaration order counts.
     */
    public static final int btnCheckShops = 2131230851;
    public static final int btnEditFilters = 2131230852;
    public static final int btnGoToShop = 2131230853;
    public static final int btnLocation = 2131230854;
    public static final int btnVariation = 2131230855;
    public static final int btnVideoReview = 2131230856;

    /**
     * There is no button3, so button4 takes 2131230859, the number right after button2
     * (2131230858). Values follow the names that exist, not the digits in them.
     */
    public static final int button = 2131230857;
    public static final int button2 = 2131230858;
    public static final int button4 = 2131230859;
    public static final int buttonPanel = 2131230860;
    public static final int buttonsLayout = 2131230861;
    public static final int cache_measures = 2131230862;
    public static final int callLayout = 2131230863;
    public static final int cancel_action = 2131230864;
    public static final int cancel_button = 2131230865;
    public static final int card = 2131230866;
    public static final int cardList = 2131230867;
    public static final int categories = 2131230868;
    public static final int center = 2131230869;
    public static final int centerCrop = 2131230870;
    public static final int centerInside = 2131230871;
    public static final int center_horizontal = 2131230872;
    public static final int center_vertical = 2131230873;
    public static final int chain = 2131230874;
    public static final int chains = 2131230875;
    public static final int changePassword = 2131230876;
    public static final int checkbox = 2131230877;
    public static final int checked = 2131230878;
    public static final int checkmark = 2131230879;
    /**
     * Here the single-digit suffixes do keep numeric order, from checkmark1 at 2131230880 to
     * checkmark7 at 2131230886. So checkmark1 plus 3 is 2131230883, which is checkmark4.
     */
    public static final int checkmark1 = 2131230880;
    public static final int checkmark2 = 2131230881;
    public static final int checkmark3 = 2131230882;
    public static final int checkmark4 = 2131230883;
    public static final int checkmark5 = 2131230884;
    public static final int checkmark6 = 2131230885;
    public static final int checkmark7 = 2131230886;
    /**
     * Digits sort before '_'. So chip1 to chip3 follow chip, and chip_group comes after them at
     * 2131230891.
     */
    public static final int chip = 2131230887;
    public static final int chip1 = 2131230888;
    public static final int chip2 = 2131230889;
    public static final int chip3 = 2131230890;
    public static final int chip_group = 2131230891;
    public static final int chkOutOfStock = 2131230892;
    public static final int chkPriceDrops = 2131230893;
    public static final int chkPricenaOffers = 2131230894;
    public static final int chronometer = 2131230895;
    public static final int circle_center = 2131230896;
    public static final int circular = 2131230897;
    public static final int clearAll = 2131230898;
    public static final int clearFilter = 2131230899;
    public static final int clearHistory = 2131230900;
    public static final int clear_text = 2131230901;
    public static final int clip_horizontal = 2131230902;
    public static final int clip_vertical = 2131230903;
    public static final int clockwise = 2131230904;
    public static final int closeTutorial = 2131230905;
    public static final int code = 2131230906;
    public static final int collapseActionView = 2131230907;
    public static final int collapsing_toolbar = 2131230908;
    public static final int com_facebook_body_frame = 2131230909;
    public static final int com_facebook_button_xout = 2131230910;
    public static final int com_facebook_device_auth_instructions = 2131230911;
    public static final int com_facebook_fragment_container = 2131230912;
    public static final int com_facebook_login_fragment_progress_bar = 2131230913;
    public static final int com_facebook_smart_instructions_0 = 2131230914;
    public static final int com_facebook_smart_instructions_or = 2131230915;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230916;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131230917;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230918;
    public static final int confirm_button = 2131230919;
    public static final int confirmation_code = 2131230920;
    public static final int container = 2131230921;
    public static final int content = 2131230922;
    public static final int contentPanel = 2131230923;
    public static final int contiguous = 2131230924;
    public static final int coordinator = 2131230925;
    public static final int coordinatorLayout = 2131230926;
    public static final int cos = 2131230927;
    public static final int count = 2131230928;
    public static final int counter = 2131230929;
    public static final int counterDrops = 2131230930;
    public static final int counterOffers = 2131230931;
    public static final int counterclockwise = 2131230932;
    public static final int country = 2131230933;
    public static final int couponLayout = 2131230934;
    public static final int createAccountLayout = 2131230935;
    /**
     * cropImageView (2131230936) and the crop_image_menu fields (2131230937 to 2131230942) have
     * ordinary initializers. They are unrelated in numbering to the six static-block fields, which
     * sit apart from one another under their bt_, ib_, iv_ and tv_ prefixes.
     */
    public static final int cropImageView = 2131230936;
    public static final int crop_image_menu_crop = 2131230937;
    public static final int crop_image_menu_flip = 2131230938;
    public static final int crop_image_menu_flip_horizontally = 2131230939;
    public static final int crop_image_menu_flip_vertically = 2131230940;
    public static final int crop_image_menu_rotate_left = 2131230941;
    public static final int crop_image_menu_rotate_right = 2131230942;
    public static final int currency = 2131230943;
    public static final int currencyNearby = 2131230944;
    public static final int currencyUsed = 2131230945;
    public static final int currentPriceLayout = 2131230946;
    public static final int currentWorkingStatus = 2131230947;
    public static final int custom = 2131230948;
    public static final int customPanel = 2131230949;
    public static final int cut = 2131230950;
    public static final int dark = 2131230951;
    public static final int date = 2131230952;
    public static final int date_picker_actions = 2131230953;
    public static final int daysLayout = 2131230954;
    public static final int decelerate = 2131230955;
    public static final int decelerateAndComplete = 2131230956;
    public static final int decor_content_parent = 2131230957;
    public static final int default_activity_button = 2131230958;
    /**
     * delete, deleteAlert (2131230960) and delete_alert (2131230961) are three separate fields.
     * The two alert names differ only in spelling, yet they carry different values.
     */
    public static final int delete = 2131230959;
    public static final int deleteAlert = 2131230960;
    public static final int delete_alert = 2131230961;
    public static final int delete_notification = 2131230962;
    public static final int deliveryLayout = 2131230963;
    public static final int deltaRelative = 2131230964;
    public static final int dependency_ordering = 2131230965;
    public static final int description = 2131230966;
    public static final int description_full = 2131230967;
    public static final int design_bottom_sheet = 2131230968;
    public static final int design_menu_item_action_area = 2131230969;
    public static final int design_menu_item_action_area_stub = 2131230970;
    public static final int design_menu_item_text = 2131230971;
    public static final int design_navigation_view = 2131230972;
    public static final int details_label = 2131230973;
    public static final int dialog_button = 2131230974;
    public static final int dimensions = 2131230975;
    public static final int direct = 2131230976;
    public static final int directions = 2131230977;
    public static final int disableHome = 2131230978;
    public static final int disablePostScroll = 2131230979;
    public static final int disableScroll = 2131230980;
    public static final int disable_similar_notifications = 2131230981;
    public static final int disjoint = 2131230982;
    public static final int display_always = 2131230983;
    public static final int doYouLikeLayout = 2131230984;
    public static final int dotsLayout = 2131230985;
    /**
     * The drag names sort by the character after "drag", in the order 'D', 'E', 'L', 'R', 'S',
     * 'U', 'V', '_', 'g'. That gives dragView 2131230992, drag_view 2131230993, draggableView
     * 2131230994 and draggable_view 2131230995: four look-alike names with four values.
     */
    public static final int dragDown = 2131230986;
    public static final int dragEnd = 2131230987;
    public static final int dragLeft = 2131230988;
    public static final int dragRight = 2131230989;
    public static final int dragStart = 2131230990;
    public static final int dragUp = 2131230991;
    public static final int dragView = 2131230992;
    public static final int drag_view = 2131230993;
    public static final int draggableView = 2131230994;
    public static final int draggable_view = 2131230995;
    public static final int drawer = 2131230996;
    public static final int dropdown_menu = 2131230997;
    public static final int dynamic = 2131230998;
    public static final int easeIn = 2131230999;
    public static final int easeInOut = 2131231000;
    public static final int easeOut = 2131231001;
    public static final int editProfile = 2131231002;
    public static final int edit_alert_price = 2131231003;
    public static final int edit_query = 2131231004;
    public static final int elastic = 2131231005;
    public static final int email = 2131231006;
    public static final int emailError = 2131231007;
    public static final int emailIcon = 2131231008;
    public static final int emailLayout = 2131231009;
    public static final int emailPassword = 2131231010;
    public static final int end = 2131231011;
    public static final int endToStart = 2131231012;
    public static final int end_padder = 2131231013;
    public static final int enterAlways = 2131231014;
    public static final int enterAlwaysCollapsed = 2131231015;
    public static final int et_search = 2131231016;
    public static final int exitUntilCollapsed = 2131231017;
    public static final int expand_activities_button = 2131231018;
    public static final int expanded_menu = 2131231019;
    public static final int facebook = 2131231020;
    public static final int fade = 2131231021;
    public static final int fav = 2131231022;
    public static final int favorite = 2131231023;
    public static final int favoriteIcon = 2131231024;
    public static final int featuredStore = 2131231025;
    public static final int feed = 2131231026;
    public static final int feedback = 2131231027;
    public static final int feedbackLayout = 2131231028;
    public static final int feedbackNo = 2131231029;
    public static final int feedbackYes = 2131231030;
    public static final int fill = 2131231031;
    public static final int fill_horizontal = 2131231032;
    public static final int fill_vertical = 2131231033;
    public static final int filled = 2131231034;
    public static final int filter = 2131231035;
    public static final int filterLayout = 2131231036;
    public static final int filtersButton = 2131231037;
    public static final int fitCenter = 2131231038;
    public static final int fitToContents = 2131231039;
    public static final int fixed = 2131231040;
    public static final int flag = 2131231041;
    public static final int flip = 2131231042;
    public static final int floating = 2131231043;
    public static final int forever = 2131231044;
    public static final int forgotPassword = 2131231045;
    /**
     * The weekday fields are placed by spelling, not by calendar order: friday 2131231046, monday
     * 2131231198, saturday 2131231372, sunday 2131231479, thursday 2131231516, tuesday 2131231539,
     * wednesday 2131231595. Sorting days by these values yields that alphabetical order, and the
     * gaps between them are not uniform.
     */
    public static final int friday = 2131231046;
    public static final int fullScreenImage = 2131231047;
    public static final int fullScreenImageLayout = 2131231048;
    public static final int fullScreenPager = 2131231049;
    public static final int gallery = 2131231050;
    public static final int ghost_view = 2131231051;
    public static final int ghost_view_holder = 2131231052;
    public static final int gone = 2131231053;
    public static final int gplus = 2131231054;
    public static final int graph = 2131231055;
    public static final int graph_wrap = 2131231056;
    public static final int grayContainer = 2131231057;
    public static final int greyText = 2131231058;
    public static final int grid = 2131231059;
    public static final int group_divider = 2131231060;
    public static final int grouping = 2131231061;
    public static final int groups = 2131231062;
    /**
     * "gro" sorts before "grp", so grp1 to grp6 follow groups. They take 2131231063 to 2131231068
     * in suffix order, so grp1 + 5 = grp6.
     */
    public static final int grp1 = 2131231063;
    public static final int grp2 = 2131231064;
    public static final int grp3 = 2131231065;
    public static final int grp4 = 2131231066;
    public static final int grp5 = 2131231067;
    public static final int grp6 = 2131231068;
    public static final int guideline = 2131231069;
    public static final int header = 2131231070;
    public static final int headerImage = 2131231071;
    public static final int headerLayout = 2131231072;
    public static final int header_title = 2131231073;
    public static final int hideable = 2131231074;
    public static final int history = 2131231075;
    public static final int home = 2131231076;
    public static final int homeAsUp = 2131231077;
    public static final int honorRequest = 2131231078;
    public static final int horizontal = 2131231079;
    public static final int htl = 2131231080;
    public static final int hybrid = 2131231081;
    /**
     * ib_gallery has its own initializer, 2131231082. The two ib_rotate fields after it are blank
     * finals, and icon picks up the sequence at 2131231085.
     */
    public static final int ib_gallery = 2131231082;
    /**
     * Blank final set to 2131231083 in the static block. The second letter of "ccw" is 'c', which
     * sorts before the 'w' of "cw", so this field gets the lower of the pair's two numbers.
     */
    public static final int ib_rotate_ccw;
    /**
     * Gets 2131231084 from the static block, the number just before icon. Like its neighbour, it
     * cannot appear where Java needs a constant expression.
     */
    public static final int ib_rotate_cw;

    public static final int icon = 2131231085;
    public static final int icon_group = 2131231086;
    public static final int icon_only = 2131231087;
    public static final int identifiedLayout = 2131231088;
    public static final int identifyingLayout = 2131231089;
    public static final int ifRoom = 2131231090;
    public static final int ignore = 2131231091;
    public static final int ignoreRequest = 2131231092;
    public static final int image = 2131231093;
    /**
     * image1 to image8 take 2131231094 to 2131231101 with single-digit suffixes in order. So
     * image1 + 7 is image8, and image, with no suffix, sits just before them at 2131231093.
     */
    public static final int image1 = 2131231094;
    public static final int image2 = 2131231095;
    public static final int image3 = 2131231096;
    public static final int image4 = 2131231097;
    public static final int image5 = 2131231098;
    public static final int image6 = 2131231099;
    public static final int image7 = 2131231100;
    public static final int image8 = 2131231101;
    public static final int imageButton = 2131231102;
    public static final int imagesPager = 2131231103;
    public static final int info = 2131231104;
    public static final int inline = 2131231105;
    public static final int invisible = 2131231106;
    public static final int inward = 2131231107;
    public static final int italic = 2131231108;
    public static final int item_touch_helper_previous_elevation = 2131231109;
    public static final int itemsCount = 2131231110;
    /**
     * Blank final that the static block sets to 2131231111. itemsCount above holds 2131231110 and
     * iv_suggested_logo below holds 2131231112. Reading it first initializes ViewIds, unlike
     * reading either neighbour.
     */
    public static final int iv_crop;

    public static final int iv_suggested_logo = 2131231112;
    public static final int joined = 2131231113;
    public static final int jumpToEnd = 2131231114;
    public static final int jumpToStart = 2131231115;
    public static final int keywordRefine = 2131231116;
    public static final int label = 2131231117;
    public static final int labelCommunication = 2131231118;
    public static final int labelDeliveryRating = 2131231119;
    public static final int labelGroup = 2131231120;

    /**
     * The label-prefixed fields keep counting across this blank line and the next one. labelGroup
     * is 2131231120, labelMobileNumber 2131231121, and labeled resumes at 2131231129.
     */
    public static final int labelMobileNumber = 2131231121;
    public static final int labelOrderNumber = 2131231122;
    public static final int labelProductAsDescribed = 2131231123;
    public static final int labelRate = 2131231124;
    public static final int labelReview = 2131231125;
    public static final int labelSelectStore = 2131231126;
    public static final int labelServiceRating = 2131231127;
    public static final int labelWouldYouBuy = 2131231128;

    public static final int labeled = 2131231129;
    public static final int language = 2131231130;
    public static final int large = 2131231131;
    public static final int largeLabel = 2131231132;
    public static final int layout = 2131231133;
    public static final int left = 2131231134;
    public static final int leftToRight = 2131231135;
    public static final int light = 2131231136;
    public static final int likeNo = 2131231137;
    public static final int likeYes = 2131231138;
    public static final int line1 = 2131231139;
    public static final int line3 = 2131231140;
    public static final int linear = 2131231141;
    public static final int link = 2131231142;
    public static final int list = 2131231143;
    public static final int listMode = 2131231144;
    public static final int list_item = 2131231145;
    public static final int login = 2131231146;
    public static final int logo = 2131231147;
    public static final int logout = 2131231148;
    public static final int lth = 2131231149;
    public static final int main_content = 2131231150;

    /**
     * mapView follows main_content directly: 2131231150 then 2131231151.
     */
    public static final int mapView = 2131231151;
    public static final int marker_image = 2131231152;
    public static final int masked = 2131231153;
    public static final int material_clock_display = 2131231154;
    public static final int material_clock_face = 2131231155;
    public static final int material_clock_hand = 2131231156;
    public static final int material_clock_period_am_button = 2131231157;
    public static final int material_clock_period_pm_button = 2131231158;
    public static final int material_clock_period_toggle = 2131231159;
    public static final int material_hour_text_input = 2131231160;
    public static final int material_hour_tv = 2131231161;
    public static final int material_label = 2131231162;
    public static final int material_minute_text_input = 2131231163;
    public static final int material_minute_tv = 2131231164;
    public static final int material_textinput_timepicker = 2131231165;
    public static final int material_timepicker_cancel_button = 2131231166;
    public static final int material_timepicker_container = 2131231167;
    public static final int material_timepicker_edit_text = 2131231168;
    public static final int material_timepicker_mode_button = 2131231169;
    public static final int material_timepicker_ok_button = 2131231170;
    public static final int material_timepicker_view = 2131231171;
    public static final int material_value_index = 2131231172;
    public static final int maxPriceCurrency = 2131231173;
    /**
     * The md_ fields form an unbroken run from 2131231174 to 2131231189. Within the run, capital
     * letters after "md_content" order ListViewFrame, RecyclerView and ScrollView.
     */
    public static final int md_buttonDefaultNegative = 2131231174;
    public static final int md_buttonDefaultNeutral = 2131231175;
    public static final int md_buttonDefaultPositive = 2131231176;
    public static final int md_content = 2131231177;
    public static final int md_contentListViewFrame = 2131231178;
    public static final int md_contentRecyclerView = 2131231179;
    public static final int md_contentScrollView = 2131231180;
    public static final int md_control = 2131231181;
    public static final int md_customViewFrame = 2131231182;
    public static final int md_icon = 2131231183;
    public static final int md_label = 2131231184;
    public static final int md_minMax = 2131231185;
    public static final int md_promptCheckbox = 2131231186;
    public static final int md_root = 2131231187;
    public static final int md_title = 2131231188;
    public static final int md_titleFrame = 2131231189;
    public static final int media_actions = 2131231190;
    public static final int menuIcon = 2131231191;
    public static final int message = 2131231192;
    public static final int middle = 2131231193;
    public static final int minPriceCurrency = 2131231194;
    public static final int mini = 2131231195;
    public static final int mobileNumber = 2131231196;
    public static final int modeList = 2131231197;
    public static final int monday = 2131231198;
    public static final int month_grid = 2131231199;
    public static final int month_navigation_bar = 2131231200;
    public static final int month_navigation_fragment_toggle = 2131231201;
    public static final int month_navigation_next = 2131231202;
    public static final int month_navigation_previous = 2131231203;
    public static final int month_title = 2131231204;
    public static final int more = 2131231205;
    public static final int moreInfo = 2131231206;
    public static final int motion_base = 2131231207;
    public static final int mtrl_anchor_parent = 2131231208;
    public static final int mtrl_calendar_day_selector_frame = 2131231209;
    public static final int mtrl_calendar_days_of_week = 2131231210;
    public static final int mtrl_calendar_frame = 2131231211;
    public static final int mtrl_calendar_main_pane = 2131231212;
    public static final int mtrl_calendar_months = 2131231213;
    public static final int mtrl_calendar_selection_frame = 2131231214;
    public static final int mtrl_calendar_text_input_frame = 2131231215;
    public static final int mtrl_calendar_year_selector_frame = 2131231216;
    public static final int mtrl_card_checked_layer_id = 2131231217;
    public static final int mtrl_child_content_container = 2131231218;
    public static final int mtrl_internal_children_alpha_tag = 2131231219;
    public static final int mtrl_motion_snapshot_view = 2131231220;
    public static final int mtrl_picker_fullscreen = 2131231221;
    public static final int mtrl_picker_header = 2131231222;
    public static final int mtrl_picker_header_selection_text = 2131231223;
    public static final int mtrl_picker_header_title_and_selection = 2131231224;
    public static final int mtrl_picker_header_toggle = 2131231225;
    public static final int mtrl_picker_text_input_date = 2131231226;
    public static final int mtrl_picker_text_input_range_end = 2131231227;
    public static final int mtrl_picker_text_input_range_start = 2131231228;
    public static final int mtrl_picker_title_text = 2131231229;
    public static final int mtrl_view_tag_bottom_padding = 2131231230;
    public static final int multiply = 2131231231;
    public static final int myTextProgress = 2131231232;
    public static final int name = 2131231233;
    public static final int nameError = 2131231234;
    public static final int navigationView = 2131231235;
    public static final int navigation_header_container = 2131231236;
    public static final int never = 2131231237;
    public static final int never_display = 2131231238;
    public static final int newPassword = 2131231239;
    /**
     * In the no-series, the longer name no3Yes3 sorts directly after no3, because a prefix sorts
     * first. That pushes no4 and no5 up by one: no1 + 3 = 2131231243, which is no3Yes3, while no4
     * is 2131231244.
     */
    public static final int no1 = 2131231240;
    public static final int no2 = 2131231241;
    public static final int no3 = 2131231242;
    public static final int no3Yes3 = 2131231243;
    public static final int no4 = 2131231244;
    public static final int no5 = 2131231245;
    public static final int noContent = 2131231246;
    public static final int noResultsText = 2131231247;
    public static final int noReviews = 2131231248;
    public static final int noScroll = 2131231249;
    public static final int noShops = 2131231250;
    public static final int none = 2131231251;
    public static final int normal = 2131231252;
    public static final int notActiveLayout = 2131231253;
    public static final int notIdentifiedLayout = 2131231254;
    public static final int notesLayout = 2131231255;
    public static final int notificationTime = 2131231256;
    public static final int notification_background = 2131231257;
    public static final int notification_main_column = 2131231258;
    public static final int notification_main_column_container = 2131231259;
    public static final int notify = 2131231260;
    public static final int notifyMe = 2131231261;
    public static final int nowBrowsing = 2131231262;
    public static final int off = 2131231263;
    public static final int offerLayout = 2131231264;
    public static final int offerText = 2131231265;
    public static final int offers = 2131231266;
    public static final int oldPassword = 2131231267;
    public static final int on = 2131231268;
    public static final int onTouch = 2131231269;
    public static final int openNow = 2131231270;
    public static final int openNowText = 2131231271;
    public static final int open_graph = 2131231272;
    public static final int optionLayout = 2131231273;
    public static final int optionName = 2131231274;
    public static final int optionValue = 2131231275;
    public static final int options = 2131231276;
    public static final int optionsText = 2131231277;
    public static final int orderNumber = 2131231278;
    public static final int outOfStock = 2131231279;
    public static final int outOfStockLayout = 2131231280;
    public static final int outline = 2131231281;
    public static final int outward = 2131231282;
    public static final int oval = 2131231283;
    public static final int packed = 2131231284;
    public static final int page = 2131231285;
    public static final int pager = 2131231286;
    public static final int pagingProgress = 2131231287;
    public static final int panel = 2131231288;
    public static final int parallax = 2131231289;
    public static final int parent = 2131231290;
    public static final int parentPanel = 2131231291;
    public static final int parentRelative = 2131231292;
    public static final int parent_matrix = 2131231293;
    public static final int password = 2131231294;
    public static final int password_toggle = 2131231295;
    public static final int path = 2131231296;
    public static final int pathRelative = 2131231297;
    public static final int peekHeight = 2131231298;
    public static final int percent = 2131231299;
    public static final int philter = 2131231300;
    public static final int phone = 2131231301;
    public static final int phoneIcon = 2131231302;
    public static final int phoneLayout = 2131231303;
    public static final int phoneNumber = 2131231304;
    public static final int phoneTitle = 2131231305;
    public static final int pin = 2131231306;
    public static final int popular = 2131231307;
    public static final int position = 2131231308;
    public static final int postLayout = 2131231309;
    public static final int preview = 2131231310;
    public static final int price = 2131231311;
    public static final int priceCurrency = 2131231312;
    public static final int priceDrop = 2131231313;
    public static final int priceDropPercent = 2131231314;
    public static final int priceDropsLayout = 2131231315;
    public static final int priceLayout = 2131231316;
    public static final int priceNearby = 2131231317;
    public static final int priceNearbyLayout = 2131231318;
    public static final int priceTitle = 2131231319;
    public static final int priceToBeAnnounced = 2131231320;
    public static final int priceUsed = 2131231321;
    public static final int priceUsedLayout = 2131231322;
    public static final int privacyPolicy = 2131231323;
    public static final int productBought = 2131231324;
    public static final int productImage = 2131231325;
    public static final int productName = 2131231326;
    public static final int progress = 2131231327;
    /**
     * progressBar (2131231328), progressBarLayout (2131231329) and progress_bar (2131231330) are
     * distinct fields. Capital 'B' sorts before '_', so the camel-case pair comes first, followed
     * by progress_circular and progress_horizontal.
     */
    public static final int progressBar = 2131231328;
    public static final int progressBarLayout = 2131231329;
    public static final int progress_bar = 2131231330;
    public static final int progress_circular = 2131231331;
    public static final int progress_horizontal = 2131231332;
    public static final int promotionLayout = 2131231333;
    public static final int promotionText = 2131231334;
    public static final int question = 2131231335;
    public static final int radio = 2131231336;
    public static final int rank = 2131231337;
    public static final int rate = 2131231338;
    public static final int rateLater = 2131231339;
    public static final int rateNo = 2131231340;
    public static final int rateUsLayout = 2131231341;
    public static final int rateYes = 2131231342;
    public static final int ratingsView = 2131231343;
    public static final int ratio = 2131231344;
    public static final int readMore = 2131231345;
    public static final int rectangle = 2131231346;
    public static final int rectangles = 2131231347;
    public static final int redLine = 2131231348;
    public static final int regularLayout = 2131231349;
    public static final int repeatPassword = 2131231350;
    public static final int replyContainer = 2131231351;
    public static final int replyText = 2131231352;
    public static final int replyTitle = 2131231353;
    public static final int resend = 2131231354;
    public static final int resetAll = 2131231355;
    public static final int resetPassword = 2131231356;
    public static final int reverseSawtooth = 2131231357;
    public static final int reviewLayout = 2131231358;
    public static final int reviewText = 2131231359;
    public static final int reviews = 2131231360;
    public static final int reviewsCount = 2131231361;
    public static final int reviewsNumber = 2131231362;
    public static final int right = 2131231363;
    public static final int rightToLeft = 2131231364;
    public static final int right_icon = 2131231365;
    public static final int right_side = 2131231366;
    public static final int root = 2131231367;
    public static final int rootView = 2131231368;
    public static final int rounded = 2131231369;
    public static final int row_index_key = 2131231370;
    public static final int satellite = 2131231371;
    public static final int saturday = 2131231372;
    public static final int save = 2131231373;
    public static final int save_non_transition_alpha = 2131231374;
    public static final int save_overlay_view = 2131231375;
    public static final int sawtooth = 2131231376;
    public static final int scale = 2131231377;
    public static final int scan = 2131231378;
    public static final int scanner = 2131231379;
    public static final int scannerView = 2131231380;
    public static final int score = 2131231381;
    public static final int scoreDescription = 2131231382;
    public static final int screen = 2131231383;
    public static final int scroll = 2131231384;
    public static final int scrollIndicatorDown = 2131231385;
    public static final int scrollIndicatorUp = 2131231386;
    public static final int scrollView = 2131231387;
    public static final int scrollable = 2131231388;
    public static final int searchImage = 2131231389;
    public static final int searchPlaceholder = 2131231390;
    public static final int searchView = 2131231391;
    public static final int search_badge = 2131231392;
    public static final int search_bar = 2131231393;
    public static final int search_button = 2131231394;
    public static final int search_close_btn = 2131231395;
    public static final int search_edit_frame = 2131231396;
    public static final int search_go_btn = 2131231397;
    public static final int search_layout = 2131231398;
    public static final int search_mag_icon = 2131231399;
    public static final int search_plate = 2131231400;
    public static final int search_src_text = 2131231401;
    public static final int search_voice_btn = 2131231402;
    public static final int second_view = 2131231403;
    public static final int sectionTitle = 2131231404;
    public static final int seeAll = 2131231405;
    public static final int selectStore = 2131231406;
    public static final int select_dialog_listview = 2131231407;
    public static final int selected = 2131231408;
    public static final int selection_type = 2131231409;
    public static final int separator = 2131231410;
    public static final int settings = 2131231411;
    public static final int shadow_alpha = 2131231412;
    public static final int shadow_gradual = 2131231413;
    public static final int share = 2131231414;
    public static final int shipping = 2131231415;
    public static final int shippingContainer = 2131231416;
    public static final int shipsFromLayout = 2131231417;
    public static final int shortcut = 2131231418;
    public static final int shotButton = 2131231419;
    public static final int showCustom = 2131231420;
    public static final int showHome = 2131231421;
    public static final int showPassword = 2131231422;
    public static final int showTitle = 2131231423;
    public static final int signUp = 2131231424;
    public static final int sin = 2131231425;
    public static final int skipCollapsed = 2131231426;
    public static final int slide = 2131231427;
    public static final int small = 2131231428;
    public static final int smallLabel = 2131231429;
    public static final int snackbar_action = 2131231430;
    public static final int snackbar_text = 2131231431;
    public static final int snap = 2131231432;
    public static final int snapMargins = 2131231433;
    public static final int soldBy = 2131231434;
    public static final int sort = 2131231435;
    public static final int spacer = 2131231436;
    public static final int splashLayout = 2131231437;
    public static final int spline = 2131231438;
    public static final int split_action_bar = 2131231439;
    public static final int spread = 2131231440;
    public static final int spread_inside = 2131231441;
    public static final int square = 2131231442;
    public static final int src_atop = 2131231443;
    public static final int src_in = 2131231444;
    public static final int src_over = 2131231445;
    public static final int standard = 2131231446;
    /**
     * star1 to star5 are consecutive from 2131231447, so star1 + 4 = star5 (2131231451).
     * starLayout, starsContainer and starsLayout follow, because 'L' sorts before 's'.
     */
    public static final int star1 = 2131231447;
    public static final int star2 = 2131231448;
    public static final int star3 = 2131231449;
    public static final int star4 = 2131231450;
    public static final int star5 = 2131231451;
    public static final int starLayout = 2131231452;
    public static final int starsContainer = 2131231453;
    public static final int starsLayout = 2131231454;
    public static final int start = 2131231455;
    public static final int startHorizontal = 2131231456;
    public static final int startToEnd = 2131231457;
    public static final int startVertical = 2131231458;
    public static final int staticLayout = 2131231459;
    public static final int staticPostLayout = 2131231460;
    public static final int status = 2131231461;
    public static final int status_bar_latest_event_content = 2131231462;
    public static final int stock = 2131231463;
    public static final int stop = 2131231464;
    public static final int storeInfoLayout = 2131231465;
    public static final int storeLogo = 2131231466;
    public static final int storeName = 2131231467;
    public static final int stores = 2131231468;
    public static final int storesCount = 2131231469;
    public static final int stretch = 2131231470;
    public static final int submenuarrow = 2131231471;
    public static final int submit = 2131231472;
    public static final int submit_area = 2131231473;
    /**
     * suggested_1 to suggested_3 take 2131231474 to 2131231476. Digits sort before letters, so
     * suggested_single follows at 2131231477, and suggested_1 + 3 lands on it.
     */
    public static final int suggested_1 = 2131231474;
    public static final int suggested_2 = 2131231475;
    public static final int suggested_3 = 2131231476;
    public static final int suggested_single = 2131231477;
    public static final int suggestion_list = 2131231478;
    public static final int sunday = 2131231479;
    public static final int swipeLayout = 2131231480;
    public static final int swipeRefresh = 2131231481;
    public static final int switcher = 2131231482;
    public static final int tabMode = 2131231483;
    public static final int tabs = 2131231484;
    public static final int tagView = 2131231485;
    public static final int tag_accessibility_actions = 2131231486;
    public static final int tag_accessibility_clickable_spans = 2131231487;
    public static final int tag_accessibility_heading = 2131231488;
    public static final int tag_accessibility_pane_title = 2131231489;
    public static final int tag_screen_reader_focusable = 2131231490;
    public static final int tag_transition_group = 2131231491;
    public static final int tag_unhandled_key_event_manager = 2131231492;
    public static final int tag_unhandled_key_listeners = 2131231493;
    public static final int terrain = 2131231494;
    public static final int test_checkbox_android_button_tint = 2131231495;
    public static final int test_checkbox_app_button_tint = 2131231496;
    public static final int test_radiobutton_android_button_tint = 2131231497;
    public static final int test_radiobutton_app_button_tint = 2131231498;
    public static final int text = 2131231499;
    public static final int text2 = 2131231500;
    public static final int text3 = 2131231501;
    public static final int textEnd = 2131231502;
    public static final int textSpacerNoButtons = 2131231503;
    public static final int textSpacerNoTitle = 2131231504;
    public static final int textStart = 2131231505;
    public static final int textTop = 2131231506;
    public static final int text_input_end_icon = 2131231507;
    public static final int text_input_error_icon = 2131231508;
    public static final int text_input_start_icon = 2131231509;
    public static final int textinput_counter = 2131231510;
    public static final int textinput_error = 2131231511;
    public static final int textinput_helper_text = 2131231512;
    public static final int textinput_placeholder = 2131231513;
    public static final int textinput_prefix_text = 2131231514;
    public static final int textinput_suffix_text = 2131231515;
    public static final int thursday = 2131231516;
    public static final int time = 2131231517;
    public static final int title = 2131231518;
    public static final int titleDividerNoCustom = 2131231519;
    public static final int titleRoot = 2131231520;
    public static final int titleText = 2131231521;
    public static final int title_template = 2131231522;
    public static final int toggle = 2131231523;
    public static final int toolbar = 2131231524;
    public static final int tooltip = 2131231525;
    public static final int top = 2131231526;
    public static final int topLayout = 2131231527;
    public static final int topPanel = 2131231528;
    public static final int touch_outside = 2131231529;
    public static final int transitionToEnd = 2131231530;
    public static final int transitionToStart = 2131231531;
    public static final int transition_current_scene = 2131231532;
    public static final int transition_layout_save = 2131231533;
    public static final int transition_position = 2131231534;
    public static final int transition_scene_layoutid_cache = 2131231535;
    public static final int transition_transform = 2131231536;
    public static final int transparent_view = 2131231537;
    public static final int triangle = 2131231538;
    public static final int tuesday = 2131231539;
    public static final int tutorial = 2131231540;
    public static final int tutorialImagesPager = 2131231541;
    public static final int tutorialLayout = 2131231542;
    public static final int tutorialsDotsLayout = 2131231543;
    /**
     * tv_ad holds 2131231544. The next number, 2131231545, belongs to tv_crop_title, which is set
     * in the static block.
     */
    public static final int tv_ad = 2131231544;
    /**
     * Blank final that the static block sets to 2131231545. It is the highest of the six values
     * assigned there, and tv_suggested_name resumes the initialized fields at 2131231546.
     */
    public static final int tv_crop_title;
    public static final int tv_suggested_name = 2131231546;
    public static final int tv_suggested_offer = 2131231547;
    public static final int tv_suggested_price = 2131231548;
    public static final int tv_used_price = 2131231549;
    public static final int tw__spinner = 2131231550;
    public static final int tw__web_view = 2131231551;
    public static final int twitter = 2131231552;

    /**
     * The txt-prefixed fields run without a break from 2131231553 to 2131231571, directly after
     * twitter at 2131231552. "tw" sorts before "tx" because 'w' < 'x'.
     */
    public static final int txtAdditional = 2131231553;
    public static final int txtAdditionalLayout = 2131231554;
    public static final int txtCoupon = 2131231555;
    public static final int txtDelivery = 2131231556;
    public static final int txtDescription = 2131231557;
    public static final int txtDescriptionLayout = 2131231558;
    public static final int txtLocation = 2131231559;
    public static final int txtMaxPrice = 2131231560;
    public static final int txtMinPrice = 2131231561;
    public static final int txtNotActive = 2131231562;
    public static final int txtNotes = 2131231563;
    public static final int txtOffer = 2131231564;
    public static final int txtPhone = 2131231565;
    public static final int txtPrice = 2131231566;
    public static final int txtPriceChange = 2131231567;
    public static final int txtPriceChangeLayout = 2131231568;
    public static final int txtShipsFrom = 2131231569;
    public static final int txtSortOption = 2131231570;
    public static final int txtWarranty = 2131231571;
    public static final int unchecked = 2131231572;
    public static final int undo = 2131231573;
    public static final int uniform = 2131231574;
    public static final int unknown = 2131231575;
    public static final int unlabeled = 2131231576;
    public static final int unluckyList = 2131231577;
    public static final int up = 2131231578;
    public static final int url = 2131231579;
    public static final int useLogo = 2131231580;
    public static final int username = 2131231581;
    public static final int value = 2131231582;
    public static final int version = 2131231583;
    public static final int vg_crop_panel = 2131231584;
    public static final int vg_suggested_items = 2131231585;
    public static final int vg_used_offer_title = 2131231586;
    public static final int videoContainer = 2131231587;
    public static final int videoLayout = 2131231588;
    public static final int videosList = 2131231589;
    public static final int view_offset_helper = 2131231590;
    public static final int visible = 2131231591;
    public static final int warrantyLayout = 2131231592;
    public static final int webView = 2131231593;
    public static final int webViewContainer = 2131231594;
    public static final int wednesday = 2131231595;
    public static final int wide = 2131231596;
    public static final int withDiscount = 2131231597;
    public static final int withText = 2131231598;
    public static final int withinBounds = 2131231599;
    public static final int working = 2131231600;
    public static final int wrap = 2131231601;
    public static final int wrap_content = 2131231602;
    /**
     * yes1 to yes5 take 2131231603 to 2131231607. Unlike the no-series, no other name falls inside
     * this run, so yes1 + k matches the suffix k + 1.
     */
    public static final int yes1 = 2131231603;
    public static final int yes2 = 2131231604;
    public static final int yes3 = 2131231605;
    public static final int yes4 = 2131231606;
    public static final int yes5 = 2131231607;
    public static final int youtubeFragment = 2131231608;
    public static final int youtubeViewContainer = 2131231609;
    /**
     * Last and highest value, 2131231610. It sits 2147483647 − 2131231610 = 16252037 below
     * Integer.MAX_VALUE, so the sequence has a long way to grow before an int overflows.
     */
    public static final int zero_corner_chip = 2131231610;

    // These ids are assigned at class initialization rather than as compile-time constants.
    static {
        // These assignments run once, during initialization of ViewIds. That happens on the first
        // read of any of the six blank finals, or on any other use that initializes the class;
        // reading only the constant fields does not trigger it. Each blank final must be assigned
        // here exactly once, or the class does not compile.
        bt_crop_cancel = 2131230848;
        bt_crop_confirm = 2131230849;
        // 2131231083 and 2131231084 fill the two slots between ib_gallery (2131231082) and icon
        // (2131231085).
        ib_rotate_ccw = 2131231083;
        ib_rotate_cw = 2131231084;
        // 2131231111 fills the single slot between itemsCount and iv_suggested_logo.
        iv_crop = 2131231111;
        // 2131231545 fills the slot between tv_ad and tv_suggested_name. With this line, every
        // number from 2131230720 to 2131231610 belongs to exactly one field.
        tv_crop_title = 2131231545;
    }
}
