// Stand-in for the design library's BottomSheetBehavior: keeps a CoordinatorLayout child at the bottom, showing its peek height when collapsed and all of it when expanded.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private static final int PEEK_HEIGHT_AUTO = -1;

    private int peekHeight = PEEK_HEIGHT_AUTO;
    private int state = STATE_COLLAPSED;
    private BottomSheetCallback callback;
    // Known from the first layout on.
    private V view;
    private int parentWidth;
    private int parentHeight;

    public BottomSheetBehavior() {
    }

    /** Reads app:behavior_peekHeight (a dimension); without it the peek height is worked out from the parent's size. */
    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("behavior_peekHeight", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            peekHeight = a.getDimensionPixelSize(0, PEEK_HEIGHT_AUTO);
            a.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        view = child;
        parentWidth = parent.getWidth();
        parentHeight = parent.getHeight();
        child.offsetTopAndBottom(topFor(state) - child.getTop());
        return true;
    }

    private int topFor(int state) {
        int expandedTop = Math.max(0, parentHeight - view.getHeight());
        if (state == STATE_EXPANDED) {
            return expandedTop;
        }
        // The auto peek height has a floor of 0 here, unlike the design library, whose floor is
        // its minimum peek height dimension.
        int peek = peekHeight == PEEK_HEIGHT_AUTO ? Math.max(0, parentHeight - parentWidth * 9 / 16) : peekHeight;
        return Math.max(expandedTop, parentHeight - peek);
    }

    public final int getState() {
        return state;
    }

    /**
     * Moves the sheet at once; if it has been laid out, the callback then gets onSlide (1 expanded,
     * 0 collapsed) and onStateChanged.
     */
    public final void setState(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        if (view == null) {
            return;
        }
        // The sheet jumps straight to place, with no drag handling and no STATE_SETTLING report,
        // unlike the design library, which animates the move and reports settling first.
        view.offsetTopAndBottom(topFor(state) - view.getTop());
        if (callback != null) {
            callback.onSlide(view, state == STATE_EXPANDED ? 1f : 0f);
            callback.onStateChanged(view, state);
        }
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
