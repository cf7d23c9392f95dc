/*
 * Gives typed access to the root RelativeLayout and four views of the layout tagged
 * "layout/item_group_settle_0". No variables are bound, so invalidateAll, hasPendingBindings and
 * executeBindings only track through mDirtyFlags whether a rebind is pending.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class SettleUpBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public final View colorTransaction;
    private long mDirtyFlags;
    /**
     * Public, so callers can reach the root through this field.
     */
    public final RelativeLayout mboundView0;
    public final TextView tvDescription;
    public final TextView tvDetails;
    public final TextView noteText;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        sViewsWithIds.put(R.id.colorTransaction, 1);
        sViewsWithIds.put(R.id.tvDescription, 2);
        sViewsWithIds.put(R.id.tvDetails, 3);
        // The view with id tvPaymentText goes to slot 4 and is exposed as noteText.
        sViewsWithIds.put(R.id.tvPaymentText, 4);
    }

    public SettleUpBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // -1 sets every bit, so the binding counts as pending until invalidateAll() sets it to 1.
        this.mDirtyFlags = -1;
        // Five slots: the root at 0 and the four ids at 1 to 4.
        Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        // Plain View type, so this cast accepts any view class for this id.
        this.colorTransaction = (View) bindings[1];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDescription = (TextView) bindings[2];
        this.tvDetails = (TextView) bindings[3];
        this.noteText = (TextView) bindings[4];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Under the lock; requestRebind is called after the lock is released.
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
            long dirtyFlags = this.mDirtyFlags;
            // Clearing to 0 is the whole rebind here.
            this.mDirtyFlags = 0;
        }
    }

    public static SettleUpBinding bind(View view, DataBindingComponent component) {
        // Any tag other than "layout/item_group_settle_0", null included, throws RuntimeException.
        if ("layout/item_group_settle_0".equals(view.getTag())) {
            return new SettleUpBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
