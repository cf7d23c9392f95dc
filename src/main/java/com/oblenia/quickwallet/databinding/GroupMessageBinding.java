/*
 * Gives typed access to the root LinearLayout and four views of the layout tagged
 * "layout/item_group_message_0". No variables are bound, so invalidateAll, hasPendingBindings and
 * executeBindings only move mDirtyFlags between 1 and 0 after the constructor's -1.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class GroupMessageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private long mDirtyFlags;
    /**
     * Public here, unlike the private root in most of the other bindings, so callers can reach the
     * root view through this field.
     */
    public final LinearLayout mboundView0;
    public final RelativeLayout rlMessage;
    public final TextView tvChatMessage;
    public final TextView tvMessageTime;
    public final TextView senderName;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        sViewsWithIds.put(R.id.rlMessage, 1);
        // The view with id tvSenderName lands in slot 2 and is exposed as the field senderName.
        sViewsWithIds.put(R.id.tvSenderName, 2);
        sViewsWithIds.put(R.id.tvChatMessage, 3);
        sViewsWithIds.put(R.id.tvMessageTime, 4);
    }

    public GroupMessageBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // -1 sets every bit, so the binding counts as pending until invalidateAll() sets it to 1.
        this.mDirtyFlags = -1;
        // Five slots: the root plus the four ids above; adding a view means a new id entry, a
        // larger count and a new field.
        Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlMessage = (RelativeLayout) bindings[1];
        this.tvChatMessage = (TextView) bindings[3];
        this.tvMessageTime = (TextView) bindings[4];
        this.senderName = (TextView) bindings[2];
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
            // Pending while any bit is set. Only executeBindings() clears it.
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
            // Clearing the flags is the whole rebind, since nothing is bound.
            this.mDirtyFlags = 0;
        }
    }

    public static GroupMessageBinding bind(View view, DataBindingComponent component) {
        // Only a view tagged exactly "layout/item_group_message_0" is accepted; any other tag
        // throws RuntimeException.
        if ("layout/item_group_message_0".equals(view.getTag())) {
            return new GroupMessageBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
