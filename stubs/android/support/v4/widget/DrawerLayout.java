// Stand-in for the support library's DrawerLayout: a FrameLayout whose children with a left/right (start/end) layout_gravity are drawers, shown when open and INVISIBLE when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerSide(child) != 0) {
            child.setVisibility(INVISIBLE);
        }
    }

    public void openDrawer(int gravity, boolean animate) {
        // animate is ignored and a gravity without a drawer does nothing here; the library's
        // DrawerLayout slides the drawer in and throws IllegalArgumentException when no drawer has
        // that gravity.
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) == side) {
                child.setVisibility(VISIBLE);
            }
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) != 0) {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for the content. */
    private int drawerSide(View child) {
        if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }
}
