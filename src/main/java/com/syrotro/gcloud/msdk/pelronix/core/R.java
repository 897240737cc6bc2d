package com.syrotro.gcloud.msdk.pelronix.core;

public final class R {

    private R() {
    }

    public static final class anim {
        public static int msdkpopup_dialog_enter_anim = 0x7f010027;
        public static int msdkpopup_dialog_exit_anim = 0x7f010028;

        private anim() {
        }
    }

    public static final class color {
        public static int msdk_policy_confirm_button_color_end = 0x7f060076;
        public static int msdk_policy_confirm_button_color_start = 0x7f060077;
        public static int msdk_policy_confirm_button_pressed_color_end = 0x7f060078;
        public static int msdk_policy_confirm_button_pressed_color_start = 0x7f060079;
        public static int msdk_policy_confirm_button_text_color = 0x7f06007a;
        public static int msdk_policy_content_text_color = 0x7f06007b;
        public static int msdk_policy_layout_inner_bg_color = 0x7f06007c;
        public static int msdk_policy_layout_inner_bg_outline_color = 0x7f06007d;
        public static int msdk_policy_other_button_color = 0x7f06007e;
        public static int msdk_policy_other_button_pressed_color = 0x7f06007f;
        public static int msdk_policy_other_button_text_color = 0x7f060080;
        public static int msdk_policy_title_text_color = 0x7f060081;

        private color() {
        }
    }

