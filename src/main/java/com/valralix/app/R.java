package com.valralix.app;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int package_name = 0x7f0f00ab;
        public static int custom_url_scheme = 0x7f0f0030;
        public static int title_activity_main = 0x7f0f00b8;
        public static int app_name = 0x7f0f001c;
        public static int generation_completed_notification_channel = 0x7f0f003a;
        public static int generation_completed_notification_channel_description = 0x7f0f003b;
        public static int generation_paused_notification_title = 0x7f0f0042;
        public static int generation_paused_notification_body = 0x7f0f0041;
        public static int generation_completed_notification_title = 0x7f0f003c;
        public static int generation_completed_notification_body = 0x7f0f0039;
        public static int generation_notification_channel_description = 0x7f0f003f;
        public static int generation_notification_channel = 0x7f0f003e;
        public static int generation_notification_title = 0x7f0f0040;
        public static int generation_notification_body = 0x7f0f003d;
    }

    public static final class color {
        private color() {}

        public static int colorAccent = 0x7f050033;
        public static int colorPrimary = 0x7f050034;
        public static int colorPrimaryDark = 0x7f050035;
        public static int ic_launcher_background = 0x7f050066;
        public static int native_launch_background = 0x7f0502f5;
        public static int native_launch_text = 0x7f0502f6;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f070093;
        public static int splash_background = 0x7f0700e9;
        public static int splash = 0x7f0700e8;
        public static int ic_stat_generation = 0x7f07009c;
        public static int ic_launcher_foreground = 0x7f070094;
    }

    public static final class id {
        private id() {}

        public static int launch_brand_container = 0x7f0800d1;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
        public static int launch_screen = 0x7f0b002f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }

    public static final class xml {
        private xml() {}

        public static int config = 0x7f120000;
        public static int file_paths = 0x7f120001;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f10000b;
        public static int AppTheme_NoActionBar = 0x7f10000c;
        public static int AppTheme_NoActionBarLaunch = 0x7f10000d;
    }
}
