/*
 * Gives the login screen's five id'd views typed fields: content container, loader overlay and its
 * indicator, and the splash block with its image. The constructor casts each slot of the 6-slot
 * array filled by mapBindings. It keeps the FrameLayout root private, clears its tag and attaches
 * the binding. bind checks for the "layout/activity_login_0" tag, which does not match the class
 * name.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblenia.quickwallet.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoginBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each R.id to its slot; the order, not the field order, decides where each view lands,
     * for example ivSplash at 5.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.flContainer, 1);
        sViewsWithIds.put(R.id.flLoader, 2);
        sViewsWithIds.put(R.id.avi, 3);
        sViewsWithIds.put(R.id.rlSplash, 4);
        sViewsWithIds.put(R.id.ivSplash, 5);
    }

    public final AVLoadingIndicatorView avi;
    public final FrameLayout flContainer;
    public final FrameLayout flLoader;
    public final ImageView ivSplash;
    public final RelativeLayout rlSplash;
    private final FrameLayout root;

    public LoginBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 plus indices 1 through 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.avi = (AVLoadingIndicatorView) bindings[3];
        this.flContainer = (FrameLayout) bindings[1];
        this.flLoader = (FrameLayout) bindings[2];
        this.ivSplash = (ImageView) bindings[5];
        // The root must be a FrameLayout, or this cast throws.
        this.root = (FrameLayout) bindings[0];
        // Removes the tag bind just matched, so this root cannot be bound a second time.
        this.root.setTag(null);
        this.rlSplash = (RelativeLayout) bindings[4];
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Dirty bits under this object's lock: -1 initially, 0x1 after the constructor's
     * invalidateAll, 0 after executeBindings.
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
            // Read-and-clear in one locked step, the counterpart of the write in invalidateAll.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Requires the tag "layout/activity_login_0"; any other value, including null, throws
     * RuntimeException with that value in the message.
     */
    public static LoginBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LoginBinding(bindingComponent, view);
    }
}
