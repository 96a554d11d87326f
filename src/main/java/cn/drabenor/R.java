package cn.drabenor;

public final class R {
	
	public static final class styleable {
		public static final int[] CircleImageView = { 0x7f01001f, 0x7f010020 };
		public static final int CircleImageView_border_color = 1;
		public static final int CircleImageView_border_width = 0;
		public static final int[] SwipeLayout = { 0x7f010043, 0x7f010044,
				0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048 };
		public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
		public static final int SwipeLayout_drag_edge = 0;
		public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
		public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
		public static final int SwipeLayout_topEdgeSwipeOffset = 3;
		public static final int SwipeLayout_show_mode = 5;

		public styleable() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f0a002a;
	}

	public static final class id {
		public static final int bottom = 0x7f080028;
		public static final int lay_down = 0x7f08002c;
		public static final int left = 0x7f080029;
		public static final int pull_out = 0x7f08002d;
		public static final int right = 0x7f08002a;
		public static final int top = 0x7f08002b;
	}

	public static final class attr {
		public static final int border_color = 0x7f010020;
		public static final int border_width = 0x7f01001f;
		public static final int bottomEdgeSwipeOffset = 0x7f010047;
		public static final int drag_edge = 0x7f010043;
		public static final int leftEdgeSwipeOffset = 0x7f010044;
		public static final int rightEdgeSwipeOffset = 0x7f010045;
		public static final int show_mode = 0x7f010048;
		public static final int topEdgeSwipeOffset = 0x7f010046;
	}
}
