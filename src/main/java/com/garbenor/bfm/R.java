package com.garbenor.bfm;

public final class R {
	
	
	
	public static final class anim {
		public static final int anim_list = 0x7f040000;
		public static final int anim_listview = 0x7f040001;
		public static final int btn_click_alpha_anim = 0x7f040002;
		public static final int btn_click_scale_anim = 0x7f040003;
		public static final int custom_item_anim = 0x7f040004;
		public static final int date_pop_in = 0x7f040005;
		public static final int date_pop_out = 0x7f040006;
		public static final int layout_animation = 0x7f040007;
		public static final int left_to_right_in = 0x7f040008;
		public static final int left_to_right_out = 0x7f040009;
		public static final int popup_down = 0x7f04000a;
		public static final int popup_right_top_enter = 0x7f04000b;
		public static final int popup_right_top_exit = 0x7f04000c;
		public static final int popup_up = 0x7f04000d;
		public static final int right_to_left_in = 0x7f04000e;
		public static final int right_to_left_out = 0x7f04000f;
		public static final int shake_umeng_socialize_cycle_5 = 0x7f040010;
		public static final int shake_umeng_socialize_dlg_alpha = 0x7f040011;
		public static final int shake_umeng_socialize_dlg_scale = 0x7f040012;
		public static final int shake_umeng_socialize_edit_anim = 0x7f040013;
		public static final int shake_umeng_socialize_imageview_rotate = 0x7f040014;
		public static final int shake_umeng_socialize_scrshot_dlg = 0x7f040015;
		public static final int share_pop_in = 0x7f040016;
		public static final int share_pop_out = 0x7f040017;
		public static final int slide_in_from_bottom = 0x7f040018;
		public static final int slide_in_from_top = 0x7f040019;
		public static final int slide_out_to_bottom = 0x7f04001a;
		public static final int slide_out_to_top = 0x7f04001b;
		public static final int umeng_socialize_fade_in = 0x7f04001c;
		public static final int umeng_socialize_fade_out = 0x7f04001d;
		public static final int umeng_socialize_shareboard_animation_in = 0x7f04001e;
		public static final int umeng_socialize_shareboard_animation_out = 0x7f04001f;
		public static final int umeng_socialize_slide_in_from_bottom = 0x7f040020;
		public static final int umeng_socialize_slide_out_from_bottom = 0x7f040021;
	}
	public static final class animator {
		public static final int flipping_coin = 0x7f050000;
	}
	public static final class array {
		public static final int expression_coding = 0x7f0d0002;
		public static final int fileEndingAudio = 0x7f0d0004;
		public static final int fileEndingExcel = 0x7f0d000a;
		public static final int fileEndingImage = 0x7f0d0003;
		public static final int fileEndingPPT = 0x7f0d000b;
		public static final int fileEndingPackage = 0x7f0d0006;
		public static final int fileEndingPdf = 0x7f0d000c;
		public static final int fileEndingText = 0x7f0d0008;
		public static final int fileEndingVideo = 0x7f0d0005;
		public static final int fileEndingWebText = 0x7f0d0007;
		public static final int fileEndingWord = 0x7f0d0009;
		public static final int returns_cause = 0x7f0d000d;

		public static final int set_avatar = 0x7f0d0000;
		public static final int sexes = 0x7f0d0001;
	}
	public static final class attr {
		public static final int centered               = 0x7f010006;
		public static final int selectedColor          = 0x7f010007;
		public static final int strokeWidth            = 0x7f010008;
		public static final int unselectedColor        = 0x7f010009;
		public static final int fillColor              = 0x7f01000a;
		public static final int pageColor              = 0x7f01000b;
		public static final int radius                 = 0x7f01000c;
		public static final int snap                   = 0x7f01000d;
		public static final int strokeColor            = 0x7f01000e;

		public static final int vpiCirclePageIndicatorStyle = 0x7f010000;
		public static final int vpiIconPageIndicatorStyle = 0x7f010001;
		public static final int vpiLinePageIndicatorStyle = 0x7f010002;
		public static final int lineWidth              = 0x7f01000f;
		/** attr */
		public static final int gapWidth               = 0x7f010010;

		public static final int vpiTitlePageIndicatorStyle = 0x7f010003;
		public static final int vpiTabPageIndicatorStyle = 0x7f010004;
		public static final int vpiUnderlinePageIndicatorStyle = 0x7f010005;

