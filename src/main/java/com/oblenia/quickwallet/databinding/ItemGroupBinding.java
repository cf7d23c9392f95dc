/*
 * Gives typed access to the root RelativeLayout and seven views of the layout tagged
 * "layout/item_group_0", found in one mapBindings pass. Each field reads the slot that
 * sViewsWithIds gives its id. The dirty-flag methods only track whether a rebind is pending, since
 * no variables are bound.
 */
package com.oblenia.quickwallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class ItemGroupBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public final View divider;
    public final ImageView ivGroup;
    public final LinearLayout llGroupDetails;
    private long mDirtyFlags;
    private final RelativeLayout mboundView0;
    public final TextView balanceText;
    public final TextView tvGroupMembers;
    public final TextView tvGroupName;
    public final TextView tvTime;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        sViewsWithIds.put(R.id.ivGroup, 1);
        // The view with id tvGroupBalance goes to slot 2 and is exposed as balanceText.
        sViewsWithIds.put(R.id.tvGroupBalance, 2);
        sViewsWithIds.put(R.id.llGroupDetails, 3);
        sViewsWithIds.put(R.id.tvGroupName, 4);
        sViewsWithIds.put(R.id.tvGroupMembers, 5);
        sViewsWithIds.put(R.id.tvTime, 6);
        sViewsWithIds.put(R.id.divider, 7);
    }

    public ItemGroupBinding(android.databinding.DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // Starts with every bit set, so hasPendingBindings would be true even before
        // invalidateAll.
        this.mDirtyFlags = -1;
        // Eight slots: the root at 0 and the seven ids above at 1 to 7.
        Object[] bindings = mapBindings(bindingComponent, view, 8, sIncludes, sViewsWithIds);
        // Typed as plain View, so any view class the layout uses for this id passes the cast.
        this.divider = (View) bindings[7];
        this.ivGroup = (ImageView) bindings[1];
        this.llGroupDetails = (LinearLayout) bindings[3];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.balanceText = (TextView) bindings[2];
        this.tvGroupMembers = (TextView) bindings[5];
        this.tvGroupName = (TextView) bindings[4];
        this.tvTime = (TextView) bindings[6];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Set under the lock; requestRebind runs after the lock is released.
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
            // Resetting to 0 ends the pending state; nothing else is bound.
            this.mDirtyFlags = 0;
        }
    }

    public static ItemGroupBinding bind(View view, android.databinding.DataBindingComponent component) {
        // A mismatched or missing tag throws RuntimeException naming the tag found.
        if ("layout/item_group_0".equals(view.getTag())) {
            return new ItemGroupBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
