/*
 * Exposes the views of the second onboarding page: a text container with a header and a
 * description, plus two images. The static table gives each ID its slot, mapBindings fills the
 * array from the view tree, and the constructor casts each slot into a field. The root is found
 * through its layout tag, which is cleared once the binding is attached. Construction ends by
 * scheduling a rebind that only clears the dirty flags, because nothing in the layout is bound to
 * data.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class OnboardingTwoBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final ImageView notificationIcon;
    public final ImageView notificationMessageIcon;
    public final TextView descriptionTwo;
    public final TextView headerTwo;
    public final LinearLayout textTwoLayout;

    private long mDirtyFlags = -1;
    private final RelativeLayout rootView;

    static {
        // The container takes slot 1, the header and description take 2 and 3, and the two images
        // take 4 and 5. These numbers must match the casts below.
        sViewsWithIds.put(R.id.llTextTwo, 1);
        sViewsWithIds.put(R.id.tvHeaderTwo, 2);
        sViewsWithIds.put(R.id.tvDescriptionTwo, 3);
        sViewsWithIds.put(R.id.ivNotification, 4);
        sViewsWithIds.put(R.id.ivNotificationMessage, 5);
    }

    public OnboardingTwoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Length 6 is the root slot plus five registered IDs.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.notificationIcon = ((ImageView) bindings[4]);
        this.notificationMessageIcon = ((ImageView) bindings[5]);
        this.textTwoLayout = ((LinearLayout) bindings[1]);
        this.rootView = ((RelativeLayout) bindings[0]);
        // Removes the marker tag now that the root is known. setRootTag below then ties the root
        // to this binding.
        this.rootView.setTag((Object)null);
        this.descriptionTwo = ((TextView) bindings[3]);
        this.headerTwo = ((TextView) bindings[2]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Collapses any earlier flags to bit 0, since this binding has only one thing to mark
            // dirty.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Callers can use this to see whether a scheduled rebind is still outstanding.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The swap runs under the same lock as invalidateAll, so setting and clearing the flag
            // never interleave.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static OnboardingTwoBinding bind(View view, DataBindingComponent bindingComponent) {
        // Binding succeeds only on a root tagged for the second onboarding fragment layout;
        // otherwise a RuntimeException reports the tag that was found.
        if (!"layout/fragment_onboarding_two_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OnboardingTwoBinding(bindingComponent, view);
    }

}
