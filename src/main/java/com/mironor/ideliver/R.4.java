package com.mironor.ideliver;

public final class R {

    public static final class id {

		public static final int waitaccept_allMoney = 0x7f07028b;
		public static final int waitaccept_allNum = 0x7f07028a;
		public static final int waitaccept_iv = 0x7f07028d;
		public static final int waitaccept_name = 0x7f070288;
		public static final int waitaccept_summary = 0x7f070289;
		public static final int waitaccept_time = 0x7f07028c;

		public static final int waittime_cancel = 0x7f070303;
		public static final int waittime_checkbox = 0x7f07029b;
		public static final int waittime_lv = 0x7f070302;
		public static final int waittime_ok = 0x7f070304;
		public static final int waittime_rl = 0x7f070299;
		public static final int waittime_time = 0x7f07029a;

		public static final int webView = 0x7f07037b;
		public static final int webview = 0x7f070002;

		public static final int weixinpay = 0x7f07003e;
		public static final int weixinpay_image = 0x7f07003f;

		public static final int wifi_retry = 0x7f0702f4;

		public static final int year = 0x7f07033b;

		public static final int zhang = 0x7f0700c9;

	}

	public static final class layout {

		public static final int activity_big_pic = 0x7f030000;
		public static final int activity_flash = 0x7f030001;
		public static final int activity_home = 0x7f030002;
		public static final int activity_oderdetail_data = 0x7f030003;
		public static final int activity_pay_order = 0x7f030004;
		public static final int agreement = 0x7f030005;
		public static final int checkupdatedialog = 0x7f030006;
		public static final int circle_progress = 0x7f030007;
		public static final int custom_activity = 0x7f030008;
		public static final int custom_collection = 0x7f030009;
		public static final int custom_error_hint_view = 0x7f03000a;
		public static final int custom_loading = 0x7f03000b;
		public static final int custom_pullmessage = 0x7f03000c;
		public static final int custom_remark = 0x7f03000d;
		public static final int custom_shoppingcar_clear = 0x7f03000e;
		public static final int custom_uncollection = 0x7f03000f;

		public static final int fm_about = 0x7f030010;

		public static final int fm_activites = 0x7f030011;
		public static final int fm_address_search = 0x7f030012;
		public static final int fm_addrs = 0x7f030013;
		public static final int fm_appproblem = 0x7f030014;
		public static final int fm_collection = 0x7f030015;

		public static final int fm_confirmorder = 0x7f030016;
		public static final int fm_coupon = 0x7f030017;

		public static final int fm_deliverymap = 0x7f030018;
		public static final int fm_discover = 0x7f030019;

		public static final int fm_feedback = 0x7f03001a;
		public static final int fm_goodsdetails = 0x7f03001b;
		public static final int fm_index = 0x7f03001c;
		
		public static final int fm_login = 0x7f03001d;
		public static final int fm_lookbook = 0x7f03001e;
		public static final int fm_my = 0x7f03001f;
		public static final int fm_myinfo = 0x7f030020;

		public static final int fm_myorder = 0x7f030021;
		public static final int fm_openshops = 0x7f030022;
		
		public static final int fm_orderdetail = 0x7f030023;
		public static final int fm_orderdetail_accept = 0x7f030024;
		public static final int fm_orderdetail_autocomplete = 0x7f030025;
		public static final int fm_orderdetail_backsingle = 0x7f030026;
		public static final int fm_orderdetail_cancel = 0x7f030027;
		public static final int fm_orderdetail_deliver = 0x7f030028;
		public static final int fm_orderdetail_evaluation = 0x7f030029;
		public static final int fm_orderdetail_noanswer = 0x7f03002a;
		public static final int fm_orderdetail_refuse = 0x7f03002b;
		public static final int fm_orderdetail_request_cancel = 0x7f03002c;
		public static final int fm_orderdetail_sended = 0x7f03002d;
		public static final int fm_putaddr = 0x7f03002e;

		public static final int fm_remarks = 0x7f03002f;
		public static final int fm_sendshop = 0x7f030030;
	
		public static final int fm_serviceproblem = 0x7f030031;
		public static final int fm_setup = 0x7f030032;
		public static final int fm_shopinfo = 0x7f030033;
		public static final int fm_shops = 0x7f030034;
		public static final int fm_shops_search = 0x7f030035;
		public static final int fm_specificshops = 0x7f030036;
		
