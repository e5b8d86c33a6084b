package de.nornero.rnoise;

public final class R {
    public static final class anim {
        public static final int alpha_fast=0x7f040000;
        public static final int alpha_layout_fast=0x7f040001;
        public static final int rightin=0x7f040002;
        public static final int rightin_layout=0x7f040003;
    }
    public static final class array {
        public static final int fading=0x7f060000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f070006;
        public static final int blue=0x7f070007;
        public static final int brown1=0x7f070009;
        public static final int brown2=0x7f07000a;
        public static final int dark1=0x7f07000f;
        public static final int dark2=0x7f070010;
        public static final int dark3=0x7f070011;
        public static final int darkgreen=0x7f070008;
        public static final int grey=0x7f070005;
        public static final int pink1=0x7f07000b;
        public static final int pink2=0x7f07000c;
        public static final int pressed=0x7f070012;
        public static final int translucent=0x7f070003;
        public static final int translucent_dark=0x7f070000;
        public static final int translucent_grey=0x7f070002;
        public static final int translucent_white=0x7f070001;
        public static final int white=0x7f070004;
        public static final int white1=0x7f07000d;
        public static final int white2=0x7f07000e;
    }
    public static final class dimen {
        public static final int actionbar_offset=0x7f080001;
        public static final int btn_stroke=0x7f080007;
        public static final int button_height=0x7f080005;
        public static final int button_minwidth=0x7f080006;
        public static final int color_btn_dis=0x7f080009;
        public static final int color_btn_en=0x7f080008;
        public static final int dimming_seekbar_margin=0x7f080004;
        public static final int menu_headline_margin_top=0x7f080003;
        public static final int menu_layout_width=0x7f080000;
        public static final int menu_radius=0x7f080002;
        public static final int menu_seekbar_margin_left=0x7f08000d;
        public static final int menu_seekbar_margin_right=0x7f08000e;
        public static final int start_btn_dis=0x7f08000b;
        public static final int start_btn_en=0x7f08000a;
        public static final int widget_margin=0x7f08000c;
    }
    public static final class drawable {
        public static final int actionbar=0x7f020000;
        public static final int btn_background=0x7f020001;
        public static final int btn_brown=0x7f020002;
        public static final int btn_focused=0x7f020003;
        public static final int btn_line=0x7f020004;
        public static final int btn_pink=0x7f020005;
        public static final int btn_pressed=0x7f020006;
        public static final int btn_splash=0x7f020007;
        public static final int btn_start=0x7f020008;
        public static final int btn_timer=0x7f020009;
        public static final int btn_white=0x7f02000a;
        public static final int ic_menu_forward=0x7f02000b;
        public static final int ic_menu_gallery=0x7f02000c;
        public static final int ic_menu_info_details=0x7f02000d;
        public static final int ic_menu_preferences=0x7f02000e;
        public static final int ic_menu_xipa=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int icon_andro=0x7f020011;
        public static final int icon_notify=0x7f020012;
        public static final int menu=0x7f020013;
        public static final int translucent=0x7f020014;
    }
    public static final class id {
        public static final int bright_divider0=0x7f0c0026;
        public static final int bright_divider1=0x7f0c0028;
        public static final int bright_divider2=0x7f0c002a;
        public static final int bright_divider3=0x7f0c002c;
        public static final int bright_divider4=0x7f0c002e;
        public static final int bright_divider5=0x7f0c0030;
        public static final int bright_divider6=0x7f0c0032;
        public static final int bright_divider7=0x7f0c0034;
        public static final int build=0x7f0c0005;
        public static final int build_lab=0x7f0c0004;
        public static final int bullet_point_1=0x7f0c0008;
        public static final int bullet_point_2=0x7f0c0009;
        public static final int bullet_point_3=0x7f0c000a;
        public static final int bullet_point_4=0x7f0c000b;
        public static final int button_apache=0x7f0c0015;
        public static final int button_brown=0x7f0c0020;
        public static final int button_dim=0x7f0c0023;
        public static final int button_disable_audio=0x7f0c0036;
        public static final int button_eula=0x7f0c0011;
        public static final int button_line=0x7f0c001b;
        public static final int button_ll_color=0x7f0c001d;
        public static final int button_ll_start=0x7f0c0019;
        public static final int button_market=0x7f0c000f;
        public static final int button_more_info=0x7f0c000d;
        public static final int button_ok=0x7f0c0017;
        public static final int button_pink=0x7f0c001f;
        public static final int button_setlist0=0x7f0c0027;
        public static final int button_setlist1=0x7f0c0029;
        public static final int button_setlist2=0x7f0c002b;
        public static final int button_setlist3=0x7f0c002d;
        public static final int button_setlist4=0x7f0c002f;
        public static final int button_setlist5=0x7f0c0031;
        public static final int button_setlist6=0x7f0c0033;
        public static final int button_setlist7=0x7f0c0035;
        public static final int button_splash_screen=0x7f0c0038;
        public static final int button_start=0x7f0c001a;
        public static final int button_time=0x7f0c001c;
        public static final int button_two_generators=0x7f0c0037;
        public static final int button_value=0x7f0c0024;
        public static final int button_volume=0x7f0c0021;
        public static final int button_white=0x7f0c001e;
        public static final int copyright=0x7f0c0001;
        public static final int date=0x7f0c0006;
        public static final int eula=0x7f0c0012;
        public static final int exit=0x7f0c0042;
        public static final int fade_out=0x7f0c003e;
        public static final int headline=0x7f0c0025;
        public static final int home=0x7f0c0007;
        public static final int icon=0x7f0c0039;
        public static final int icon_andro1=0x7f0c003a;
        public static final int icon_andro2=0x7f0c003b;
        public static final int icon_andro3=0x7f0c003c;
        public static final int info=0x7f0c003d;
        public static final int more_apps=0x7f0c0041;
        public static final int more_info=0x7f0c000c;
        public static final int notice_rate=0x7f0c000e;
        public static final int preferences=0x7f0c0040;
        public static final int setbg=0x7f0c003f;
        public static final int setbg_layout=0x7f0c0022;
        public static final int support=0x7f0c0016;
        public static final int sviewinfo=0x7f0c0000;
        public static final int sviewmain=0x7f0c0018;
        public static final int table=0x7f0c0002;
        public static final int third_party_title=0x7f0c0013;
        public static final int third_party_txt=0x7f0c0014;
        public static final int title_eula=0x7f0c0010;
        public static final int version=0x7f0c0003;
    }
    public static final class layout {
        public static final int info=0x7f030000;
        public static final int main=0x7f030001;
        public static final int setbg=0x7f030002;
        public static final int setlist=0x7f030003;
        public static final int setprefs=0x7f030004;
        public static final int splash=0x7f030005;
    }
    public static final class menu {
        public static final int options=0x7f0b0000;
    }
    public static final class raw {
        public static final int brown=0x7f050000;
        public static final int pink=0x7f050001;
        public static final int white=0x7f050002;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int app_name_trans=0x7f090001;
        public static final int bullet_point_1=0x7f090004;
        public static final int bullet_point_2=0x7f090005;
        public static final int bullet_point_3=0x7f090006;
        public static final int bullet_point_4=0x7f090007;
        public static final int dim_bg=0x7f090010;
        public static final int dimming=0x7f090011;
        public static final int disable_during_phonecalls_lab=0x7f09001f;
        public static final int disable_during_phonecalls_set=0x7f090020;
        public static final int disable_splash_screen_lab=0x7f090023;
        public static final int disable_splash_screen_set=0x7f090024;
        public static final int disabled=0x7f09000c;
        public static final int eula_accept=0x7f090017;
        public static final int eula_refuse=0x7f090018;
        public static final int exit=0x7f090016;
        public static final int fade_out=0x7f090014;
        public static final int from=0x7f09000e;
        public static final int home=0x7f09000f;
        public static final int info=0x7f090013;
        public static final int more_apps=0x7f090012;
        public static final int more_info=0x7f09001a;
        public static final int notice=0x7f090019;
        public static final int notice1=0x7f09001b;
        public static final int notice_rate=0x7f09001c;
        public static final int open_market=0x7f09001d;
        public static final int pink=0x7f090009;
        public static final int pnt=0x7f090025;
        public static final int prefs=0x7f090015;
        public static final int red=0x7f090008;
        public static final int setprefs_headline=0x7f09001e;
        public static final int slogan=0x7f090003;
        public static final int stop_timer=0x7f09000b;
        public static final int subtitle1=0x7f090002;
        public static final int two_generators_lab=0x7f090021;
        public static final int two_generators_set=0x7f090022;
        public static final int version=0x7f09000d;
        public static final int white=0x7f09000a;
    }
    public static final class style {
        public static final int Theme_Wallpaper_Floating=0x7f0a0019;
        public static final int bright_divider=0x7f0a0006;
        public static final int bright_divider2=0x7f0a0007;
        public static final int bright_line=0x7f0a0005;
        public static final int button=0x7f0a0001;
        public static final int button_ll=0x7f0a0002;
        public static final int button_style_black=0x7f0a0004;
        public static final int button_style_white=0x7f0a0003;
        public static final int info_debug=0x7f0a0016;
        public static final int info_headline=0x7f0a0012;
        public static final int info_headline2=0x7f0a0013;
        public static final int info_link=0x7f0a0015;
        public static final int info_notice=0x7f0a0014;
        public static final int ok_button=0x7f0a000d;
        public static final int rnoiseActionBar=0x7f0a001a;
        public static final int rnoiseHolo=0x7f0a0017;
        public static final int rnoiseLight=0x7f0a0018;
        public static final int rnoise_layout_width=0x7f0a0000;
        public static final int setup_button=0x7f0a000c;
        public static final int setup_element=0x7f0a0009;
        public static final int setup_label=0x7f0a0008;
        public static final int setup_radiobtn=0x7f0a000b;
        public static final int setup_radiolabel=0x7f0a000a;
        public static final int splash=0x7f0a000e;
        public static final int splash_home=0x7f0a0011;
        public static final int splash_info=0x7f0a0010;
        public static final int splash_lab=0x7f0a000f;
    }
}
