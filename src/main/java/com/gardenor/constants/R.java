package com.gardenor.constants;

public final class R {

    private R() {}

    public static final class bool {
        private bool() {}

        public static final int activity_window_is_translucent = 2131034114;
        public static final int easy_is_landscape = 2131034126;
        public static final int easy_is_tablet = 2131034127;
    }

    public static final class color {
        private color() {}

        public static final int easy_black = 2131099888;
        public static final int easy_grey_d8 = 2131099892;
        public static final int easy_ripple_color = 2131099909;
    }

    public static final class drawable {
        private drawable() {}

        public static final int easy_ripple_selection = 2131231037;
    }
}