		public static final int footerColor            = 0x7f010012;
		public static final int footerLineHeight       = 0x7f010013;
		public static final int footerIndicatorStyle   = 0x7f010014;
		public static final int footerIndicatorHeight  = 0x7f010015;
		public static final int footerIndicatorUnderlinePadding = 0x7f010016;
		public static final int footerPadding          = 0x7f010017;
		public static final int linePosition           = 0x7f010018;
		public static final int selectedBold           = 0x7f010019;
		public static final int titlePadding           = 0x7f01001a;
		public static final int topPadding             = 0x7f01001b;
		public static final int clipPadding            = 0x7f010011;
		public static final int fades                  = 0x7f01001c;
		public static final int fadeDelay              = 0x7f01001d;
		public static final int fadeLength             = 0x7f01001e;
		public static final int roundWidth            = 0x7f01001f;
		public static final int roundHeight            = 0x7f010020;

		/** attr */
		public static final int ptrRefreshableViewBackground = 0x7f010021;
		/** attr */
		public static final int ptrHeaderBackground    = 0x7f010022;
		/** attr */
		public static final int ptrHeaderTextColor     = 0x7f010023;
		/** attr */
		public static final int ptrHeaderSubTextColor  = 0x7f010024;
		/** attr */
		public static final int ptrMode                = 0x7f010025;
		/** attr */
		public static final int ptrShowIndicator       = 0x7f010026;
		/** attr */
		public static final int ptrDrawable            = 0x7f010027;
		/** attr */
		public static final int ptrDrawableStart       = 0x7f010028;
		/** attr */
		public static final int ptrDrawableEnd         = 0x7f010029;
		/** attr */
		public static final int ptrOverScroll          = 0x7f01002a;
		/** attr */
		public static final int ptrHeaderTextAppearance= 0x7f01002b;
		/** attr */
		public static final int ptrSubHeaderTextAppearance = 0x7f01002c;
		/** attr */
		public static final int ptrAnimationStyle      = 0x7f01002d;
		/** attr */
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01002e;
		/** attr */
		public static final int ptrListViewExtrasEnabled= 0x7f01002f;
		/** attr */
		public static final int ptrRotateDrawableWhilePulling= 0x7f010030;
		/** attr */
		public static final int ptrAdapterViewBackground= 0x7f010031;
		/** attr */
		public static final int ptrDrawableTop         = 0x7f010032;
		/** attr */
		public static final int ptrDrawableBottom      = 0x7f010033;

		public static final int numberPickerStyle      = 0x7f010034;

		public static final int solidColor             = 0x7f010035;
		public static final int selectionDivider       = 0x7f010036;
		public static final int selectionDividerHeight = 0x7f010037;
		public static final int selectionDividersDistance = 0x7f010038;
		public static final int internalMinHeight      = 0x7f010039;
		public static final int internalMaxHeight      = 0x7f01003a;
		public static final int internalMinWidth       = 0x7f01003b;
		public static final int internalMaxWidth       = 0x7f01003c;
		public static final int virtualButtonPressedDrawable = 0x7f01003e;
		public static final int internalLayout         = 0x7f01003d;
		public static final int dp_internalLayout      = 0x7f010055;
		public static final int timePickerStyle        = 0x7f010056;

		/** attr */
		public static final int hlv_absHListViewStyle  = 0x7f010058;
		/** attr */
		public static final int hlv_listViewStyle      = 0x7f010057;
		/** attr */
		public static final int hlv_dividerWidth       = 0x7f01005a;
		/** attr */
		public static final int hlv_measureWithChild   = 0x7f01005f;
		/** attr */
		public static final int hlv_overScrollFooter   = 0x7f01005e;
		/** attr */
		public static final int hlv_overScrollHeader   = 0x7f01005d;
		/** attr */
		public static final int hlv_footerDividersEnabled= 0x7f01005c;
		/** attr */
		public static final int hlv_headerDividersEnabled= 0x7f01005b;
		/** attr */
		public static final int hlv_listPreferredItemWidth= 0x7f010059;
		/** attr */
		public static final int hlv_transcriptMode     = 0x7f010061;
		/** attr */
		public static final int hlv_stackFromRight     = 0x7f010060;

