package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        public static final int notification_action_color_filter = 2131099863;
        public static final int notification_icon_bg_color = 2131099864;
        public static final int notification_material_background_media_default_color = 2131099865;
        public static final int primary_text_default_material_dark = 2131099872;
        public static final int ripple_material_light = 2131099878;
        public static final int secondary_text_default_material_dark = 2131099881;
        public static final int secondary_text_default_material_light = 2131099882;
        public static final int viewfinder_border = 2131099900;
        public static final int viewfinder_laser = 2131099901;
        public static final int viewfinder_mask = 2131099902;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int status_bar_notification_info_maxnum = 2131427349;
        public static final int viewfinder_border_length = 2131427350;
        public static final int viewfinder_border_width = 2131427351;
    }
}
