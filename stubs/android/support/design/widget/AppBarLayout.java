// Stand-in for the design library's AppBarLayout: a vertical LinearLayout that collapses by sliding up to its minimum height.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setExpanded(boolean expanded) {
        // Moves at once; the library animates.
        setTranslationY(expanded ? 0f : -(getHeight() - getMinimumHeight()));
    }
}
