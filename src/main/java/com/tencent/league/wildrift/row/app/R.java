package com.tencent.league.wildrift.row.app;

public final class R {
    private R() {
    }

    ;

    public static final class drawable {
        public static int bkg = 0x7f080050;
        public static int ic_launcher = 0x7f080091;

        private drawable() {
        }
    }

    public static final class id {
        public static int alert_text = 0x7f090040;
        public static int background_img_root = 0x7f09004a;
        public static int background_img_view = 0x7f09004b;
        public static int dialog_title = 0x7f090079;
        public static int progress_percent_text = 0x7f0900e7;
        public static int splash_video_root = 0x7f090111;
        public static int splash_video_view = 0x7f090112;
        public static int unity_player_root = 0x7f090143;

        private id() {
        }
    }

    public static final class layout {
        public static int row_alertdialog_layout = 0x7f0c0048;
        public static int row_small_activity_layout = 0x7f0c0049;

        private layout() {
        }
    }

    public static final class string {
        public static int alert_dialog_title = 0x7f10002c;
        public static int apk_broken_need_reinstall = 0x7f10002e;
        public static int app_name = 0x7f10002f;
        public static int button_ok = 0x7f100031;
        public static int facebook_app_id = 0x7f100067;
        public static int facebook_client_token = 0x7f100068;
        public static int fb_login_protocol_scheme = 0x7f10006a;
        public static int no_enough_space_copy_and_decompress = 0x7f100094;
        public static int start_wild_rift = 0x7f1000b1;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 0x7f110005;
        public static int AppTheme = 0x7f110006;

        private style() {
        }
    }
}
