package ue.core;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f09000b;
        public static final int activity_vertical_margin=0x7f09002a;
    }
    public static final class layout {
        public static final int getui_notification=0x7f040145;
    }
    public static final class raw {
        public static final int keep=0x7f060000;
    }
    public static final class string {
        public static final int action_settings=0x7f070037;
        public static final int app_name=0x7f070093;
        public static final int hello_world=0x7f0703c5;
    }
    public static final class id {
        public static final int getui_big_bigtext_defaultView=0x7f0e0a81;
        public static final int getui_big_bigview_defaultView=0x7f0e0a80;
        public static final int getui_big_defaultView=0x7f0e0a78;
        public static final int getui_big_default_Content=0x7f0e0a77;
        public static final int getui_big_imageView_headsup=0x7f0e0a75;
        public static final int getui_big_imageView_headsup2=0x7f0e0a70;
        public static final int getui_big_notification=0x7f0e0a7c;
        public static final int getui_big_notification_content=0x7f0e0a7f;
        public static final int getui_big_notification_date=0x7f0e0a7a;
        public static final int getui_big_notification_icon=0x7f0e0a79;
        public static final int getui_big_notification_icon2=0x7f0e0a7b;
        public static final int getui_big_notification_title=0x7f0e0a7d;
        public static final int getui_big_notification_title_center=0x7f0e0a7e;
        public static final int getui_big_text_headsup=0x7f0e0a76;
        public static final int getui_bigview_banner=0x7f0e0a6d;
        public static final int getui_bigview_expanded=0x7f0e0a6c;
        public static final int getui_headsup_banner=0x7f0e0a6f;
        public static final int getui_icon_headsup=0x7f0e0a71;
        public static final int getui_message_headsup=0x7f0e0a74;
        public static final int getui_notification_L=0x7f0e0a8a;
        public static final int getui_notification_L_context=0x7f0e0a8f;
        public static final int getui_notification_L_icon=0x7f0e0a83;
        public static final int getui_notification_L_line1=0x7f0e0a87;
        public static final int getui_notification_L_line2=0x7f0e0a8b;
        public static final int getui_notification_L_line3=0x7f0e0a8e;
        public static final int getui_notification_L_right_icon=0x7f0e0a90;
        public static final int getui_notification_L_time=0x7f0e0a8d;
        public static final int getui_notification_bg=0x7f0e0a5e;
        public static final int getui_notification_date=0x7f0e0a60;
        public static final int getui_notification_download_L=0x7f0e0a84;
        public static final int getui_notification_download_content=0x7f0e0a6a;
        public static final int getui_notification_download_content_L=0x7f0e0a88;
        public static final int getui_notification_download_info_L=0x7f0e0a89;
        public static final int getui_notification_download_progressBar_L=0x7f0e0a86;
        public static final int getui_notification_download_progressbar=0x7f0e0a6b;
        public static final int getui_notification_download_title_L=0x7f0e0a85;
        public static final int getui_notification_headsup=0x7f0e0a6e;
        public static final int getui_notification_icon=0x7f0e0a5f;
        public static final int getui_notification_icon2=0x7f0e0a61;
        public static final int getui_notification_l_layout=0x7f0e0a82;
        public static final int getui_notification_style1=0x7f0e0a62;
        public static final int getui_notification_style1_content=0x7f0e0a64;
        public static final int getui_notification_style1_title=0x7f0e0a63;
        public static final int getui_notification_style2=0x7f0e0a65;
        public static final int getui_notification_style3=0x7f0e0a67;
        public static final int getui_notification_style3_content=0x7f0e0a68;
        public static final int getui_notification_style4=0x7f0e0a69;
        public static final int getui_notification_title_L=0x7f0e0a8c;
        public static final int getui_notification__style2_title=0x7f0e0a66;
        public static final int getui_root_view=0x7f0e0a5d;
        public static final int getui_time_headsup=0x7f0e0a73;
        public static final int getui_title_headsup=0x7f0e0a72;
    }
}
