package com.calterex.btsmart;

/**
 * Provides access to the application resources.
 * 
 */
public final class R
{
    public static final class id
    {
        public static final int name    = 0x7f0a0056;
        public static final int address = 0x7f0a0057;
        public static final int rssi    = 0x7f0a0058;

        // Controls
        public static final int buttonScan    = 0x7f0a001c;
        public static final int scanListView  = 0x7f0a001d;
    }

    public static final class layout
    {
        public static final int list_row             = 0x7f03000b;
        public static final int activity_scan_results = 0x7f030003;
    }

    public static final class drawable
    {
        public static final int scan_button_style = 0x7f02002a;
        public static final int button_scan_normal = 0x7f020009;
        public static final int button_scan_disabled = 0x7f020008;
        public static final int button_scan_pressed = 0x7f02000a;
        public static final int ic_launcher = 0x7f020015;
        public static final int nexus4_background = 0x7f02001e;
    }

    public static final class color
    {
        public static final int background = 0x7f060000;
        public static final int device_name = 0x7f060001;
        public static final int rssi = 0x7f060003;
        public static final int status = 0x7f060002;
    }

    public static final class dimen
    {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }

    public static final class string
    {
        public static final int app_name = 0x7f080000;
        public static final int action_settings = 0x7f080001;
        public static final int button_text_scan = 0x7f080003;
        public static final int title_activity_main = 0x7f080005;

        // Status text shown in connect activity
        public static final int connecting_status = 0x7f080002;
        public static final int connected_status = 0x7f080004;
    }

    public static final class style
    {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
    }
}
