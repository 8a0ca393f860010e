package androidx.fragment;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int fragment_fast_out_extra_slow_in = 0x7f01001c;
    }

    public static final class animator {
        private animator() {
        }

        public static int fragment_close_enter = 0x7f020003;
        public static int fragment_close_exit = 0x7f020004;
        public static int fragment_fade_enter = 0x7f020005;
        public static int fragment_fade_exit = 0x7f020006;
        public static int fragment_open_enter = 0x7f020007;
        public static int fragment_open_exit = 0x7f020008;
    }

    public static final class attr {
        private attr() {
        }

        public static int alpha = 0x7f040031;
        public static int font = 0x7f040230;
        public static int fontProviderAuthority = 0x7f040232;
        public static int fontProviderCerts = 0x7f040233;
        public static int fontProviderFetchStrategy = 0x7f040234;
        public static int fontProviderFetchTimeout = 0x7f040235;
        public static int fontProviderPackage = 0x7f040236;
        public static int fontProviderQuery = 0x7f040237;
        public static int fontStyle = 0x7f040239;
        public static int fontVariationSettings = 0x7f04023a;
        public static int fontWeight = 0x7f04023b;
        public static int ttcIndex = 0x7f040590;
    }

    public static final class color {
        private color() {
        }

        public static int notification_action_color_filter = 0x7f060327;
        public static int notification_icon_bg_color = 0x7f060328;
        public static int ripple_material_light = 0x7f060333;
        public static int secondary_text_default_material_light = 0x7f060335;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int compat_button_inset_horizontal_material = 0x7f070056;
        public static int compat_button_inset_vertical_material = 0x7f070057;
        public static int compat_button_padding_horizontal_material = 0x7f070058;
        public static int compat_button_padding_vertical_material = 0x7f070059;
        public static int compat_control_corner_material = 0x7f07005a;
        public static int compat_notification_large_icon_max_height = 0x7f07005b;
        public static int compat_notification_large_icon_max_width = 0x7f07005c;
        public static int notification_action_icon_size = 0x7f070416;
        public static int notification_action_text_size = 0x7f070417;
        public static int notification_big_circle_margin = 0x7f070418;
        public static int notification_content_margin_start = 0x7f070419;
        public static int notification_large_icon_height = 0x7f07041a;
        public static int notification_large_icon_width = 0x7f07041b;
        public static int notification_main_column_padding_top = 0x7f07041c;
        public static int notification_media_narrow_margin = 0x7f07041d;
        public static int notification_right_icon_size = 0x7f07041e;
        public static int notification_right_side_padding_top = 0x7f07041f;
        public static int notification_small_icon_background_padding = 0x7f070420;
        public static int notification_small_icon_size_as_large = 0x7f070421;
        public static int notification_subtext_size = 0x7f070422;
        public static int notification_top_pad = 0x7f070423;
        public static int notification_top_pad_large_text = 0x7f070424;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int notification_action_background = 0x7f08015a;
        public static int notification_bg = 0x7f08015b;
        public static int notification_bg_low = 0x7f08015c;
        public static int notification_bg_low_normal = 0x7f08015d;
        public static int notification_bg_low_pressed = 0x7f08015e;
        public static int notification_bg_normal = 0x7f08015f;
        public static int notification_bg_normal_pressed = 0x7f080160;
        public static int notification_icon_background = 0x7f080161;
        public static int notification_template_icon_bg = 0x7f080163;
        public static int notification_template_icon_low_bg = 0x7f080164;
        public static int notification_tile_bg = 0x7f080165;
        public static int notify_panel_notification_icon_bg = 0x7f080166;
    }

    public static final class id {
        private id() {
        }

        public static int accessibility_action_clickable_span = 0x7f0b0014;
        public static int accessibility_custom_action_0 = 0x7f0b0015;
        public static int accessibility_custom_action_1 = 0x7f0b0016;
        public static int accessibility_custom_action_10 = 0x7f0b0017;
        public static int accessibility_custom_action_11 = 0x7f0b0018;
        public static int accessibility_custom_action_12 = 0x7f0b0019;
        public static int accessibility_custom_action_13 = 0x7f0b001a;
        public static int accessibility_custom_action_14 = 0x7f0b001b;
        public static int accessibility_custom_action_15 = 0x7f0b001c;
        public static int accessibility_custom_action_16 = 0x7f0b001d;
        public static int accessibility_custom_action_17 = 0x7f0b001e;
        public static int accessibility_custom_action_18 = 0x7f0b001f;
        public static int accessibility_custom_action_19 = 0x7f0b0020;
        public static int accessibility_custom_action_2 = 0x7f0b0021;
        public static int accessibility_custom_action_20 = 0x7f0b0022;
        public static int accessibility_custom_action_21 = 0x7f0b0023;
        public static int accessibility_custom_action_22 = 0x7f0b0024;
        public static int accessibility_custom_action_23 = 0x7f0b0025;
        public static int accessibility_custom_action_24 = 0x7f0b0026;
        public static int accessibility_custom_action_25 = 0x7f0b0027;
        public static int accessibility_custom_action_26 = 0x7f0b0028;
        public static int accessibility_custom_action_27 = 0x7f0b0029;
        public static int accessibility_custom_action_28 = 0x7f0b002a;
        public static int accessibility_custom_action_29 = 0x7f0b002b;
        public static int accessibility_custom_action_3 = 0x7f0b002c;
        public static int accessibility_custom_action_30 = 0x7f0b002d;
        public static int accessibility_custom_action_31 = 0x7f0b002e;
        public static int accessibility_custom_action_4 = 0x7f0b002f;
        public static int accessibility_custom_action_5 = 0x7f0b0030;
        public static int accessibility_custom_action_6 = 0x7f0b0031;
        public static int accessibility_custom_action_7 = 0x7f0b0032;
        public static int accessibility_custom_action_8 = 0x7f0b0033;
        public static int accessibility_custom_action_9 = 0x7f0b0034;
        public static int action_container = 0x7f0b0041;
        public static int action_divider = 0x7f0b0043;
        public static int action_image = 0x7f0b0047;
        public static int action_text = 0x7f0b004d;
        public static int actions = 0x7f0b004e;
        public static int async = 0x7f0b005e;
        public static int blocking = 0x7f0b006f;
        public static int chronometer = 0x7f0b009d;
        public static int dialog_button = 0x7f0b00dc;
        public static int forever = 0x7f0b0149;
        public static int fragment_container_view_tag = 0x7f0b014a;
        public static int icon = 0x7f0b0179;
        public static int icon_group = 0x7f0b017a;
        public static int info = 0x7f0b0189;
        public static int italic = 0x7f0b0192;
        public static int line1 = 0x7f0b01bd;
        public static int line3 = 0x7f0b01be;
        public static int normal = 0x7f0b0220;
        public static int notification_background = 0x7f0b0222;
        public static int notification_main_column = 0x7f0b0223;
        public static int notification_main_column_container = 0x7f0b0224;
        public static int right_icon = 0x7f0b0260;
        public static int right_side = 0x7f0b0261;
        public static int special_effects_controller_view_tag = 0x7f0b0299;
        public static int tag_accessibility_actions = 0x7f0b02b9;
        public static int tag_accessibility_clickable_spans = 0x7f0b02ba;
        public static int tag_accessibility_heading = 0x7f0b02bb;
        public static int tag_accessibility_pane_title = 0x7f0b02bc;
        public static int tag_screen_reader_focusable = 0x7f0b02c0;
        public static int tag_transition_group = 0x7f0b02c2;
        public static int tag_unhandled_key_event_manager = 0x7f0b02c3;
        public static int tag_unhandled_key_listeners = 0x7f0b02c4;
        public static int text = 0x7f0b02c6;
        public static int text2 = 0x7f0b02c7;
        public static int time = 0x7f0b02d8;
        public static int title = 0x7f0b02d9;
        public static int view_tree_lifecycle_owner = 0x7f0b0310;
        public static int view_tree_saved_state_registry_owner = 0x7f0b0312;
        public static int view_tree_view_model_store_owner = 0x7f0b0313;
        public static int visible_removing_fragment_view_tag = 0x7f0b0315;
    }

    public static final class integer {
        private integer() {
        }

        public static int status_bar_notification_info_maxnum = 0x7f0c0068;
    }

    public static final class layout {
        private layout() {
        }

        public static int custom_dialog = 0x7f0e0028;
        public static int notification_action = 0x7f0e00b9;
        public static int notification_action_tombstone = 0x7f0e00ba;
        public static int notification_template_custom_big = 0x7f0e00c1;
        public static int notification_template_icon_group = 0x7f0e00c2;
        public static int notification_template_part_chronometer = 0x7f0e00c6;
        public static int notification_template_part_time = 0x7f0e00c7;
    }

    public static final class string {
        private string() {
        }

        public static int status_bar_notification_info_overflow = 0x7f120101;
    }

    public static final class style {
        private style() {
        }

        public static int TextAppearance_Compat_Notification = 0x7f1301e3;
        public static int TextAppearance_Compat_Notification_Info = 0x7f1301e4;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f1301e6;
        public static int TextAppearance_Compat_Notification_Time = 0x7f1301e9;
        public static int TextAppearance_Compat_Notification_Title = 0x7f1301eb;
        public static int Widget_Compat_NotificationActionContainer = 0x7f130374;
        public static int Widget_Compat_NotificationActionText = 0x7f130375;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static int FontFamily_fontProviderPackage = 0x00000004;
        public static int FontFamily_fontProviderQuery = 0x00000005;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000006;
        public static int FragmentContainerView_android_name = 0x00000000;
        public static int FragmentContainerView_android_tag = 0x00000001;
        public static int Fragment_android_id = 0x00000001;
        public static int Fragment_android_name = 0x00000000;
        public static int Fragment_android_tag = 0x00000002;
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
        public static int[] ColorStateListItem = { 16843173, 16843551, 16844359, 2130968625,
                2130969308 };
        public static int[] FontFamily = { 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144 };
        public static int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969136, 2130969145, 2130969146,
                2130969147, 2130970000 };
        public static int[] Fragment = { 16842755, 16842960, 16842961 };
        public static int[] FragmentContainerView = { 16842755, 16842961 };
        public static int[] GradientColor = { 16843165, 16843166, 16843169,
                16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051 };
        public static int[] GradientColorItem = { 16843173, 16844052 };
    }
}
