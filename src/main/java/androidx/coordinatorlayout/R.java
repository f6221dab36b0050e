package androidx.coordinatorlayout;

public final class R
{
    private R()
    {
    }

    public static final class attr
    {
        public static final int coordinatorLayoutStyle = 2130968971;

        public static final int keylines = 2130969380;

        public static final int layout_anchor = 2130969391;

        public static final int layout_anchorGravity = 2130969392;

        public static final int layout_behavior = 2130969394;

        public static final int layout_dodgeInsetEdges = 2130969443;

        public static final int layout_insetEdge = 2130969454;

        public static final int layout_keyline = 2130969455;

        public static final int statusBarBackground = 2130969933;

        private attr()
        {
        }
    }

    public static final class id
    {
        public static final int bottom = 2131427509;

        public static final int end = 2131427895;

        public static final int left = 2131428254;

        public static final int none = 2131428476;

        public static final int right = 2131428620;

        public static final int start = 2131428752;

        public static final int top = 2131429026;

        private id()
        {
        }
    }

    public static final class style
    {
        public static final int Widget_Support_CoordinatorLayout = 2132084356;

        private style()
        {
        }
    }

    public static final class styleable
    {
        public static final int[] CoordinatorLayout = {2130969380, 2130969933};

        public static final int CoordinatorLayout_keylines = 0;

        public static final int CoordinatorLayout_statusBarBackground = 1;

        public static final int[] CoordinatorLayout_Layout =
                {android.R.attr.layout_gravity, 2130969391, 2130969392, 2130969394, 2130969443,
                        2130969454, 2130969455};

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

        public static final int CoordinatorLayout_Layout_layout_anchor = 1;

        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

        public static final int CoordinatorLayout_Layout_layout_behavior = 3;

        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable()
        {
        }
    }
}