    public static final class dimen {
        public static int msdk_permission_layout_button_margin = 0x7f070085;
        public static int msdk_permission_layout_second_button_group_height = 0x7f070086;
        public static int msdk_permission_layout_second_content_height = 0x7f070087;
        public static int msdk_permission_layout_second_title_text_size = 0x7f070088;
        public static int msdk_permission_layout_title_text_size = 0x7f070089;
        public static int msdk_permisson_layout_button_group_height = 0x7f07008a;
        public static int msdk_policy_button_corner_radius = 0x7f07008b;
        public static int msdk_policy_button_text_size = 0x7f07008c;
        public static int msdk_policy_content_height = 0x7f07008d;
        public static int msdk_policy_content_text_size = 0x7f07008e;
        public static int msdk_policy_content_width = 0x7f07008f;
        public static int msdk_policy_dialog_button_height = 0x7f070090;
        public static int msdk_policy_dialog_button_land_height = 0x7f070091;
        public static int msdk_policy_dialog_button_land_margin = 0x7f070092;
        public static int msdk_policy_dialog_button_land_width = 0x7f070093;
        public static int msdk_policy_dialog_button_margin = 0x7f070094;
        public static int msdk_policy_dialog_button_width = 0x7f070095;
        public static int msdk_policy_dialog_content_height = 0x7f070096;
        public static int msdk_policy_dialog_content_land_height = 0x7f070097;
        public static int msdk_policy_dialog_content_land_margin = 0x7f070098;
        public static int msdk_policy_dialog_content_land_padding = 0x7f070099;
        public static int msdk_policy_dialog_content_margin = 0x7f07009a;
        public static int msdk_policy_dialog_content_padding = 0x7f07009b;
        public static int msdk_policy_dialog_title_land_margin = 0x7f07009c;
        public static int msdk_policy_dialog_title_land_textsize = 0x7f07009d;
        public static int msdk_policy_dialog_title_margin = 0x7f07009e;
        public static int msdk_policy_dialog_title_textsize = 0x7f07009f;
        public static int msdk_policy_dialog_window_grey_bg_height = 0x7f0700a0;
        public static int msdk_policy_dialog_window_grey_bg_width = 0x7f0700a1;
        public static int msdk_policy_dialog_window_height = 0x7f0700a2;
        public static int msdk_policy_dialog_window_width = 0x7f0700a3;
        public static int msdk_policy_large_button_height = 0x7f0700a4;
        public static int msdk_policy_large_button_width = 0x7f0700a5;
        public static int msdk_policy_layout_button_group_height = 0x7f0700a6;
        public static int msdk_policy_layout_title_text_size = 0x7f0700a7;
        public static int msdk_policy_popup_window_grey_bg_height = 0x7f0700a8;
        public static int msdk_policy_popup_window_grey_bg_width = 0x7f0700a9;
        public static int msdk_policy_popup_window_height = 0x7f0700aa;
        public static int msdk_policy_popup_window_height_second = 0x7f0700ab;
        public static int msdk_policy_popup_window_width = 0x7f0700ac;
        public static int msdk_policy_popup_window_width_second = 0x7f0700ad;
        public static int msdk_policy_positive_space_width_12dp = 0x7f0700ae;
        public static int msdk_policy_positive_space_width_16dp = 0x7f0700af;
        public static int msdk_policy_positive_space_width_24dp = 0x7f0700b0;
        public static int msdk_policy_positive_space_width_30dp = 0x7f0700b1;
        public static int msdk_policy_small_button_height = 0x7f0700b2;
        public static int msdk_policy_small_button_margin = 0x7f0700b3;
        public static int msdk_policy_small_button_width = 0x7f0700b4;
        public static int msdk_popup_dialog_common_bt_margin = 0x7f0700b5;
        public static int msdk_popup_dialog_common_bt_size = 0x7f0700b6;
        public static int msdk_popup_richtext_dialog_button_height = 0x7f0700b7;
        public static int msdk_popup_richtext_dialog_button_width = 0x7f0700b8;
        public static int msdk_popup_richtext_dialog_layout_height = 0x7f0700b9;
        public static int msdk_popup_richtext_dialog_layout_width = 0x7f0700ba;
        public static int msdk_popup_richtext_dialog_richtext_height = 0x7f0700bb;
        public static int msdk_popup_richtext_dialog_richtext_padding = 0x7f0700bc;
        public static int msdk_popup_webview_dialog_refresh_bt_size = 0x7f0700bd;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int msdk_policy_bg = 0x7f080097;
        public static int msdk_policy_confirm_button_bg = 0x7f080098;
        public static int msdk_policy_confirm_button_bg_pressed = 0x7f080099;
        public static int msdk_policy_confirm_button_selector = 0x7f08009a;
        public static int msdk_policy_dialog_bg = 0x7f08009b;
        public static int msdk_policy_dialog_grey_bg = 0x7f08009c;
        public static int msdk_policy_grey_bg = 0x7f08009d;
        public static int msdk_policy_layout_button_group_bg = 0x7f08009e;
        public static int msdk_policy_layout_inner_window_bg = 0x7f08009f;
        public static int msdk_policy_other_button_bg = 0x7f0800a0;
        public static int msdk_policy_other_button_bg_pressed = 0x7f0800a1;
        public static int msdk_policy_other_button_selector = 0x7f0800a2;
        public static int msdk_popup_back = 0x7f0800a3;
        public static int msdk_popup_close = 0x7f0800a4;
        public static int msdk_popup_refresh = 0x7f0800a5;
        public static int msdkpopup_dialog_button_bg = 0x7f0800b3;
        public static int msdkpopup_dialog_other_button_bg = 0x7f0800b4;
        public static int msdkpopup_dialog_window_write_bg = 0x7f0800b5;

        private drawable() {
        }
    }