		/** attr */
		public static final int mode                   = 0x7f010062;
		/** attr */
		public static final int viewAbove              = 0x7f010063;
		/** attr */
		public static final int viewBehind             = 0x7f010064;
		/** attr */
		public static final int behindOffset           = 0x7f010065;
		/** attr */
		public static final int behindWidth            = 0x7f010066;
		/** attr */
		public static final int behindScrollScale      = 0x7f010067;
		/** attr */
		public static final int touchModeAbove         = 0x7f010068;
		/** attr */
		public static final int touchModeBehind        = 0x7f010069;
		/** attr */
		public static final int shadowDrawable         = 0x7f01006a;
		/** attr */
		public static final int shadowWidth            = 0x7f01006b;
		/** attr */
		public static final int fadeEnabled            = 0x7f01006c;
		/** attr */
		public static final int fadeDegree             = 0x7f01006d;
		/** attr */
		public static final int selectorEnabled        = 0x7f01006e;
		/** attr */
		public static final int selectorDrawable       = 0x7f01006f;
		/** attr */
		public static final int actionSheetStyle       = 0x7f010072;
		/** attr */
		public static final int actionSheetBackground  = 0x7f010073;
		/** attr */
		public static final int title                  = 0x7f010070;
		/** attr */
		public static final int column                 = 0x7f010071;
		/** attr */
		public static final int cancelButtonBackground = 0x7f010074;
		/** attr */
		public static final int otherButtonTopBackground = 0x7f010076;
		/** attr */
		public static final int otherButtonMiddleBackground = 0x7f010077;
		/** attr */
		public static final int otherButtonBottomBackground = 0x7f010078;
		/** attr */
		public static final int otherButtonSingleBackground = 0x7f010079;
		/** attr */
		public static final int titleButtonTextColor   = 0x7f01007c;
		/** attr */
		public static final int cancelButtonTextColor  = 0x7f01007a;
		/** attr */
		public static final int otherButtonTextColor   = 0x7f01007b;
		/** attr */
		public static final int actionSheetPadding     = 0x7f01007d;
		/** attr */
		public static final int otherButtonSpacing     = 0x7f01007e;
		/** attr */
		public static final int cancelButtonMarginTop  = 0x7f01007f;
		/** attr */
		public static final int actionSheetTextSize    = 0x7f010080;
		/** attr */
		public static final int titleButtonTextSize    = 0x7f010081;
		/** attr */
		public static final int titleButtonTopBackground= 0x7f010075;
		/** attr */
		public static final int maxCollapsedLines      = 0x7f010082;
		/** attr */
		public static final int animDuration           = 0x7f010083;
		/** attr */
		public static final int animAlphaStart         = 0x7f010084;
		/** attr */
		public static final int expandText             = 0x7f010085;
		/** attr */
		public static final int collapseText           = 0x7f010086;
		/** attr */
		public static final int Mode                   = 0x7f010087;
		/** attr */
		public static final int ScrollingWhileWaveingEnabled= 0x7f010088;
		/** attr */
		public static final int OverScrollEnabled      = 0x7f010089;
		/** attr */
		public static final int WaveDuration           = 0x7f01008a;
		/** attr */
		public static final int WaveOrientation        = 0x7f01008b;
		/** attr */
		public static final int Friction               = 0x7f01008c;

		public static final int calendarViewStyle      = 0x7f01003f;
		public static final int cv_firstDayOfWeek      = 0x7f010040;
		public static final int cv_showWeekNumber      = 0x7f010041;
		public static final int cv_minDate             = 0x7f010042;
		public static final int cv_maxDate             = 0x7f010043;
		public static final int cv_shownWeekCount      = 0x7f010044;
		public static final int cv_selectedWeekBackgroundColor = 0x7f010045;
		public static final int cv_focusedMonthDateColor = 0x7f010046;
		public static final int cv_unfocusedMonthDateColor = 0x7f010047;
		public static final int cv_weekNumberColor     = 0x7f010048;
		public static final int cv_weekSeparatorLineColor = 0x7f010049;
		public static final int cv_selectedDateVerticalBar = 0x7f01004a;
		public static final int cv_weekDayTextAppearance = 0x7f01004b;
		public static final int cv_dateTextAppearance  = 0x7f01004c;
		public static final int cv_dividerHorizontal   = 0x7f01004d;
		public static final int datePickerStyle        = 0x7f01004e;

		public static final int src_front              = 0x7f01008e;
		public static final int src_background         = 0x7f01008f;
		public static final int src_heart              = 0x7f010090;
		public static final int percent                = 0x7f01008d;

