package com.mironor.ideliver;

public final class R {

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099648;

        public static final int indicator_right_padding = 2131099649;

        public static final int indicator_corner_radius = 2131099650;

        public static final int indicator_internal_padding = 2131099651;

        public static final int header_footer_left_right_padding = 2131099652;

        public static final int header_footer_top_bottom_padding = 2131099653;

        public static final int dp98 = 2131100264;
        public static final int dp98n = 2131100068;
        public static final int dp99 = 2131100265;
        public static final int dp99n = 2131100067;
        public static final int dp9n = 2131100157;
        public static final int dp97n = 2131100069;

        public static final int dp977 = 2131101143;
        public static final int dp978 = 2131101144;
        public static final int dp979 = 2131101145;

        public static final int dp980 = 2131101146;
        public static final int dp981 = 2131101147;
        public static final int dp982 = 2131101148;
        public static final int dp983 = 2131101149;
        public static final int dp984 = 2131101150;
        public static final int dp985 = 2131101151;
        public static final int dp986 = 2131101152;
        public static final int dp987 = 2131101153;
        public static final int dp988 = 2131101154;
        public static final int dp989 = 2131101155;

        public static final int dp990 = 2131101156;
        public static final int dp991 = 2131101157;
        public static final int dp992 = 2131101158;
        public static final int dp993 = 2131101159;
        public static final int dp994 = 2131101160;
        public static final int dp995 = 2131101161;
        public static final int dp996 = 2131101162;
        public static final int dp997 = 2131101163;
        public static final int dp998 = 2131101164;
        public static final int dp999 = 2131101165;


        /**sp*/
        public static final int sp1 = 2131102167;
        public static final int sp2 = 2131102168;
        public static final int sp3 = 2131102169;
        public static final int sp4 = 2131102170;
        public static final int sp5 = 2131102171;
        public static final int sp6 = 2131102172;
        public static final int sp7 = 2131102173;
        public static final int sp8 = 2131102174;
        public static final int sp9 = 2131102175;
        public static final int sp10 = 2131102176;
        public static final int sp11 = 2131102177;
        public static final int sp12 = 2131102178;
        public static final int sp13 = 2131102179;
        public static final int sp14 = 2131102180;
        public static final int sp15 = 2131102181;
        public static final int sp16 = 2131102182;
        public static final int sp17 = 2131102183;
        public static final int sp18 = 2131102184;
        public static final int sp19 = 2131102185;
        public static final int sp20 = 2131102186;
        public static final int sp21 = 2131102187;
        public static final int sp22 = 2131102188;
        public static final int sp23 = 2131102189;
        public static final int sp24 = 2131102190;
        public static final int sp25 = 2131102191;
        public static final int sp26 = 2131102192;
        public static final int sp27 = 2131102193;
        public static final int sp28 = 2131102194;
        public static final int sp29 = 2131102195;
        public static final int sp30 = 2131102196;

        public static final int sp31 = 2131102197;
        public static final int sp32 = 2131102198;
        public static final int sp33 = 2131102199;
        public static final int sp34 = 2131102200;
        public static final int sp35 = 2131102201;
        public static final int sp36 = 2131102202;
        public static final int sp37 = 2131102203;
        public static final int sp38 = 2131102204;
        public static final int sp39 = 2131102205;
        public static final int sp40 = 2131102206;

        public static final int sp41 = 2131102207;
        public static final int sp42 = 2131102208;
        public static final int sp43 = 2131102209;
        public static final int sp44 = 2131102210;
        public static final int sp45 = 2131102211;
        public static final int sp46 = 2131102212;
        public static final int sp47 = 2131102213;
        public static final int sp48 = 2131102214;
        public static final int sp49 = 2131102215;
        public static final int sp50 = 2131102216;

        public static final int sp51 = 2131102217;
        public static final int sp52 = 2131102218;
        public static final int sp53 = 2131102219;
        public static final int sp54 = 2131102220;
        public static final int sp55 = 2131102221;
        public static final int sp56 = 2131102222;
        public static final int sp57 = 2131102223;
        public static final int sp58 = 2131102224;
        public static final int sp59 = 2131102225;
        public static final int sp60 = 2131102226;

        public static final int sp61 = 2131102227;
        public static final int sp62 = 2131102228;
        public static final int sp63 = 2131102229;
        public static final int sp64 = 2131102230;
        public static final int sp65 = 2131102231;
        public static final int sp66 = 2131102232;
        public static final int sp67 = 2131102233;
        public static final int sp68 = 2131102234;
        public static final int sp69 = 2131102235;
        public static final int sp70 = 2131102236;

