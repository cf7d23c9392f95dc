/*
 * Exposes a country list RecyclerView and a row of three currency images inside their
 * LinearLayout, with a RelativeLayout as the root. mapBindings resolves the registered IDs into
 * slots 1 to 5, and the constructor casts each slot into a field. bind checks the layout tag; the
 * constructor clears it, ties the binding to the root and queues a rebind. Rebinding only clears
 * the dirty flags, so filling the list is left to the code that uses the binding.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblenia.quickwallet.R;

public class SelectCountryBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final RecyclerView rvCountries;
    public final ImageView currencyGreenIcon;
    public final ImageView currencyIcon;
    public final LinearLayout currencyIconsLayout;
    public final ImageView currencyRedIcon;

    private long mDirtyFlags = -1;
    private final RelativeLayout rootView;

    static {
        // The list takes slot 1, the icon container slot 2, and the three images slots 3, 4 and 5.
        // The red image is slot 4 and the green image slot 5, which the casts below must follow.
        sViewsWithIds.put(R.id.rvCountries, 1);
        sViewsWithIds.put(R.id.llCurrencyIcons, 2);
        sViewsWithIds.put(R.id.ivCurrency, 3);
        sViewsWithIds.put(R.id.ivCurrencyRed, 4);
        sViewsWithIds.put(R.id.ivCurrencyGreen, 5);
    }

    public SelectCountryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root plus five registered views.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.currencyIcon = ((ImageView) bindings[3]);
        this.currencyGreenIcon = ((ImageView) bindings[5]);
        this.currencyRedIcon = ((ImageView) bindings[4]);
        this.currencyIconsLayout = ((LinearLayout) bindings[2]);
        this.rootView = ((RelativeLayout) bindings[0]);
        // Drops the marker tag after the root has been resolved.
        this.rootView.setTag((Object)null);
        this.rvCountries = ((RecyclerView) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 marks the whole binding dirty, and requestRebind then schedules
            // executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Initially true because the field starts at -1, then true again after each
            // invalidateAll until a rebind runs.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The swap is locked so it cannot interleave with invalidateAll on another thread.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static SelectCountryBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root tagged for the select country fragment layout; any other tag,
        // including null, raises a RuntimeException.
        if (!"layout/fragment_select_country_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SelectCountryBinding(bindingComponent, view);
    }

}
