package androidx.recyclerview;

public final class R {

    private R() {}

    public static final class id {

        public static int item_touch_helper_previous_elevation = 0x7f090098;

        private id() {}
    }

    public static final class dimen {

        public static int fastscroll_default_thickness = 0x7f070074;

        public static int fastscroll_margin = 0x7f070075;

        public static int fastscroll_minimum_range = 0x7f070076;

        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f070082;

        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f070083;

        public static int item_touch_helper_swipe_escape_velocity = 0x7f070084;

        private dimen() {}
    }

    public static final class attr {

        public static int fastScrollEnabled = 0x7f0400ab;

        public static int fastScrollHorizontalThumbDrawable = 0x7f0400ac;

        public static int fastScrollHorizontalTrackDrawable = 0x7f0400ad;

        public static int fastScrollVerticalThumbDrawable = 0x7f0400ae;

        public static int fastScrollVerticalTrackDrawable = 0x7f0400af;

        public static int layoutManager = 0x7f0400d2;

        public static int recyclerViewStyle = 0x7f04010c;

        public static int reverseLayout = 0x7f04010e;

        public static int spanCount = 0x7f040121;

        public static int stackFromEnd = 0x7f040128;

        private attr() {}
    }

    public static final class styleable {

        public static int RecyclerView_android_clipToPadding = 0x00000001;

        public static int RecyclerView_android_descendantFocusability = 0x00000002;

        public static int RecyclerView_android_orientation = 0x00000000;

        public static int RecyclerView_fastScrollEnabled = 0x00000003;

        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;

        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;

        public static int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;

        public static int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;

        public static int RecyclerView_layoutManager = 0x00000008;

        public static int RecyclerView_reverseLayout = 0x00000009;

        public static int RecyclerView_spanCount = 0x0000000a;

        public static int RecyclerView_stackFromEnd = 0x0000000b;

        public static int[] RecyclerView = {
            0x010100c4, 0x010100eb, 0x010100f1, 0x7f0400ab, 0x7f0400ac, 0x7f0400ad,
            0x7f0400ae, 0x7f0400af, 0x7f0400d2, 0x7f04010e, 0x7f040121, 0x7f040128
        };

        private styleable() {}
    }
}