        public static final int sp71 = 2131102237;
        public static final int sp72 = 2131102238;
        public static final int sp73 = 2131102239;
        public static final int sp74 = 2131102240;
        public static final int sp75 = 2131102241;
        public static final int sp76 = 2131102242;
        public static final int sp77 = 2131102243;
        public static final int sp78 = 2131102244;
        public static final int sp79 = 2131102245;
        public static final int sp80 = 2131102246;

        public static final int sp81 = 2131102247;
        public static final int sp82 = 2131102248;
        public static final int sp83 = 2131102249;
        public static final int sp84 = 2131102250;
        public static final int sp85 = 2131102251;
        public static final int sp86 = 2131102252;
        public static final int sp87 = 2131102253;
        public static final int sp88 = 2131102254;
        public static final int sp89 = 2131102255;
        public static final int sp90 = 2131102256;

        public static final int sp91 = 2131102257;
        public static final int sp92 = 2131102258;
        public static final int sp93 = 2131102259;
        public static final int sp94 = 2131102260;
        public static final int sp95 = 2131102261;
        public static final int sp96 = 2131102262;
        public static final int sp97 = 2131102263;
        public static final int sp98 = 2131102264;
        public static final int sp99 = 2131102265;
        public static final int sp100 = 2131102266;

        public static final int sp101 = 2131102267;
        public static final int sp102 = 2131102268;
        public static final int sp103 = 2131102269;
        public static final int sp104 = 2131102270;
        public static final int sp105 = 2131102271;
        public static final int sp106 = 2131102272;
        public static final int sp107 = 2131102273;
        public static final int sp108 = 2131102274;
        public static final int sp109 = 2131102275;
        public static final int sp110 = 2131102276;

        public static final int sp111 = 2131102277;
        public static final int sp112 = 2131102278;
        public static final int sp113 = 2131102279;
        public static final int sp114 = 2131102280;
        public static final int sp115 = 2131102281;
        public static final int sp116 = 2131102282;
        public static final int sp117 = 2131102283;
        public static final int sp118 = 2131102284;
        public static final int sp119 = 2131102285;
        public static final int sp120 = 2131102286;

        public static final int sp121 = 2131102287;
        public static final int sp122 = 2131102288;
        public static final int sp123 = 2131102289;
        public static final int sp124 = 2131102290;
        public static final int sp125 = 2131102291;
        public static final int sp126 = 2131102292;
        public static final int sp127 = 2131102293;
        public static final int sp128 = 2131102294;
        public static final int sp129 = 2131102295;
        public static final int sp130 = 2131102296;

        public static final int sp131 = 2131102297;
        public static final int sp132 = 2131102298;
        public static final int sp133 = 2131102299;
        public static final int sp134 = 2131102300;
        public static final int sp135 = 2131102301;
        public static final int sp136 = 2131102302;
        public static final int sp137 = 2131102303;
        public static final int sp138 = 2131102304;
        public static final int sp139 = 2131102305;
        public static final int sp140 = 2131102306;

        public static final int sp141 = 2131102307;
        public static final int sp142 = 2131102308;
        public static final int sp143 = 2131102309;
        public static final int sp144 = 2131102310;
        public static final int sp145 = 2131102311;
        public static final int sp146 = 2131102312;
        public static final int sp147 = 2131102313;
        public static final int sp148 = 2131102314;
        public static final int sp149 = 2131102315;
        public static final int sp150 = 2131102316;

        public static final int sp151 = 2131102317;
        public static final int sp152 = 2131102318;
        public static final int sp153 = 2131102319;
        public static final int sp154 = 2131102320;
        public static final int sp155 = 2131102321;
        public static final int sp156 = 2131102322;
        public static final int sp157 = 2131102323;
        public static final int sp158 = 2131102324;
        public static final int sp159 = 2131102325;
        public static final int sp160 = 2131102326;

        public static final int sp161 = 2131102327;
        public static final int sp162 = 2131102328;
        public static final int sp163 = 2131102329;
        public static final int sp164 = 2131102330;
        public static final int sp165 = 2131102331;
        public static final int sp166 = 2131102332;
        public static final int sp167 = 2131102333;
        public static final int sp168 = 2131102334;
        public static final int sp169 = 2131102335;
        public static final int sp170 = 2131102336;

        public static final int sp171 = 2131102337;
        public static final int sp172 = 2131102338;
        public static final int sp173 = 2131102339;
        public static final int sp174 = 2131102340;
        public static final int sp175 = 2131102341;
        public static final int sp176 = 2131102342;
        public static final int sp177 = 2131102343;
        public static final int sp178 = 2131102344;
        public static final int sp179 = 2131102345;
        public static final int sp180 = 2131102346;

