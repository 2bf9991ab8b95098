package com.valritor.cubewallpaper;

public final class R {
    public static final class array {
        public static final int wallp_ampl = 0x7f050000;
        public static final int wallp_amplprefix = 0x7f050001;
        public static final int wallp_dets = 0x7f050002;
        public static final int wallp_detsprefix = 0x7f050003;
        public static final int wallp_speed = 0x7f050004;
        public static final int wallp_speedprefix = 0x7f050005;
        public static final int wallp_strstyle = 0x7f050006;
        public static final int wallp_strstyleprefix = 0x7f050007;
        public static final int wallp_style = 0x7f050008;
        public static final int wallp_styleprefix = 0x7f050009;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back = 0x7f020000;
        public static final int bigflag = 0x7f020001;
        public static final int bigflag_true = 0x7f020002;
        public static final int ic_launcher_wallpaper = 0x7f020003;
    }
    public static final class id {
        public static final int color_picker_view = 0x7f070000;
        public static final int new_color_panel = 0x7f070002;
        public static final int old_color_panel = 0x7f070001;
    }
    public static final class layout {
        public static final int dialog_color_picker = 0x7f030000;
        public static final int main = 0x7f030001;
    }
    public static final class string {
        public static final int amplitudetext = 0x7f060000;
        public static final int color1_summary = 0x7f060001;
        public static final int color1_title = 0x7f060002;
        public static final int color2_summary = 0x7f060003;
        public static final int color2_title = 0x7f060004;
        public static final int color3_summary = 0x7f060005;
        public static final int color3_title = 0x7f060006;
        public static final int color4_summary = 0x7f060007;
        public static final int color4_title = 0x7f060008;
        public static final int detailstitle = 0x7f060009;
        public static final int detailtext = 0x7f06000a;
        public static final int dialog_color_picker = 0x7f06000b;
        public static final int pref_category = 0x7f06000c;
        public static final int prefbackkind = 0x7f06000d;
        public static final int preftexkind = 0x7f06000e;
        public static final int press_color_to_apply = 0x7f06000f;
        public static final int rightlook1 = 0x7f060010;
        public static final int rightlooktext = 0x7f060011;
        public static final int shadowstext = 0x7f060012;
        public static final int shadowstitle = 0x7f060013;
        public static final int stretchstyletext = 0x7f060014;
        public static final int stretchstyletitle = 0x7f060015;
        public static final int styletext = 0x7f060016;
        public static final int styletitle = 0x7f060017;
        public static final int wavesamplitude = 0x7f060018;
        public static final int wavesspeed1 = 0x7f060019;
        public static final int wavesspeedtext = 0x7f06001a;
    }
    public static final class xml {
        public static final int cube1 = 0x7f040000;
        public static final int cube2_settings = 0x7f040001;
    }
}
