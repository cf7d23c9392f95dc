/*
 * Gives the splash layout's four id'd views typed fields, casting each slot of the 5-slot array
 * that mapBindings fills from the static id table. Two fields carry names other than their ids.
 * The root stays private, has its layout tag cleared, and gets this binding attached. bind accepts
 * only a view carrying the splash layout tag.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ActivitySplashBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ivOnboard, 1);
        sViewsWithIds.put(R.id.tvHeader, 2);
        // The view with id tvSplashProgress lands in slot 3 and is read into the tvStatus field.
        sViewsWithIds.put(R.id.tvSplashProgress, 3);
        // The view with id avi lands in slot 4 and is exposed as loadingIndicator, so it must be
        // an AVLoadingIndicatorView.
        sViewsWithIds.put(R.id.avi, 4);
    }

    public final AVLoadingIndicatorView loadingIndicator;
    public final ImageView ivOnboard;
    private final RelativeLayout root;
    public final TextView tvHeader;
    public final TextView tvStatus;

    public ActivitySplashBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root at 0 plus indices 1 through 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.loadingIndicator = (AVLoadingIndicatorView) bindings[4];
        this.ivOnboard = (ImageView) bindings[1];
        this.root = (RelativeLayout) bindings[0];
        // Clearing the tag means bind rejects this root if it is called again.
        this.root.setTag(null);
        this.tvHeader = (TextView) bindings[2];
        this.tvStatus = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts at -1, becomes 0x1 in the constructor and 0 after executeBindings, which is what
     * hasPendingBindings tests.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Throws RuntimeException unless the tag is exactly "layout/activity_splash_0"; a null tag
     * also fails.
     */
    public static ActivitySplashBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_splash_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySplashBinding(bindingComponent, view);
    }
}