        public static final int sp181 = 2131102347;
        public static final int sp182 = 2131102348;
        public static final int sp183 = 2131102349;
        public static final int sp184 = 2131102350;
        public static final int sp185 = 2131102351;
        public static final int sp186 = 2131102352;
        public static final int sp187 = 2131102353;
        public static final int sp188 = 2131102354;
        public static final int sp189 = 2131102355;
        public static final int sp190 = 2131102356;

        public static final int sp191 = 2131102357;
        public static final int sp192 = 2131102358;
        public static final int sp193 = 2131102359;
        public static final int sp194 = 2131102360;
        public static final int sp195 = 2131102361;
        public static final int sp196 = 2131102362;
        public static final int sp197 = 2131102363;
        public static final int sp198 = 2131102364;
        public static final int sp199 = 2131102365;
        public static final int sp200 = 2131102366;

        public static final int sp201 = 2131102367;
        public static final int sp202 = 2131102368;
        public static final int sp203 = 2131102369;
        public static final int sp204 = 2131102370;
        public static final int sp205 = 2131102371;
        public static final int sp206 = 2131102372;
        public static final int sp207 = 2131102373;
        public static final int sp208 = 2131102374;
        public static final int sp209 = 2131102375;
        public static final int sp210 = 2131102376;

        public static final int sp211 = 2131102377;
        public static final int sp212 = 2131102378;
        public static final int sp213 = 2131102379;
        public static final int sp214 = 2131102380;
        public static final int sp215 = 2131102381;
        public static final int sp216 = 2131102382;
        public static final int sp217 = 2131102383;
        public static final int sp218 = 2131102384;
        public static final int sp219 = 2131102385;
        public static final int sp220 = 2131102386;

        public static final int sp221 = 2131102387;
        public static final int sp222 = 2131102388;
        public static final int sp223 = 2131102389;
        public static final int sp224 = 2131102390;
        public static final int sp225 = 2131102391;
        public static final int sp226 = 2131102392;
        public static final int sp227 = 2131102393;
        public static final int sp228 = 2131102394;
        public static final int sp229 = 2131102395;
        public static final int sp230 = 2131102396;

        public static final int sp231 = 2131102397;
        public static final int sp232 = 2131102398;
        public static final int sp233 = 2131102399;
        public static final int sp234 = 2131102400;
        public static final int sp235 = 2131102401;
        public static final int sp236 = 2131102402;
        public static final int sp237 = 2131102403;
        public static final int sp238 = 2131102404;
        public static final int sp239 = 2131102405;
        public static final int sp240 = 2131102406;

        public static final int sp241 = 2131102407;
        public static final int sp242 = 2131102408;
        public static final int sp243 = 2131102409;
        public static final int sp244 = 2131102410;
        public static final int sp245 = 2131102411;
        public static final int sp246 = 2131102412;
        public static final int sp247 = 2131102413;
        public static final int sp248 = 2131102414;
        public static final int sp249 = 2131102415;
        public static final int sp250 = 2131102416;

        public static final int sp251 = 2131102417;
        public static final int sp252 = 2131102418;
        public static final int sp253 = 2131102419;
        public static final int sp254 = 2131102420;
        public static final int sp255 = 2131102421;
        public static final int sp256 = 2131102422;