    public static final class id {
        public static int msdk_perimission_layout = 0x7f0900b2;
        public static int msdk_perimission_layout_second = 0x7f0900b3;
        public static int msdk_permission_btn_layout = 0x7f0900b4;
        public static int msdk_permission_confirm_btn = 0x7f0900b5;
        public static int msdk_permission_content_tv = 0x7f0900b6;
        public static int msdk_permission_second_btn_layout = 0x7f0900b7;
        public static int msdk_permission_second_confirm_btn = 0x7f0900b8;
        public static int msdk_permission_second_content_tv = 0x7f0900b9;
        public static int msdk_permission_second_quit_btn = 0x7f0900ba;
        public static int msdk_permission_second_setting_btn = 0x7f0900bb;
        public static int msdk_permission_second_title_tv = 0x7f0900bc;
        public static int msdk_permission_title_tv = 0x7f0900bd;
        public static int msdk_policy_btn_layout = 0x7f0900be;
        public static int msdk_policy_confirm_btn = 0x7f0900bf;
        public static int msdk_policy_content_tv = 0x7f0900c0;
        public static int msdk_policy_layout = 0x7f0900c1;
        public static int msdk_policy_reject_btn = 0x7f0900c2;
        public static int msdk_policy_title_tv = 0x7f0900c3;
        public static int msdkpopup_policy_dialog_cancel = 0x7f0900c4;
        public static int msdkpopup_policy_dialog_confirm = 0x7f0900c5;
        public static int msdkpopup_policy_dialog_content = 0x7f0900c6;
        public static int msdkpopup_policy_dialog_html_view = 0x7f0900c7;
        public static int msdkpopup_richtext_dialog_cancel = 0x7f0900c8;
        public static int msdkpopup_richtext_dialog_close = 0x7f0900c9;
        public static int msdkpopup_richtext_dialog_confirm = 0x7f0900ca;
        public static int msdkpopup_richtext_dialog_content = 0x7f0900cb;
        public static int msdkpopup_richtext_dialog_html_view = 0x7f0900cc;
        public static int msdkpopup_webview_dialog_back = 0x7f0900cd;
        public static int msdkpopup_webview_dialog_close = 0x7f0900ce;
        public static int msdkpopup_webview_dialog_container = 0x7f0900cf;
        public static int msdkpopup_webview_dialog_refresh = 0x7f0900d0;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_msdk_policy = 0x7f0c001c;
        public static int activity_msdk_policy_v2 = 0x7f0c001d;
        public static int msdk_permission_layout = 0x7f0c002a;
        public static int msdk_permission_layout_second = 0x7f0c002b;
        public static int msdk_policy_layout = 0x7f0c002c;
        public static int msdkpopup_dialog_fragment_layout = 0x7f0c0032;
        public static int msdkpopup_dialog_policy_layout = 0x7f0c0033;
        public static int msdkpopup_dialog_richtext_layout = 0x7f0c0034;
        public static int msdkpopup_dialog_webview_layout = 0x7f0c0035;

        private layout() {
        }
    }

    public static final class string {
        public static int msdk_permission_layout_confirm_button_text = 0x7f10007f;
        public static int msdk_permission_layout_second_confirm_button_text = 0x7f100080;
        public static int msdk_permission_layout_second_quit_button_text = 0x7f100081;
        public static int msdk_permission_layout_second_request_permission_msg = 0x7f100082;
        public static int msdk_permission_layout_second_setting_button_text = 0x7f100083;
        public static int msdk_permission_layout_second_title = 0x7f100084;
        public static int msdk_permission_layout_title = 0x7f100085;
        public static int msdk_policy_layout_confirm_button_text = 0x7f100086;
        public static int msdk_policy_layout_reject_button_text = 0x7f100087;
        public static int msdk_policy_layout_title = 0x7f100088;
        public static int msdkpopup_dialog_common_agree = 0x7f100090;
        public static int msdkpopup_dialog_common_cancel = 0x7f100091;
        public static int msdkpopup_dialog_common_confirm = 0x7f100092;
        public static int msdkpopup_dialog_common_reject = 0x7f100093;

        private string() {
        }
    }

    public static final class style {
        public static int MSDKPolicyTheme = 0x7f1100b8;
        public static int MSDKPopupDefaultDialog = 0x7f1100b9;
        public static int MSDKPopupDialogWindowAnim = 0x7f1100ba;
        public static int MSDK_Policy_Confirm_Button_Large = 0x7f1100ad;
        public static int MSDK_Policy_Confirm_Button_Large_Size = 0x7f1100ae;
        public static int MSDK_Policy_Confirm_Button_Small = 0x7f1100af;
        public static int MSDK_Policy_Confirm_Button_Small_Size = 0x7f1100b0;
        public static int MSDK_Policy_Content_Window = 0x7f1100b1;
        public static int MSDK_Policy_Other_Button_Large = 0x7f1100b2;
        public static int MSDK_Policy_Other_Button_Small = 0x7f1100b3;
        public static int MSDK_Policy_Popup = 0x7f1100b4;
        public static int MSDK_Policy_Popup_Permission_Second = 0x7f1100b5;
        public static int MSDK_Policy_Title = 0x7f1100b6;
        public static int MSDK_Policy_Window_Inner = 0x7f1100b7;
        public static int msdk_dialog_button_default = 0x7f110194;
        public static int msdk_dialog_button_land = 0x7f110195;
        public static int msdk_dialog_button_land_other = 0x7f110196;
        public static int msdk_dialog_button_other = 0x7f110197;

        private style() {
        }
    }
}
