// Stand-in for the design library's CoordinatorLayout: a FrameLayout that lets each child's Behavior (app:layout_behavior, a class name) place that child after layout.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out by FrameLayout before their behavior runs, and onLayoutChild's
        // result is ignored, unlike the design library, where a behavior returning true replaces
        // the default layout.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                Behavior behavior = ((LayoutParams) child.getLayoutParams()).getBehavior();
                if (behavior != null) {
                    behavior.onLayoutChild(this, child, getLayoutDirection());
                }
            }
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private Behavior<?> behavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /** A layout_behavior naming a class that is not present leaves the child without a behavior. */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            int attr = context.getResources().getIdentifier("layout_behavior", "attr", context.getPackageName());
            if (attr == 0) {
                return;
            }
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            String name = a.getString(0);
            a.recycle();
            if (name == null) {
                return;
            }
            try {
                Class<?> type = Class.forName(name, true, context.getClassLoader());
                behavior = (Behavior<?>) type.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (ClassNotFoundException e) {
                behavior = null;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not inflate Behavior subclass " + name, e);
            }
        }

        public Behavior<?> getBehavior() {
            return behavior;
        }

        public void setBehavior(Behavior<?> behavior) {
            this.behavior = behavior;
        }
    }

    public abstract static class Behavior<V extends View> {
        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
        }

        public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
            return false;
        }
    }
}