		public static final int dp_spinnersShown       = 0x7f010051;
		public static final int dp_calendarViewShown   = 0x7f010052;
		@Deprecated
		public static final int dp_startYear           = 0x7f01004f;
		@Deprecated
		public static final int dp_endYear             = 0x7f010050;
		public static final int dp_minDate             = 0x7f010053;
		public static final int dp_maxDate             = 0x7f010054;

		public static final int border_width           = 0x7f010091;
		public static final int border_color           = 0x7f010092;
		public static final int border_overlay         = 0x7f010093;

		public static final int show_mode              = 0x7f010099;

		public static final int contentView            = 0x7f010095;
		public static final int headerView             = 0x7f010094;
		public static final int zoomView               = 0x7f010096;
		public static final int isHeaderParallax       = 0x7f010097;
		public static final int drag_edge              = 0x7f010098;

		public static final int borderWidth            = 0x7f01009a;

		public static final int offBorderColor         = 0x7f01009b;
		public static final int offColor               = 0x7f01009c;
		public static final int onColor                = 0x7f01009d;
		public static final int spotColor              = 0x7f01009e;

		public static final int animate                = 0x7f01009f;
	}
	public static final class bool {
		public static final int default_circle_indicator_centered = 0x7f090000;
		public static final int default_circle_indicator_snap = 0x7f090001;
		public static final int default_line_indicator_centered = 0x7f090002;
		public static final int default_title_indicator_selected_bold = 0x7f090003;
		public static final int default_underline_indicator_fades = 0x7f090004;
	}
	public static final class color {
		public static final int default_circle_indicator_fill_color = 0x7f080008;
		public static final int default_circle_indicator_page_color = 0x7f080009;
		public static final int default_circle_indicator_stroke_color = 0x7f08000a;
		public static final int default_line_indicator_selected_color = 0x7f08000b;
		public static final int default_line_indicator_unselected_color = 0x7f08000c;
		public static final int default_title_indicator_footer_color = 0x7f08000d;
		public static final int default_title_indicator_selected_color = 0x7f08000e;
		public static final int default_title_indicator_text_color = 0x7f08000f;
		public static final int default_underline_indicator_selected_color = 0x7f080010;

