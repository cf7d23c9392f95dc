/*
 * Gives typed access to the root RelativeLayout and the tvDate text view of the layout tagged
 * "layout/item_date_stamp_0". No variables are bound, so mDirtyFlags only goes from -1 to 1 on
 * construction and to 0 in executeBindings.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class DateItemBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private long mDirtyFlags;
    private final RelativeLayout mboundView0;
    public final TextView tvDate;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        sViewsWithIds.put(R.id.tvDate, 1);
    }

    public DateItemBinding(android.databinding.DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1;
        // Two slots: the root at 0 and tvDate at 1.
        Object[] bindings = mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the layout tag once mapBindings has matched it.
        this.mboundView0.setTag(null);
        this.tvDate = (TextView) bindings[1];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Resetting to 0 is the whole rebind; hasPendingBindings then returns false until
            // invalidateAll sets 1 again.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static DateItemBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Any other tag on the view, null included, throws RuntimeException, since
        // "layout/item_date_stamp_0".equals(null) is false rather than failing.
        if ("layout/item_date_stamp_0".equals(view.getTag())) {
            return new DateItemBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
