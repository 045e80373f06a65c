package com.belvalix.fox.airunlock;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int transparent=0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int cold=0x7f020000;
        public static final int hot=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int moltonuvoloso=0x7f020004;
        public static final int nebbia=0x7f020005;
        public static final int neonhand=0x7f020006;
        public static final int neonhandon=0x7f020007;
        public static final int neve=0x7f020008;
        public static final int nuvoloso=0x7f020009;
        public static final int pioggia=0x7f02000a;
        public static final int poconuvoloso=0x7f02000b;
        public static final int poconuvolosonotte=0x7f02000c;
        public static final int pocopiovoso=0x7f02000d;
        public static final int pocopiovosonotte=0x7f02000e;
        public static final int sole=0x7f02000f;
        public static final int sole_notte=0x7f020010;
        public static final int star=0x7f020011;
        public static final int status=0x7f020012;
        public static final int temporale=0x7f020013;
        public static final int tornado=0x7f020014;
        public static final int windy=0x7f020015;
    }
    public static final class id {
        public static final int adView=0x7f09000c;
        public static final int digittext=0x7f090014;
        public static final int glowdate=0x7f090010;
        public static final int glowtime=0x7f09000e;
        public static final int hand=0x7f090013;
        public static final int handOn=0x7f09000b;
        public static final int lockscreen=0x7f09000d;
        public static final int ltime=0x7f090002;
        public static final int maintext=0x7f090000;
        public static final int radios=0x7f090009;
        public static final int rate=0x7f090016;
        public static final int share=0x7f090015;
        public static final int simbolo=0x7f090011;
        public static final int swipe=0x7f09000a;
        public static final int temp=0x7f090012;
        public static final int time=0x7f090003;
        public static final int toggleservice=0x7f090001;
        public static final int type=0x7f090008;
        public static final int typegroup=0x7f090007;
        public static final int vibrate=0x7f090005;
        public static final int vibratecheck=0x7f090006;
        public static final int vibrogroup=0x7f090004;
        public static final int weather=0x7f09000f;
    }
    public static final class layout {
        public static final int activity_main_unlock=0x7f030000;
        public static final int dismisser=0x7f030001;
        public static final int lockscreen=0x7f030002;
    }
    public static final class menu {
        public static final int main_unlock=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int beware_text=0x7f05001d;
        public static final int beware_title=0x7f05001c;
        public static final int choose_hand=0x7f05000e;
        public static final int dom=0x7f050026;
        public static final int fine=0x7f05001f;
        public static final int gio=0x7f050023;
        public static final int hand_on=0x7f05000c;
        public static final int left=0x7f05000f;
        public static final int lun=0x7f050020;
        public static final int main=0x7f050002;
        public static final int mar=0x7f050021;
        public static final int mer=0x7f050022;
        public static final int noback=0x7f050012;
        public static final int noproximity=0x7f050015;
        public static final int noproxtitle=0x7f050014;
        public static final int off=0x7f05001a;
        public static final int ok=0x7f050016;
        public static final int on=0x7f050019;
        public static final int put_hand=0x7f050005;
        public static final int rate_menu=0x7f050018;
        public static final int right=0x7f050010;
        public static final int sab=0x7f050025;
        public static final int settings=0x7f05001e;
        public static final int share=0x7f050017;
        public static final int share_text=0x7f05001b;
        public static final int sound=0x7f050009;
        public static final int start=0x7f050003;
        public static final int stop=0x7f050004;
        public static final int swipe=0x7f05000b;
        public static final int swipe_on=0x7f050006;
        public static final int thanks=0x7f050013;
        public static final int time=0x7f050007;
        public static final int time_selected=0x7f05000d;
        public static final int type=0x7f05000a;
        public static final int ven=0x7f050024;
        public static final int vibration=0x7f050008;
        public static final int wallpaper=0x7f050011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int Transparent=0x7f060002;
    }
}