		public static final int gray = 0x7f080011;
		public static final int normal_black = 0x7f080012;
		public static final int bg_color = 0x7f080013;
		public static final int transparent = 0x7f080014;
		public static final int body_text_1 = 0x7f080015;
		public static final int body_text_2 = 0x7f080016;
		public static final int body_text_disabled = 0x7f080017;
		public static final int body_text_1_inverse = 0x7f080018;
		public static final int body_text_2_inverse = 0x7f080019;
		public static final int accent_1 = 0x7f08001a;
		public static final int hyperlink = 0x7f08001b;
		public static final int background_1 = 0x7f08001c;
		public static final int whats_on_separator = 0x7f08001d;
		public static final int all_track_color = 0x7f08001e;
		public static final int block_column_1 = 0x7f08001f;
		public static final int block_column_2 = 0x7f080020;
		public static final int block_column_3 = 0x7f080021;
		public static final int actionbar_separator = 0x7f080022;
		public static final int actionbar_background_start = 0x7f080023;
		public static final int actionbar_background_end = 0x7f080024;
		public static final int actionbar_title = 0x7f080025;
		public static final int actionbar_background_item_pressed_start = 0x7f080026;
		public static final int actionbar_background_item_pressed_end = 0x7f080027;
		public static final int umeng_socialize_comments_bg = 0x7f080028;
		public static final int umeng_socialize_color_group = 0x7f080029;
		public static final int umeng_socialize_list_item_textcolor = 0x7f08002a;
		public static final int umeng_socialize_list_item_bgcolor = 0x7f08002b;
		public static final int umeng_socialize_divider = 0x7f08002c;
		public static final int umeng_socialize_text_time = 0x7f08002d;
		public static final int umeng_socialize_text_title = 0x7f08002e;
		public static final int umeng_socialize_text_friends_list = 0x7f08002f;
		public static final int umeng_socialize_text_share_content = 0x7f080030;
		public static final int umeng_socialize_ucenter_bg = 0x7f080031;
		public static final int umeng_socialize_text_ucenter = 0x7f080032;
		public static final int umeng_socialize_edit_bg = 0x7f080033;
		public static final int umeng_socialize_grid_divider_line = 0x7f080034;
		public static final int black = 0x7f080035;
		public static final int black_dim = 0x7f080036;
		public static final int blue = 0x7f080037;
		public static final int blue_ios = 0x7f080038;
		public static final int white = 0x7f080039;
		public static final int white_dim = 0x7f08003a;
		public static final int white_pressed = 0x7f08003b;
		public static final int yellow = 0x7f08003c;
		public static final int pink = 0x7f08003d;
		public static final int green = 0x7f08003e;
		public static final int transparent_white = 0x7f08003f;
		public static final int transparent_black = 0x7f080040;
		public static final int pay_color_pressed = 0x7f080041;
		public static final int pay_color = 0x7f080042;
		public static final int pay_color_line = 0x7f080043;
		public static final int wheel_line_color = 0x7f080044;
		public static final int set_top_bg_color = 0x7f080045;
		public static final int chat_bg_color = 0x7f080046;
		public static final int chat_notice_bg_color = 0x7f080047;
		public static final int gen_line_color = 0x7f080048;
		public static final int gen_line_title_color = 0x7f080049;
		public static final int tab_item_color_selected = 0x7f08004a;
		public static final int tab_item_color = 0x7f08004b;
		public static final int search_title_color = 0x7f08004c;
		public static final int city_bar_color = 0x7f08004d;
		public static final int city_item_color = 0x7f08004e;
		public static final int cooperation_color = 0x7f08004f;
		public static final int guide_bg_color = 0x7f080050;
		public static final int login_bg_color = 0x7f080051;
		public static final int login_text_color = 0x7f080052;
		public static final int login_sex_color = 0x7f080053;
		public static final int scan_color_mask = 0x7f080054;
		public static final int scan_color_result = 0x7f080055;
		public static final int scan_color_result_points = 0x7f080056;
		public static final int bg_color_gray = 0x7f080057;
		public static final int text_black_1 = 0x7f080058;
		public static final int text_black_2 = 0x7f080059;
		public static final int divider_color = 0x7f08005a;
		public static final int lottery_text_red = 0x7f08005b;
		public static final int stranger_chat_tips_color = 0x7f08005c;
		public static final int wish_type_dialog_bg = 0x7f08005d;
		public static final int dark_gray = 0x7f08005e;
		public static final int light_gray = 0x7f08005f;
		public static final int light_blue = 0x7f080060;
		public static final int loading_bg = 0x7f080061;
		public static final int fc_item = 0x7f080062;
		public static final int fc_item_pressed = 0x7f080063;
		public static final int redpackets_red = 0x7f080064;
		public static final int text_btn_red = 0x7f080065;
		
		public static final int selector_call_indicator = 0x7f080066;
		public static final int selector_item_tr_bg = 0x7f080067;
		public static final int selector_rank_indicator = 0x7f080068;
		public static final int selector_tab_text = 0x7f080069;
		public static final int selector_tab_top_text = 0x7f08006a;

		public static final int vpi__background_holo_dark = 0x7f080000;
		public static final int vpi__background_holo_light = 0x7f080001;
		public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f080004;
		public static final int vpi__bright_foreground_disabled_holo_light = 0x7f080005;
		public static final int vpi__bright_foreground_holo_dark = 0x7f080002;
		public static final int vpi__bright_foreground_holo_light = 0x7f080003;
		public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f080006;
		public static final int vpi__bright_foreground_inverse_holo_light = 0x7f080007;
		public static final int vpi__dark_theme = 0x7f08006b;
		public static final int vpi__light_theme = 0x7f08006c;
	}
	public static final class dimen {
		public static final int default_circle_indicator_radius = 0x7f0b0000;
		public static final int default_circle_indicator_stroke_width = 0x7f0b0001;
		public static final int default_line_indicator_line_width = 0x7f0b0002;
		public static final int default_line_indicator_gap_width = 0x7f0b0003;
		public static final int default_line_indicator_stroke_width = 0x7f0b0004;
		public static final int default_title_indicator_clip_padding = 0x7f0b0005;
		public static final int default_title_indicator_footer_line_height = 0x7f0b0006;
		public static final int default_title_indicator_footer_indicator_height = 0x7f0b0007;
		public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f0b0008;
		public static final int default_title_indicator_footer_padding = 0x7f0b0009;
		public static final int default_title_indicator_text_size = 0x7f0b000a;
		public static final int default_title_indicator_title_padding = 0x7f0b000b;
		public static final int default_title_indicator_top_padding = 0x7f0b000c;

