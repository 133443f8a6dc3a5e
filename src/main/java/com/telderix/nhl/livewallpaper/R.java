package com.telderix.nhl.livewallpaper;

public final class R {
    public static final class array {
        public static final int bg_names=0x7f090001;
        public static final int team_names=0x7f090000;
    }
    public static final class attr {
        public static final int checkAll=0x7f010000;
        public static final int separator=0x7f010001;
    }
    public static final class color {
        public static final int lock_bg=0x7f060001;
        public static final int lock_text_color=0x7f060002;
        public static final int title_color=0x7f060000;
    }
    public static final class dimen {
        public static final int padding_large=0x7f070002;
        public static final int padding_medium=0x7f070001;
        public static final int padding_small=0x7f070000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int button=0x7f020001;
        public static final int check=0x7f020002;
        public static final int close=0x7f020003;
        public static final int facebook_icon=0x7f020004;
        public static final int fx=0x7f020005;
        public static final int ic_action_search=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int leadbolt=0x7f020009;
        public static final int like=0x7f02000a;
        public static final int lock=0x7f02000b;
        public static final int play=0x7f02000c;
        public static final int small_logo=0x7f02000d;
    }
    public static final class id {
        public static final int ImageView01=0x7f0a0022;
        public static final int ImageView02=0x7f0a0025;
        public static final int ImageView03=0x7f0a0003;
        public static final int LinearLayout01=0x7f0a0011;
        public static final int LinearLayout02=0x7f0a0004;
        public static final int ScrollView1=0x7f0a0000;
        public static final int TextView01=0x7f0a0010;
        public static final int TextView02=0x7f0a000f;
        public static final int TextView03=0x7f0a0006;
        public static final int TextView04=0x7f0a0020;
        public static final int TextView05=0x7f0a0005;
        public static final int adView=0x7f0a0001;
        public static final int anti_fade=0x7f0a001b;
        public static final int axis=0x7f0a0017;
        public static final int bg_names=0x7f0a000c;
        public static final int bg_names_s=0x7f0a000e;
        public static final int checks=0x7f0a0014;
        public static final int fx=0x7f0a0013;
        public static final int gyro=0x7f0a0015;
        public static final int imageView1=0x7f0a001f;
        public static final int imageView2=0x7f0a0008;
        public static final int imageView3=0x7f0a000d;
        public static final int imgs=0x7f0a0012;
        public static final int leadbolt=0x7f0a0021;
        public static final int like=0x7f0a0024;
        public static final int like_text=0x7f0a0026;
        public static final int play=0x7f0a001e;
        public static final int recover=0x7f0a001d;
        public static final int select=0x7f0a0002;
        public static final int spin=0x7f0a0016;
        public static final int team_names=0x7f0a0007;
        public static final int team_names_s=0x7f0a0009;
        public static final int textView1=0x7f0a000a;
        public static final int textView2=0x7f0a000b;
        public static final int textView3=0x7f0a0023;
        public static final int touch=0x7f0a001c;
        public static final int x_angle=0x7f0a0018;
        public static final int y_angle=0x7f0a0019;
        public static final int z_angle=0x7f0a001a;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int bg_names=0x7f050003;
        public static final int bg_names_summary=0x7f050005;
        public static final int complete_offer=0x7f050007;
        public static final int desc=0x7f05000e;
        public static final int enable_gyro=0x7f050011;
        public static final int enable_touch=0x7f050017;
        public static final int fade_one_selected=0x7f050013;
        public static final int hello=0x7f050000;
        public static final int like=0x7f050008;
        public static final int link=0x7f05000d;
        public static final int message=0x7f05000b;
        public static final int name=0x7f05000c;
        public static final int pic=0x7f05000f;
        public static final int play=0x7f05000a;
        public static final int recover_angle=0x7f050018;
        public static final int select_wallpaper=0x7f050019;
        public static final int selection_desc=0x7f05001a;
        public static final int spinning=0x7f050012;
        public static final int team_names=0x7f050002;
        public static final int team_names_summary=0x7f050004;
        public static final int thanks_for_like=0x7f050010;
        public static final int unlock_all_logos=0x7f050006;
        public static final int verify=0x7f050009;
        public static final int x_angle=0x7f050014;
        public static final int y_angle=0x7f050015;
        public static final int z_angle=0x7f050016;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
    public static final class styleable {
        /** Attributes that can be used with a ListPreferenceMultiSelect.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ListPreferenceMultiSelect_checkAll com.telderix.nhl.livewallpaper:checkAll}</code></td><td></td></tr>
           <tr><td><code>{@link #ListPreferenceMultiSelect_separator com.telderix.nhl.livewallpaper:separator}</code></td><td></td></tr>
           </table>
           @see #ListPreferenceMultiSelect_checkAll
           @see #ListPreferenceMultiSelect_separator
         */
        public static final int[] ListPreferenceMultiSelect={
            0x7f010000, 0x7f010001
        };
        public static final int ListPreferenceMultiSelect_checkAll=0;
        public static final int ListPreferenceMultiSelect_separator=1;
    }
    public static final class xml {
        public static final int livewallpaper=0x7f040000;
        public static final int preferences=0x7f040001;
    }
}
