package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static final int fastScrollEnabled = 2130968937;
        public static final int fastScrollHorizontalThumbDrawable = 2130968938;
        public static final int fastScrollHorizontalTrackDrawable = 2130968939;
        public static final int fastScrollVerticalThumbDrawable = 2130968940;
        public static final int fastScrollVerticalTrackDrawable = 2130968941;
        public static final int layoutManager = 2130969055;
        public static final int recyclerViewStyle = 2130969268;
        public static final int reverseLayout = 2130969273;
        public static final int spanCount = 2130969311;
        public static final int stackFromEnd = 2130969322;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165348;
        public static final int fastscroll_margin = 2131165349;
        public static final int fastscroll_minimum_range = 2131165350;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165366;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165367;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165368;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131296590;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130969055, 2130969273, 2130969311, 2130969322};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }

    private R() {
    }
}
