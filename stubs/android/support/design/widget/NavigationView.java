// Stand-in for the design library's NavigationView: a vertical list of the app:headerLayout view and then one TextView row per item of the app:menu menu; tapping a row selects its item.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {
    private final List<View> headerViews = new ArrayList<>();
    private final Menu menu;
    private final List<TextView> rows = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int headerLayout = resourceAttr(context, attrs, "headerLayout");
        if (headerLayout != 0) {
            View header = LayoutInflater.from(context).inflate(headerLayout, this, false);
            headerViews.add(header);
            addView(header);
        }
        menu = new PopupMenu(context, this).getMenu();
        int menuRes = resourceAttr(context, attrs, "menu");
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        // Only top-level items get rows and only their titles are shown. Icons, dividers and
        // submenu entries are not drawn, unlike the design library. Items hidden at this point
        // never get a row.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(context);
            row.setId(item.getItemId());
            row.setText(item.getTitle());
            row.setTag(item);
            row.setOnClickListener(v -> select(item));
            rows.add(row);
            addView(row);
        }
        showChecked();
    }

    private static int resourceAttr(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attr == 0) {
            return 0;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
        int resource = a.getResourceId(0, 0);
        a.recycle();
        return resource;
    }

    /** As a tap on the item's row: the listener decides, and a handled checkable item becomes the checked one. */
    private void select(MenuItem item) {
        boolean handled = listener != null && listener.onNavigationItemSelected(item);
        if (handled && item.isCheckable()) {
            item.setChecked(true);
        }
        showChecked();
    }

    /** A row is activated while its item is checked. */
    private void showChecked() {
        for (TextView row : rows) {
            row.setActivated(((MenuItem) row.getTag()).isChecked());
        }
    }

    public View getHeaderView(int index) {
        // An index with no header throws IndexOutOfBoundsException here, unlike the design
        // library, which returns null.
        return headerViews.get(index);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCheckedItem(int id) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setChecked(true);
        }
        showChecked();
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