		public static final int get_image = 0x7f030037;

		public static final int home_tabfoot = 0x7f030038;

		public static final int include_coupon_jump_shops = 0x7f030039;
		public static final int include_dishes_head = 0x7f03003a;
		public static final int include_item_chosengoods = 0x7f03003b;
		public static final int include_notaccept = 0x7f03003c;
		public static final int include_notconnected = 0x7f03003d;
		public static final int include_orderdetail_acceptorder = 0x7f03003e;
		public static final int include_orderdetail_auto_complete = 0x7f03003f;
		public static final int include_orderdetail_backsingle = 0x7f030040;
		public static final int include_orderdetail_cancelorder = 0x7f030041;
		public static final int include_orderdetail_contents = 0x7f030042;
		public static final int include_orderdetail_deliverlyinfo = 0x7f030043;
		public static final int include_orderdetail_hava_evaluation = 0x7f030044;
		public static final int include_orderdetail_head = 0x7f030045;
		public static final int include_orderdetail_noanswer = 0x7f030046;
		public static final int include_orderdetail_orderdeliver = 0x7f030047;
		public static final int include_orderdetail_refuseorder = 0x7f030048;
		public static final int include_orderdetail_request_cancel = 0x7f030049;
		public static final int include_orderdetail_sendedorder = 0x7f03004a;
		public static final int include_orderstatus = 0x7f03004b;
		public static final int include_picgroup = 0x7f03004c;
		public static final int include_property = 0x7f03004d;
		public static final int include_property_details = 0x7f03004e;
		public static final int include_property_spec = 0x7f03004f;
		public static final int include_rejected = 0x7f030050;
		public static final int include_remarks_head = 0x7f030051;
		public static final int include_returnorder = 0x7f030052;
		public static final int include_selecttime = 0x7f030053;
		public static final int include_shopdetail_head = 0x7f030054;
		public static final int include_shopinfo_head = 0x7f030055;

		public static final int include_shoppingcar = 0x7f030056;
		public static final int include_shops_filter = 0x7f030057;
		public static final int include_shops_head = 0x7f030058;
		public static final int include_success = 0x7f030059;

		public static final int include_unconnected = 0x7f03005a;
		public static final int item_act_pop = 0x7f03005b;
		public static final int item_address_search_keys = 0x7f03005c;
		public static final int item_address_search_result = 0x7f03005d;

		public static final int item_comment_lv = 0x7f03005e;
	
		public static final int item_details_lv = 0x7f03005f;
		public static final int item_gallery = 0x7f030060;
		public static final int item_goodstype_lv = 0x7f030061;
		public static final int item_introduct_v1 = 0x7f030062;
		public static final int item_introduct_v2 = 0x7f030063;
		public static final int item_introduct_v3 = 0x7f030064;

		public static final int item_menulist_lv = 0x7f030065;
		public static final int item_menulist_lv_footer = 0x7f030066;
		public static final int item_menulist_lv_header = 0x7f030067;

		public static final int item_myaddr = 0x7f030068;

		public static final int item_myoder_lv_line = 0x7f030069;
		public static final int item_myorder_lv_content = 0x7f03006a;
		public static final int item_myorder_waitacceptorder = 0x7f03006b;

		public static final int item_myshop = 0x7f03006c;

		public static final int item_order_waittimes_lv = 0x7f03006d;

		public static final int item_orderdetail_lv = 0x7f03006e;

		public static final int item_pricelist_lv = 0x7f03006f;

		public static final int item_property_child_lv = 0x7f030070;
		public static final int item_property_details = 0x7f030071;
		public static final int item_property_details_lv = 0x7f030072;
		public static final int item_property_group_lv = 0x7f030073;
	
		public static final int item_property_group_title = 0x7f030074;
		public static final int item_property_lv = 0x7f030075;
	
		public static final int item_property_option = 0x7f030076;
		public static final int item_property_option_lv = 0x7f030077;
		public static final int item_property_subgoods = 0x7f030078;
		public static final int item_property_subgoods_lv = 0x7f030079;
	
		public static final int item_pull_to_refresh_footer = 0x7f03007a;

		public static final int item_returnorder_lv = 0x7f03007b;

		public static final int item_selecttime_lv = 0x7f03007c;

