/*
 * Holds the four text views of a country list row. mapBindings places each view into the slot
 * registered for its ID, and the constructor casts it into a field. bind checks the layout tag
 * first; the constructor then clears that tag, attaches the binding to the root and queues a
 * rebind. No variables are declared, so a rebind only resets the dirty flags.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class CountryItemBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final TextView countryCodeText;
    public final TextView countryNameText;
    public final TextView countryPrefixText;
    public final TextView currencyText;

    private long mDirtyFlags = -1;
    private final RelativeLayout rootView;

    static {
        // Slots follow the IDs in the order given: code 1, name 2, prefix 3, currency 4. The casts
        // in the constructor depend on these exact numbers.
        sViewsWithIds.put(R.id.tvCountryCode, 1);
        sViewsWithIds.put(R.id.tvCountryName, 2);
        sViewsWithIds.put(R.id.tvCountryPrefix, 3);
        sViewsWithIds.put(R.id.tvCurrency, 4);
    }

    public CountryItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Length 5 covers slot 0 for the root plus the four registered views.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootView = ((RelativeLayout) bindings[0]);
        // Removes the layout marker once the root has been located, before the binding is attached
        // to it.
        this.rootView.setTag((Object)null);
        this.countryCodeText = ((TextView) bindings[1]);
        this.countryNameText = ((TextView) bindings[2]);
        this.countryPrefixText = ((TextView) bindings[3]);
        this.currencyText = ((TextView) bindings[4]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 stands for the whole binding; setting it makes hasPendingBindings report true.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings runs on the frame that requestRebind scheduled.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static CountryItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's marker tag is accepted. Any other tag, or null,
        // raises a RuntimeException before any view is cast.
        if (!"layout/item_country_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CountryItemBinding(bindingComponent, view);
    }

}
