package ue.systembartint;

public final class R {
    public static final class color {
        public static final int actionbar_bg=0x7f0d0006;
        public static final int statusbar_bg=0x7f0d00b4;
    }

    public static final class string {
        public static final int app_name=0x7f070093;
        public static final int color_example=0x7f070165;
        public static final int default_example=0x7f07023f;
        public static final int ipsum=0x7f070424;
        public static final int match_actionbar_example=0x7f070483;
        public static final int set=0x7f070797;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f09000b;
        public static final int activity_vertical_margin=0x7f09002a;
    }

    public static final class style {
        public static final int ActionBarTheme=0x7f0b0066;
        public static final int AppBaseTheme=0x7f0b0069;
        public static final int AppTheme=0x7f0b006a;
        public static final int FullBleedTheme=0x7f0b0084;
    }
}