		public static final int item_shop = 0x7f03007d;
		public static final int item_shop_search_keys = 0x7f03007e;
		public static final int item_shopdetail_prove_rv = 0x7f03007f;
		public static final int item_shopdetail_support_lv = 0x7f030080;
		public static final int item_shopmenu_child_lv = 0x7f030081;
		public static final int item_shopmenu_group_lv = 0x7f030082;

		public static final int item_shoppingcar_goods_lv = 0x7f030083;
		public static final int item_shoppingcar_lv = 0x7f030084;
		public static final int item_shoppingcar_service_lv = 0x7f030085;
		public static final int item_shoppingcar_title_lv = 0x7f030086;
		public static final int item_sort_pop = 0x7f030087;
		public static final int item_type_pop = 0x7f030088;
		public static final int layout_addr_search_clear = 0x7f030089;
		public static final int layout_addr_search_clear_item = 0x7f03008a;
		public static final int layout_assessment_order = 0x7f03008b;
	
		public static final int layout_cancel_order = 0x7f03008c;
		public static final int layout_comment = 0x7f03008d;
		public static final int layout_hint = 0x7f03008e;
		public static final int layout_load_failure = 0x7f03008f;

		public static final int layout_load_filter_noshops = 0x7f030090;
		public static final int layout_load_loading = 0x7f030091;
		public static final int layout_load_nocomments = 0x7f030092;
		public static final int layout_load_nodata = 0x7f030093;
	
		public static final int layout_load_noorder = 0x7f030094;
		public static final int layout_load_noorder_detail = 0x7f030095;
		public static final int layout_load_noshops = 0x7f030096;
		public static final int layout_load_outtime = 0x7f030097;
		public static final int layout_load_shoping = 0x7f030098;

		public static final int layout_load_wifi_failure = 0x7f030099;
		public static final int layout_location_failure = 0x7f03009a;
		public static final int layout_menulist = 0x7f03009b;
		public static final int layout_no_comments = 0x7f03009c;
		public static final int layout_orderdetails_receive_timegoods = 0x7f03009d;

		public static final int layout_orderstatus = 0x7f03009e;
		public static final int layout_shop_search_clear = 0x7f03009f;
		
		public static final int layout_shopdetail = 0x7f0300a0;

		public static final int layout_welcome = 0x7f0300a1;
		public static final int layout_wifi_failure = 0x7f0300a2;
		public static final int menulist_lv_header = 0x7f0300a3;
		public static final int mychildren_head = 0x7f0300a4;
		public static final int orderdetail_item_text = 0x7f0300a5;
		public static final int orderdetail_item_text_extend = 0x7f0300a6;

		public static final int orderdetial_item_comment = 0x7f0300a7;
		public static final int orderdetial_item_onebutton = 0x7f0300a8;
		public static final int orderdetial_item_towbutton = 0x7f0300a9;
		public static final int pay_result = 0x7f0300aa;
		public static final int pop_act_bar = 0x7f0300ab;

		public static final int pop_checking = 0x7f0300ac;

		public static final int pop_confirmed = 0x7f0300ad;

		public static final int pop_connecting = 0x7f0300ae;

		public static final int pop_date = 0x7f0300af;
		public static final int pop_dishes = 0x7f0300b0;
		public static final int pop_sort_bar = 0x7f0300b1;
	
		public static final int pop_type_bar = 0x7f0300b2;
		public static final int pop_userinfodialog = 0x7f0300b3;
		public static final int pull_to_refresh_header_horizontal = 0x7f0300b4;

		public static final int pull_to_refresh_header_vertical = 0x7f0300b5;
		public static final int sort_pop_item = 0x7f0300b6;
		public static final int umeng_bak_at_list = 0x7f0300b7;
		public static final int umeng_bak_at_list_item = 0x7f0300b8;
		public static final int umeng_bak_platform_item_simple = 0x7f0300b9;
		public static final int umeng_bak_platform_selector_dialog = 0x7f0300ba;
		public static final int umeng_socialize_at_item = 0x7f0300bb;
		public static final int umeng_socialize_at_overlay = 0x7f0300bc;
		public static final int umeng_socialize_at_view = 0x7f0300bd;
		public static final int umeng_socialize_base_alert_dialog = 0x7f0300be;
		public static final int umeng_socialize_base_alert_dialog_button = 0x7f0300bf;
		public static final int umeng_socialize_bind_select_dialog = 0x7f0300c0;
		public static final int umeng_socialize_composer_header = 0x7f0300c1;
		public static final int umeng_socialize_failed_load_page = 0x7f0300c2;
		public static final int umeng_socialize_full_alert_dialog = 0x7f0300c3;
		public static final int umeng_socialize_full_alert_dialog_item = 0x7f0300c4;
		public static final int umeng_socialize_full_curtain = 0x7f0300c5;
		public static final int umeng_socialize_oauth_dialog = 0x7f0300c6;
		public static final int umeng_socialize_post_share = 0x7f0300c7;
		public static final int umeng_socialize_shareboard_item = 0x7f0300c8;
		public static final int umeng_socialize_simple_spinner_item = 0x7f0300c9;
		public static final int umeng_socialize_titile_bar = 0x7f0300ca;

	}

