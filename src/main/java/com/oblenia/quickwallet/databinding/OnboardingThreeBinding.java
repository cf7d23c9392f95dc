/*
 * Exposes the views of the third onboarding page: a text block with a header and a description,
 * plus two images. mapBindings locates each view once through the ID-to-slot table, and the
 * constructor casts the slots into fields. The root in slot 0 has its layout tag cleared and is
 * linked to the binding. The constructor's invalidateAll queues the first executeBindings, which
 * resets the dirty flags and sets no view properties.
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

public class OnboardingThreeBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final ImageView chatPhone;
    public final ImageView ivMessageOne;
    public final TextView descriptionThree;
    public final TextView headerThree;
    public final LinearLayout textThreeLayout;

    private long mDirtyFlags = -1;
    private final RelativeLayout rootView;

    static {
        // The text container has slot 1, its header and description slots 2 and 3, and the two
        // images slots 4 and 5.
        sViewsWithIds.put(R.id.llTextThree, 1);
        sViewsWithIds.put(R.id.tvHeaderThree, 2);
        sViewsWithIds.put(R.id.tvDescriptionThree, 3);
        sViewsWithIds.put(R.id.ivChatPhone, 4);
        sViewsWithIds.put(R.id.ivMessageOne, 5);
    }

    public OnboardingThreeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root plus five registered views.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.chatPhone = ((ImageView) bindings[4]);
        this.ivMessageOne = ((ImageView) bindings[5]);
        this.textThreeLayout = ((LinearLayout) bindings[1]);
        this.rootView = ((RelativeLayout) bindings[0]);
        // Clears the marker tag only after mapBindings has used it to identify the root.
        this.rootView.setTag((Object)null);
        this.descriptionThree = ((TextView) bindings[3]);
        this.headerThree = ((TextView) bindings[2]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 stands for the whole binding. Setting it makes hasPendingBindings report true
            // until the next run.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Initially true because the field starts at -1, and stays true until a rebind runs.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are swapped to zero under the lock. Because the layout has no expressions,
            // no view is touched after the swap.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static OnboardingThreeBinding bind(View view, DataBindingComponent bindingComponent) {
        // The marker tag names the third onboarding fragment layout. Any other tag, or null,
        // throws instead of binding.
        if (!"layout/fragment_onboarding_three_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OnboardingThreeBinding(bindingComponent, view);
    }

}
