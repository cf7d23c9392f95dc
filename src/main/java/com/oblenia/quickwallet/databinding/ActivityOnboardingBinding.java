/*
 * Gives the onboarding layout's six id'd views typed fields. mapBindings fills a 7-slot array from
 * the static id table, the constructor casts each slot, then clears the root's layout tag and
 * attaches the binding. The root is kept private, so callers reach only the pager, button row,
 * indicator row, next button and loader views. bind checks the layout tag before constructing.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblenia.quickwallet.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ActivityOnboardingBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each R.id to its slot; slot 0 is reserved for the root, so the six ids take 1 through
     * 6.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.vpOnboarding, 1);
        sViewsWithIds.put(R.id.rlOnboardingButtons, 2);
        sViewsWithIds.put(R.id.llCircles, 3);
        sViewsWithIds.put(R.id.ibNext, 4);
        sViewsWithIds.put(R.id.flLoader, 5);
        sViewsWithIds.put(R.id.avi, 6);
    }

    public final AVLoadingIndicatorView avi;
    public final FrameLayout flLoader;
    public final ImageButton ibNext;
    public final LinearLayout llCircles;
    private final RelativeLayout root;
    public final RelativeLayout rlOnboardingButtons;
    public final ViewPager vpOnboarding;

    public ActivityOnboardingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root at 0 plus the highest mapped index, 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.avi = (AVLoadingIndicatorView) bindings[6];
        this.flLoader = (FrameLayout) bindings[5];
        this.ibNext = (ImageButton) bindings[4];
        this.llCircles = (LinearLayout) bindings[3];
        this.root = (RelativeLayout) bindings[0];
        // Removes the tag string that bind checks, so a second bind on this root throws.
        this.root.setTag(null);
        this.rlOnboardingButtons = (RelativeLayout) bindings[2];
        this.vpOnboarding = (ViewPager) bindings[1];
        // Attaches this binding to its root view; the following invalidateAll leaves a rebind
        // pending.
        setRootTag(root);
        invalidateAll();
    }
    /**
     * -1 until invalidateAll in the constructor sets it to 0x1; executeBindings resets it to 0.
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
        // Reads and clears under the same lock invalidateAll writes under, so a concurrent
        // invalidation is never lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Accepts only a view tagged exactly "layout/activity_onboarding_0"; any other tag, or none,
     * throws RuntimeException.
     */
    public static ActivityOnboardingBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_onboarding_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityOnboardingBinding(bindingComponent, view);
    }
}