	public static final class raw {

		public static final int about_100 = 0x7f050000;
		public static final int addpic = 0x7f050001;
		public static final int address = 0x7f050002;
		public static final int address_100 = 0x7f050003;
		public static final int alipay = 0x7f050004;
		public static final int arrow_down = 0x7f050005;
		public static final int back = 0x7f050006;
		public static final int back_right = 0x7f050007;
		public static final int beep = 0x7f050008;
		public static final int bg = 0x7f050009;
		public static final int bg_def_1 = 0x7f05000a;
		public static final int bianji = 0x7f05000b;
		public static final int blue = 0x7f05000c;
		public static final int blue_gray = 0x7f05000d;
		public static final int blue_none = 0x7f05000e;
		public static final int caipin_icon = 0x7f05000f;
		public static final int checkbox1 = 0x7f050010;
		public static final int checkbox2 = 0x7f050011;
		public static final int circle_progress = 0x7f050012;
		public static final int code_btn_normal = 0x7f050013;
		public static final int code_btn_pressed = 0x7f050014;
		public static final int collection = 0x7f050015;
		public static final int collection_big = 0x7f050016;
		public static final int comments_normal = 0x7f050017;
		public static final int comments_pressed = 0x7f050018;
		public static final int confirmorder_coupons_bg = 0x7f050019;
		public static final int conrner = 0x7f05001a;
		public static final int date_context = 0x7f05001b;
		public static final int default_ptr_flip = 0x7f05001c;
		public static final int default_ptr_rotate = 0x7f05001d;
		public static final int deletepic = 0x7f05001e;
		public static final int dialog_full_dark = 0x7f05001f;
		public static final int dian_normal = 0x7f050020;
		public static final int dian_press = 0x7f050021;
		public static final int edit_search = 0x7f050022;
		public static final int error = 0x7f050023;
		public static final int feedback = 0x7f050024;
		public static final int flash = 0x7f050025;
		public static final int flash_bg = 0x7f050026;
		public static final int goods_right_angle = 0x7f050027;
		public static final int goodssearch1 = 0x7f050028;
		public static final int goodssearch2 = 0x7f050029;
		public static final int goodssearchbtn = 0x7f05002a;
		public static final int goodssearchedit = 0x7f05002b;
		public static final int gray = 0x7f05002c;
		public static final int gray_none = 0x7f05002d;
		public static final int home_discover = 0x7f05002e;
		public static final int home_discover_p = 0x7f05002f;
		public static final int home_index = 0x7f050030;
		public static final int home_index_p = 0x7f050031;
		public static final int home_mine = 0x7f050032;
		public static final int home_mine_p = 0x7f050033;
		public static final int home_mine_p_remind = 0x7f050034;
		public static final int home_mine_remind = 0x7f050035;
		public static final int home_shops = 0x7f050036;
		public static final int home_shops_p = 0x7f050037;
		public static final int icon_b = 0x7f050038;
		public static final int icon_collection = 0x7f050039;
		public static final int icon_collection_big = 0x7f05003a;
		public static final int icon_glass = 0x7f05003b;
		public static final int icon_introduct_finish = 0x7f05003c;
		public static final int icon_introduct_finish_p = 0x7f05003d;
		public static final int icon_introduct_focus = 0x7f05003e;
		public static final int icon_introduct_unfocus = 0x7f05003f;
		public static final int icon_more = 0x7f050040;
		public static final int icon_nosupport = 0x7f050041;
		public static final int icon_search = 0x7f050042;
		public static final int icon_uncollection = 0x7f050043;
		public static final int icon_uncollection_big = 0x7f050044;
		public static final int indicator_arrow = 0x7f050045;
		public static final int item_location = 0x7f050046;
		public static final int item_shop_bg = 0x7f050047;
		public static final int item_shop_conrner = 0x7f050048;
		public static final int jiantou = 0x7f050049;
		public static final int load1 = 0x7f05004a;
		public static final int loading1 = 0x7f05004b;
		public static final int loading2 = 0x7f05004c;
		public static final int loading3 = 0x7f05004d;
		public static final int loading4 = 0x7f05004e;
		public static final int loading5 = 0x7f05004f;
		public static final int loading6 = 0x7f050050;
		public static final int loading7 = 0x7f050051;
		public static final int loading8 = 0x7f050052;
		public static final int location_failure = 0x7f050053;
		public static final int login_btn_normal = 0x7f050054;
		public static final int login_btn_pressed = 0x7f050055;
		public static final int map_location = 0x7f050056;
		public static final int menulist_add = 0x7f050057;
		public static final int menulist_arrow = 0x7f050058;
		public static final int menulist_bg = 0x7f050059;
		public static final int menulist_choose = 0x7f05005a;
		public static final int menulist_clear = 0x7f05005b;
		public static final int menulist_detail = 0x7f05005c;
		public static final int menulist_minus = 0x7f05005d;
		public static final int myaddrsubmit = 0x7f05005e;
		public static final int next = 0x7f05005f;
		public static final int no_data = 0x7f050060;
		public static final int nocomments = 0x7f050061;
		public static final int nodata = 0x7f050062;
		public static final int none_blue = 0x7f050063;
		public static final int noorder = 0x7f050064;
		public static final int noshop = 0x7f050065;
		public static final int noshops = 0x7f050066;
		public static final int order = 0x7f050067;
		public static final int order_countdown = 0x7f050068;
		public static final int order_failure = 0x7f050069;
		public static final int order_remind = 0x7f05006a;
		public static final int order_search = 0x7f05006b;
		public static final int orderdatail_sanjiao = 0x7f05006c;
		public static final int orderstatus_back = 0x7f05006d;
		public static final int orderstatus_back2 = 0x7f05006e;
		public static final int orderstatus_bg_2white = 0x7f05006f;
		public static final int orderstatus_bg_black = 0x7f050070;
		public static final int orderstatus_bg_green = 0x7f050071;
		public static final int orderstatus_bg_red = 0x7f050072;
		public static final int orderstatus_bg_white = 0x7f050073;
		public static final int orderstatus_error = 0x7f050074;
		public static final int orderstatus_ren = 0x7f050075;
		public static final int orderstatus_ren2 = 0x7f050076;
		public static final int orderstatus_sign1 = 0x7f050077;
		public static final int orderstatus_sign2 = 0x7f050078;
		public static final int orderstatus_sign3 = 0x7f050079;
		public static final int orderstatus_sign4 = 0x7f05007a;
		public static final int orderstatus_sign5 = 0x7f05007b;
		public static final int orderstatus_sign6 = 0x7f05007c;
		public static final int orderstatus_sign_no = 0x7f05007d;
		public static final int orderstatus_sorry = 0x7f05007e;
		public static final int orderstatus_sound = 0x7f05007f;
		public static final int orderstatus_success = 0x7f050080;
		public static final int orderstatus_tel = 0x7f050081;
		public static final int orderstatus_tel2 = 0x7f050082;
		public static final int orderstatus_tel3 = 0x7f050083;
		public static final int orderstatus_tiaozheng = 0x7f050084;
		public static final int orderstatus_tousu = 0x7f050085;
		public static final int orderstatus_waimaiji = 0x7f050086;
		public static final int orderstatus_waimaiji2 = 0x7f050087;
		public static final int orderstatus_waimaiji3 = 0x7f050088;
		public static final int orderstatus_waimaiji4 = 0x7f050089;
		public static final int orderstatus_yes = 0x7f05008a;
		public static final int outtime = 0x7f05008b;
		public static final int qingchu = 0x7f05008c;
		public static final int red_round = 0x7f05008d;
		public static final int rediobox1 = 0x7f05008e;
		public static final int rediobox2 = 0x7f05008f;
		public static final int rediobox3 = 0x7f050090;
		public static final int scrollbar_handle = 0x7f050091;
		public static final int search_shanchu = 0x7f050092;
		public static final int shanchu_btn = 0x7f050093;
		public static final int shangjiantou = 0x7f050094;
		public static final int shezhi = 0x7f050095;
		public static final int shizhong = 0x7f050096;
		public static final int shop_conrner = 0x7f050097;
		public static final int shop_item_bg = 0x7f050098;
		public static final int shopdetail_addr = 0x7f050099;
		public static final int shopdetail_addr1 = 0x7f05009a;
		public static final int shopdetail_call = 0x7f05009b;
		public static final int shopdetail_call1 = 0x7f05009c;
		public static final int shopdetail_jiantou = 0x7f05009d;
		public static final int shopdetail_new = 0x7f05009e;
		public static final int shopdetail_subtract = 0x7f05009f;
		public static final int shopdetail_time = 0x7f0500a0;
		public static final int shopdetali_onlinepay = 0x7f0500a1;
		public static final int shopdetali_payment = 0x7f0500a2;
		public static final int shopinfo_line = 0x7f0500a3;
		public static final int shopinfo_search = 0x7f0500a4;
		public static final int shopinfo_share = 0x7f0500a5;
		public static final int shopinfo_start_1 = 0x7f0500a6;
		public static final int shopinfo_start_10 = 0x7f0500a7;
		public static final int shopinfo_start_11 = 0x7f0500a8;
		public static final int shopinfo_start_2 = 0x7f0500a9;
		public static final int shopinfo_start_3 = 0x7f0500aa;
		public static final int shopinfo_start_4 = 0x7f0500ab;
		public static final int shopinfo_start_5 = 0x7f0500ac;
		public static final int shopinfo_start_6 = 0x7f0500ad;
		public static final int shopinfo_start_7 = 0x7f0500ae;
		public static final int shopinfo_start_8 = 0x7f0500af;
		public static final int shopinfo_start_9 = 0x7f0500b0;
		public static final int shopping_arrow_right = 0x7f0500b1;
		public static final int shopping_cart = 0x7f0500b2;
		public static final int shopping_cart2 = 0x7f0500b3;
		public static final int shopping_cart3 = 0x7f0500b4;
		public static final int shopping_cart_red = 0x7f0500b5;
		public static final int shopping_clearall = 0x7f0500b6;
		public static final int shopping_edittext_bg = 0x7f0500b7;
		public static final int shops_bg = 0x7f0500b8;
		public static final int shops_loading = 0x7f0500b9;
		public static final int shoucang = 0x7f0500ba;
		public static final int star_half = 0x7f0500bb;
		public static final int star_off = 0x7f0500bc;
		public static final int star_on = 0x7f0500bd;
		public static final int start0 = 0x7f0500be;
		public static final int start0_5 = 0x7f0500bf;
		public static final int start1 = 0x7f0500c0;
		public static final int start1_5 = 0x7f0500c1;
		public static final int start2 = 0x7f0500c2;
		public static final int start2_5 = 0x7f0500c3;
		public static final int start3 = 0x7f0500c4;
		public static final int start3_5 = 0x7f0500c5;
		public static final int start4 = 0x7f0500c6;
		public static final int start4_5 = 0x7f0500c7;
		public static final int start5 = 0x7f0500c8;
		public static final int success = 0x7f0500c9;
		public static final int table_bottom = 0x7f0500ca;
		public static final int tel_100 = 0x7f0500cb;
		public static final int title_bg = 0x7f0500cc;
		public static final int title_down = 0x7f0500cd;
		public static final int title_location = 0x7f0500ce;
		public static final int top_jiantou = 0x7f0500cf;
		public static final int touxiang = 0x7f0500d0;
		public static final int touxiang2 = 0x7f0500d1;
		public static final int touxiangtou = 0x7f0500d2;
		public static final int tu = 0x7f0500d3;
		public static final int tuichu = 0x7f0500d4;
		public static final int uncollection = 0x7f0500d5;
		public static final int uncollection_big = 0x7f0500d6;
		public static final int weixinpay = 0x7f0500d7;
		public static final int wifi_failure = 0x7f0500d8;
		public static final int xiugai = 0x7f0500d9;
		public static final int youhui = 0x7f0500da;
		public static final int youhui_remind = 0x7f0500db;
		public static final int youjiantou = 0x7f0500dc;
		public static final int yuan = 0x7f0500dd;
		public static final int yuan2 = 0x7f0500de;

	}
}
