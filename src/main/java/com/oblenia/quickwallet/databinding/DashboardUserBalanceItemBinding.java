/*
 * Binds a balance card whose root is a CardView, and exposes its inner RelativeLayout, its image
 * and its two text views as fields. mapBindings puts the root in slot 0 and each registered ID in
 * its own slot. The constructor casts those slots, clears the root's layout tag, attaches the
 * binding and requests a rebind. A rebind only resets the dirty flags, since the layout has no
 * bound expressions.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class DashboardUserBalanceItemBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    /**
     * The inner layout takes slot 1 and is separate from the card root in slot 0. The image, name
     * and amount follow in slots 2, 3 and 4.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final TextView userBalanceAmount;
    public final TextView userBalanceName;
    public final ImageView userBalanceImage;

    private long mDirtyFlags = -1;
    public final CardView cardView;
    public final RelativeLayout userBalanceLayout;

    static {
        sViewsWithIds.put(R.id.llItemUserBalance, 1);
        sViewsWithIds.put(R.id.ivUserBalanceImage, 2);
        sViewsWithIds.put(R.id.tvUserBalanceName, 3);
        sViewsWithIds.put(R.id.tvUserBalanceAmount, 4);
    }

    public DashboardUserBalanceItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the card root plus four registered views.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // This cast throws ClassCastException if the tagged root is not a CardView.
        this.cardView = ((CardView) bindings[0]);
        this.cardView.setTag((Object)null);
        this.userBalanceImage = ((ImageView) bindings[2]);
        this.userBalanceLayout = ((RelativeLayout) bindings[1]);
        this.userBalanceAmount = ((TextView) bindings[4]);
        this.userBalanceName = ((TextView) bindings[3]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the initial all-ones value with bit 0, which is enough for
            // hasPendingBindings to report pending work.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Read and cleared under the lock, so an invalidateAll on another thread either comes
            // before this swap or sets the flag again after it.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static DashboardUserBalanceItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view not tagged for the dashboard balance item layout, so the casts in the
        // constructor are never tried on an unrelated tree.
        if (!"layout/item_dashboard_user_balance_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DashboardUserBalanceItemBinding(bindingComponent, view);
    }

}