		public static final int normal_text_size = 0x7f0b000d;
		public static final int title_height = 0x7f0b000e;
		public static final int title_text_min_margin = 0x7f0b000f;
		public static final int chat_item_height = 0x7f0b0010;
		public static final int chat_avatar_size = 0x7f0b0011;
		public static final int chat_nickname_marginleft = 0x7f0b0012;
		public static final int chat_contentview_marginleft = 0x7f0b0013;
		public static final int chat_contentview_margintop = 0x7f0b0014;
		public static final int chat_nickname_textsize = 0x7f0b0015;
		public static final int chat_message_divider = 0x7f0b0016;
		
		public static final int indicator_right_padding = 0x7f0b0017;
		public static final int indicator_corner_radius = 0x7f0b0018;
		public static final int indicator_internal_padding = 0x7f0b0019;
		public static final int header_footer_top_bottom_padding = 0x7f0b001b;
		public static final int header_footer_left_right_padding = 0x7f0b001a;

		public static final int body_padding_medium = 0x7f0b001c;
		public static final int body_padding_large = 0x7f0b001d;
		
		public static final int text_size_small = 0x7f0b001e;
		public static final int text_size_medium = 0x7f0b001f;
		public static final int text_size_large = 0x7f0b0020;
		public static final int text_size_xlarge = 0x7f0b0021;
		public static final int speaker_image_size = 0x7f0b0022;
		public static final int speaker_image_padding = 0x7f0b0023;
		public static final int vendor_image_size = 0x7f0b0024;
		public static final int actionbar_height = 0x7f0b0025;
		public static final int actionbar_item_height = 0x7f0b0026;
		public static final int actionbar_item_width = 0x7f0b0027;
		public static final int alphabet_size = 0x7f0b0028;
		public static final int umeng_socialize_pad_window_height = 0x7f0b0029;
		public static final int umeng_socialize_pad_window_width = 0x7f0b002a;

		public static final int xprogress_item_width = 0x7f0b002c;
		public static final int xprogress_item_margin = 0x7f0b002d;
		public static final int info_item_name_margin_left = 0x7f0b002b;
		public static final int fc_time_line_width = 0x7f0b002e;
		public static final int fc_cover_height = 0x7f0b002f;
	}
	public static final class drawable {
		public static final int a1 = 0x7f020000;
		public static final int a2 = 0x7f020001;
		public static final int a3 = 0x7f020002;
		public static final int a4 = 0x7f020003;
		public static final int ab_head_newfriend = 0x7f020004;
		public static final int actionbar_back_indicator = 0x7f020005;
		public static final int actionbar_background = 0x7f020006;
		public static final int actionbar_btn = 0x7f020007;
		public static final int actionbar_btn_normal = 0x7f020008;
		public static final int actionbar_btn_pressed = 0x7f020009;
		public static final int actionbar_compat_background = 0x7f02000a;
		public static final int actionbar_compat_button = 0x7f02000b;
		public static final int actionbar_compat_logo = 0x7f02000c;
		public static final int actionbar_compat_separator = 0x7f02000d;
		public static final int actionsheet_bottom_normal = 0x7f02000e;
		public static final int actionsheet_bottom_pressed = 0x7f02000f;
		public static final int actionsheet_middle_normal = 0x7f020010;
		public static final int actionsheet_middle_pressed = 0x7f020011;
		public static final int actionsheet_single_normal = 0x7f020012;
		public static final int actionsheet_single_pressed = 0x7f020013;
		public static final int actionsheet_top_normal = 0x7f020014;
		public static final int actionsheet_top_pressed = 0x7f020015;
		public static final int add = 0x7f020016;
		public static final int add_msg_input = 0x7f020017;
		public static final int addressbook_add_input = 0x7f020018;
		public static final int animlist_play_voice = 0x7f020019;
		public static final int animlist_prompt_connection = 0x7f02001a;
		public static final int arrow = 0x7f02001b;
		public static final int avatar_user = 0x7f02001c;
		public static final int avatar_user_white = 0x7f02001d;
		public static final int background_divider_region = 0x7f02001e;
		public static final int background_prompt_connection = 0x7f02001f;
		public static final int background_unreadmessagecount = 0x7f020020;
		public static final int banner_dot = 0x7f020021;
		public static final int banner_dot_current = 0x7f020022;
		public static final int box_add = 0x7f020023;
		public static final int box_apply = 0x7f020024;
	}
}
