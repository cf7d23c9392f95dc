/*
 * Gives the member balances layout's six id'd views typed fields. These are a custom toolbar row
 * with back icon and title, a list, and a loader overlay with its indicator. The constructor casts
 * each slot of the 7-slot array mapBindings fills from the static id table. The root stays
 * private, has its tag cleared, and gets this binding attached. bind requires the member balances
 * layout tag.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MemberBalancesBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The view with id toolbar is cast to RelativeLayout in the constructor, so here it must
        // be a RelativeLayout, not a Toolbar widget.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.ivToolbarBack, 2);
        sViewsWithIds.put(R.id.tvToolbarTitle, 3);
        // rvMember in slot 4 must be a RecyclerView for the cast to succeed.
        sViewsWithIds.put(R.id.rvMember, 4);
        sViewsWithIds.put(R.id.flLoader, 5);
        sViewsWithIds.put(R.id.avi, 6);
    }

    public final AVLoadingIndicatorView avi;
    public final FrameLayout flLoader;
    public final ImageView ivToolbarBack;
    public final RecyclerView rvMember;
    private final RelativeLayout root;
    public final RelativeLayout toolbar;
    public final TextView tvToolbarTitle;

    public MemberBalancesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root at 0 plus indices 1 through 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.avi = (AVLoadingIndicatorView) bindings[6];
        this.flLoader = (FrameLayout) bindings[5];
        this.ivToolbarBack = (ImageView) bindings[2];
        this.root = (RelativeLayout) bindings[0];
        // Clears the layout tag bind matched, so binding this root again throws.
        this.root.setTag(null);
        this.rvMember = (RecyclerView) bindings[4];
        this.toolbar = (RelativeLayout) bindings[1];
        this.tvToolbarTitle = (TextView) bindings[3];
        setRootTag(root);
        // Leaves a rebind pending, so hasPendingBindings returns true until executeBindings clears
        // the flags.
        invalidateAll();
    }
    /**
     * Dirty bits under the object lock: -1 at first, 0x1 after construction, 0 after
     * executeBindings.
     */
    private long mDirtyFlags = -1;
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and clears under the lock shared with invalidateAll.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Throws RuntimeException unless the tag is exactly "layout/activity_member_balances_0"; a
     * null tag shows up as "null" in the message.
     */
    public static MemberBalancesBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_member_balances_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MemberBalancesBinding(bindingComponent, view);
    }
}