        public static final int umeng_socialize_pad_window_width = 2131102425;
        public static final int umeng_socialize_pad_window_height = 2131102424;

    }

    public static final class drawable {
        public static final int addr_search_clear_bg = 2130837504;

        public static final int backlogin_bg = 2130837505;

        public static final int bottom_corner = 2130837506;
        public static final int bottom_corner_20 = 2130837507;

        public static final int checkbox_bg = 2130837508;
        public static final int circular_image = 2130837509;
        public static final int collections_bg = 2130837510;
        public static final int collections_isselect_bg = 2130837511;
        public static final int comment_pressed_bg = 2130837512;
        public static final int comments_normal_bg = 2130837513;
        public static final int comments_pressed_bg = 2130837514;
        public static final int confirmorder_coupons_bg = 2130837515;

        public static final int corner = 2130837516;
        public static final int corner_5 = 2130837517;

        public static final int default_ptr_flip = 2130837518;
        public static final int default_ptr_rotate = 2130837519;

        public static final int editstyle = 2130837520;
        public static final int error = 2130837521;
        public static final int exit_dialog_bg = 2130837522;
        public static final int exit_dialog_check_left_btn = 2130837523;
        public static final int exit_dialog_check_right_btn = 2130837524;
        public static final int exit_dialog_left_btn = 2130837525;
        public static final int exit_dialog_left_btn_select = 2130837526;
        public static final int exit_dialog_right_btn = 2130837527;
        public static final int exit_dialog_right_btn_select = 2130837528;
        public static final int feedback_button_bg = 2130837529;

        public static final int goods_bg = 2130837530;
        public static final int goods_bg2 = 2130837531;

        public static final int goods_prop_bg = 2130837532;
        public static final int goods_prop_bg2 = 2130837533;
        public static final int goods_prop_bg3 = 2130837534;
        public static final int goods_prop_line = 2130837535;
        public static final int guide_start_bg = 2130837536;
        public static final int ic_launcher = 2130837537;
        public static final int indicator_arrow = 2130837538;
        public static final int indicator_bg_bottom = 2130837539;
        public static final int indicator_bg_top = 2130837540;
        public static final int introduct_finish_selector = 2130837541;
        public static final int load_failure_bg = 2130837542;
        public static final int login_bg = 2130837543;
        public static final int login_bgdown = 2130837544;
        public static final int login_phonebtn = 2130837545;
        public static final int login_radiobtn = 2130837546;
        public static final int my_onclickbtn = 2130837547;
        public static final int my_setupbtn = 2130837548;
        public static final int myorder_waittime_bg = 2130837549;
        public static final int orderdetail_assment_bg = 2130837550;
        public static final int orderdetail_cancel_bg = 2130837551;
        public static final int orderdetail_cancel_select_bg = 2130837552;
        public static final int orderdetail_confirmed_bg = 2130837553;
        public static final int orderdetail_noselect_bg = 2130837554;
        public static final int orderdetail_reminder_bg = 2130837555;
        public static final int orderdetail_select_bg = 2130837556;

        public static final int pay_confirm_bg = 2130837557;
        public static final int qr_code = 2130837558;

        public static final int remark_edittext_bg = 2130837559;
        public static final int remark_textview_bg = 2130837560;
        public static final int ring_red = 2130837561;
        public static final int rotate_draw = 2130837562;

        public static final int search_addr_bg = 2130837563;
        public static final int selector_btn_blue_cir = 2130837564;
        public static final int selector_text_white_blue = 2130837565;
        public static final int shop_pop_click_bg = 2130837566;
        public static final int shopdetail_keytag_bg = 2130837567;
        public static final int shopinfo_bg = 2130837568;
        public static final int shopstatus_business = 2130837569;
        public static final int shopstatus_busy = 2130837570;
        public static final int shopstatus_out = 2130837571;
        public static final int shopstatus_rest = 2130837572;
        public static final int sort_pop_item_bg_selector = 2130837573;
        public static final int top_corner = 2130837574;
        public static final int umeng_socialize_action_back = 2130837575;
        public static final int umeng_socialize_action_back_normal = 2130837576;
        public static final int umeng_socialize_action_back_selected = 2130837577;
        public static final int umeng_socialize_at_button = 2130837578;
        public static final int umeng_socialize_at_normal = 2130837579;
        public static final int umeng_socialize_at_selected = 2130837580;
        public static final int umeng_socialize_bind_bg = 2130837581;
        public static final int umeng_socialize_button_blue = 2130837582;
        public static final int umeng_socialize_button_grey = 2130837583;
        public static final int umeng_socialize_button_grey_blue = 2130837584;
        public static final int umeng_socialize_button_login = 2130837585;
        public static final int umeng_socialize_button_login_normal = 2130837586;
        public static final int umeng_socialize_button_login_pressed = 2130837587;
        public static final int umeng_socialize_button_red = 2130837588;
        public static final int umeng_socialize_button_red_blue = 2130837589;
        public static final int umeng_socialize_button_white = 2130837590;
        public static final int umeng_socialize_button_white_blue = 2130837591;
        public static final int umeng_socialize_default_avatar = 2130837592;
        public static final int umeng_socialize_douban_off = 2130837593;
        public static final int umeng_socialize_douban_on = 2130837594;
        public static final int umeng_socialize_facebook = 2130837595;
        public static final int umeng_socialize_fetch_image = 2130837596;
        public static final int umeng_socialize_follow_check = 2130837597;
        public static final int umeng_socialize_follow_off = 2130837598;
        public static final int umeng_socialize_follow_on = 2130837599;
        public static final int umeng_socialize_google = 2130837600;
        public static final int umeng_socialize_light_bar_bg = 2130837601;
        public static final int umeng_socialize_light_bar_bg_pad = 2130837602;
        public static final int umeng_socialize_location_ic = 2130837603;
        public static final int umeng_socialize_location_off = 2130837604;
        public static final int umeng_socialize_location_on = 2130837605;
        public static final int umeng_socialize_nav_bar_bg = 2130837606;
        public static final int umeng_socialize_nav_bar_bg_pad = 2130837607;
        public static final int umeng_socialize_oauth_check = 2130837608;
        public static final int umeng_socialize_oauth_check_off = 2130837609;
        public static final int umeng_socialize_oauth_check_on = 2130837610;
        public static final int umeng_socialize_qq_off = 2130837611;
        public static final int umeng_socialize_qq_on = 2130837612;
        public static final int umeng_socialize_qzone_off = 2130837613;
        public static final int umeng_socialize_qzone_on = 2130837614;
        public static final int umeng_socialize_refersh = 2130837615;
        public static final int umeng_socialize_renren_off = 2130837616;
        public static final int umeng_socialize_renren_on = 2130837617;
        public static final int umeng_socialize_search_icon = 2130837618;
        public static final int umeng_socialize_shape_solid_black = 2130837619;
        public static final int umeng_socialize_shape_solid_grey = 2130837620;
        public static final int umeng_socialize_share_music = 2130837621;
        public static final int umeng_socialize_share_pic = 2130837622;
        public static final int umeng_socialize_share_to_button = 2130837623;
        public static final int umeng_socialize_share_transparent_corner = 2130837624;
        public static final int umeng_socialize_share_video = 2130837625;
        public static final int umeng_socialize_shareboard_item_background = 2130837626;
        public static final int umeng_socialize_sidebar_normal = 2130837627;
        public static final int umeng_socialize_sidebar_selected = 2130837628;
        public static final int umeng_socialize_sidebar_selector = 2130837629;
        public static final int umeng_socialize_sina_off = 2130837630;
        public static final int umeng_socialize_sina_on = 2130837631;
        public static final int umeng_socialize_title_back_bt = 2130837632;
        public static final int umeng_socialize_title_back_bt_normal = 2130837633;
        public static final int umeng_socialize_title_back_bt_selected = 2130837634;
        public static final int umeng_socialize_title_right_bt = 2130837635;
        public static final int umeng_socialize_title_right_bt_normal = 2130837636;
        public static final int umeng_socialize_title_right_bt_selected = 2130837637;
        public static final int umeng_socialize_title_tab_button_left = 2130837638;
        public static final int umeng_socialize_title_tab_button_right = 2130837639;
        public static final int umeng_socialize_title_tab_left_normal = 2130837640;
        public static final int umeng_socialize_title_tab_left_pressed = 2130837641;
        public static final int umeng_socialize_title_tab_right_normal = 2130837642;
        public static final int umeng_socialize_title_tab_right_pressed = 2130837643;
        public static final int umeng_socialize_twitter = 2130837644;
        public static final int umeng_socialize_tx_off = 2130837645;
        public static final int umeng_socialize_tx_on = 2130837646;
        public static final int umeng_socialize_wechat = 2130837647;
        public static final int umeng_socialize_wechat_gray = 2130837648;
        public static final int umeng_socialize_window_shadow_pad = 2130837649;
        public static final int umeng_socialize_wxcircle = 2130837650;
        public static final int umeng_socialize_wxcircle_gray = 2130837651;
        public static final int umeng_socialize_x_button = 2130837652;
        public static final int userinfodialogbtn = 2130837653;

        public static final int wheel_bg = 2130837654;
        public static final int wheel_val = 2130837655;

        public static final int white_corner_12 = 2130837656;
        public static final int white_corner_20 = 2130837657;
        public static final int white_corner_8 = 2130837658;
    }

    public static final class id {


        public static final int ImageView = 2131165215;
        public static final int ImageView_coupon = 2131165383;
        public static final int ImageView_order = 2131165381;
        public static final int CustomRatingBar = 2131165907;

        public static final int activity_browser = 2131165265;
        public static final int activity_cancel = 2131165266;
        public static final int activity_refresh = 2131165263;

        public static final int act_head = 2131165237;
        public static final int about_copyright = 2131165282;
        public static final int about_title = 2131165281;
        public static final int act_container=2131165283;

        public static final int act_listview=2131165994;

        public static final int act_num = 2131165775;
        public static final int act_name = 2131165776;

        public static final int aboutphone = 2131165398;

        public static final int accept_rl = 2131165547;
        public static final int aceept_order = 2131165546;
        public static final int acceptorder = 2131165425;

    }

}
