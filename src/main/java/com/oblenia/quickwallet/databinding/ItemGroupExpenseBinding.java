/*
 * Gives typed access to the root LinearLayout, two text views and the btnSettleGroup button of the
 * layout tagged "layout/item_group_expense_0". No variables are bound, so the dirty-flag methods
 * only record whether a rebind is pending: -1 at construction, 1 after invalidateAll, 0 after
 * executeBindings.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemGroupExpenseBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public final Button btnSettleGroup;
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    public final TextView tvGroupExpenseName;
    public final TextView tvGroupExpenseText;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        sViewsWithIds.put(R.id.tvGroupExpenseName, 1);
        sViewsWithIds.put(R.id.tvGroupExpenseText, 2);
        sViewsWithIds.put(R.id.btnSettleGroup, 3);
    }

    public ItemGroupExpenseBinding(android.databinding.DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1;
        // Four slots: the root at 0, then ids 1 to 3 from the table above.
        Object[] bindings = mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds);
        this.btnSettleGroup = (Button) bindings[3];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's layout tag is cleared once mapped, so bind() on this same view would no
        // longer match.
        this.mboundView0.setTag(null);
        this.tvGroupExpenseName = (TextView) bindings[1];
        this.tvGroupExpenseText = (TextView) bindings[2];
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
            // Any nonzero value counts as pending, including the constructor's -1.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Clearing to 0 is all a rebind does here.
            this.mDirtyFlags = 0;
        }
    }

    public static ItemGroupExpenseBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Exact string match on the view's tag; a null tag throws too.
        if ("layout/item_group_expense_0".equals(view.getTag())) {
            return new ItemGroupExpenseBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
