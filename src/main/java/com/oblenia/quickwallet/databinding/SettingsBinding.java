/*
 * Maps the twenty identified views of a settings screen, whose root is a ScrollView, into typed
 * fields. These include a name EditText, two Switches, a logout Button, four RelativeLayout
 * sections and their labels. mapBindings fills a 21-slot array from the ID table, and the
 * constructor casts each slot into a field before clearing the root's layout tag and attaching the
 * binding. The binding declares no variables, so its scheduled rebind only resets the dirty flags.
 * Switch states, text and click handling must be set by whoever holds the binding.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.oblenia.quickwallet.R;

public class SettingsBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes = null;
    /**
     * IDs map to slots 1 to 20 in the order given. The toolbar takes 1 and 2, and the profile
     * section 3 to 9: image, name label and input, mobile label and number, then the logout
     * button. The notification, hide-settled and tutorial sections follow in 10 to 13, 14 to 17
     * and 18 to 20.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final Button logoutButton;
    public final EditText nameInput;
    public final ImageView profileImage;
    public final Switch notificationSwitch;
    public final Switch settledSwitch;
    public final TextView hideSettledLabel;
    public final TextView mobileLabel;
    public final TextView mobileNumberLabel;
    public final TextView nameLabel;
    public final TextView notificationLabel;
    public final TextView notificationSummary;
    public final TextView settledSummary;
    public final ImageView toolbarBack;
    public final TextView toolbarTitle;
    public final TextView tutorialLabel;
    public final TextView tutorialSummary;
    public final RelativeLayout notificationsLayout;
    public final RelativeLayout profileLayout;
    public final RelativeLayout settledToggleLayout;
    public final RelativeLayout tutorialLayout;

    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to bit 0.
     */
    private long mDirtyFlags = -1;
    private final ScrollView rootScrollView;

    static {
        sViewsWithIds.put(R.id.ivToolbarBack, 1);
        sViewsWithIds.put(R.id.tvToolbarTitle, 2);
        sViewsWithIds.put(R.id.rlSettingsProfile, 3);
        sViewsWithIds.put(R.id.ivProfile, 4);
        sViewsWithIds.put(R.id.tvName, 5);
        sViewsWithIds.put(R.id.etName, 6);
        sViewsWithIds.put(R.id.tvMobile, 7);
        sViewsWithIds.put(R.id.tvMobileNo, 8);
        sViewsWithIds.put(R.id.btnLogout, 9);
        sViewsWithIds.put(R.id.rlNotifications, 10);
        sViewsWithIds.put(R.id.tvNotification, 11);
        sViewsWithIds.put(R.id.switchNotification, 12);
        sViewsWithIds.put(R.id.tvNotificationSummary, 13);
        sViewsWithIds.put(R.id.rlHideSettled, 14);
        sViewsWithIds.put(R.id.tvHideSettled, 15);
        sViewsWithIds.put(R.id.switchSettled, 16);
        sViewsWithIds.put(R.id.tvSettledSummary, 17);
        sViewsWithIds.put(R.id.rlTutorial, 18);
        sViewsWithIds.put(R.id.tvTutorial, 19);
        sViewsWithIds.put(R.id.tvTutorialSummary, 20);
    }

    public SettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 21 is the root slot plus the twenty registered views.
        final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        // Each index below must match the slot registered for the same ID. For example, the logout
        // button sits in slot 9 because btnLogout is registered there.
        this.logoutButton = ((Button) bindings[9]);
        this.nameInput = ((EditText) bindings[6]);
        this.profileImage = ((ImageView) bindings[4]);
        // Switch here is the platform android.widget.Switch, so the view in slot 12 must be that
        // type or a subclass, or the cast throws ClassCastException.
        this.notificationSwitch = ((Switch) bindings[12]);
        this.settledSwitch = ((Switch) bindings[16]);
        this.hideSettledLabel = ((TextView) bindings[15]);
        this.mobileLabel = ((TextView) bindings[7]);
        this.mobileNumberLabel = ((TextView) bindings[8]);
        this.nameLabel = ((TextView) bindings[5]);
        this.notificationLabel = ((TextView) bindings[11]);
        this.notificationSummary = ((TextView) bindings[13]);
        this.settledSummary = ((TextView) bindings[17]);
        this.toolbarBack = ((ImageView) bindings[1]);
        this.toolbarTitle = ((TextView) bindings[2]);
        this.tutorialLabel = ((TextView) bindings[19]);
        this.tutorialSummary = ((TextView) bindings[20]);
        this.notificationsLayout = ((RelativeLayout) bindings[10]);
        this.profileLayout = ((RelativeLayout) bindings[3]);
        this.settledToggleLayout = ((RelativeLayout) bindings[14]);
        this.tutorialLayout = ((RelativeLayout) bindings[18]);
        // The ScrollView root is slot 0, which mapBindings found through its layout tag. The tag
        // is cleared on the next line.
        this.rootScrollView = ((ScrollView) bindings[0]);
        this.rootScrollView.setTag((Object)null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 is the only flag this binding uses; requestRebind then defers the work.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until the scheduled executeBindings resets the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Taken and zeroed under the lock so that an invalidateAll on another thread is
            // ordered either before or after the reset.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static SettingsBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for the settings fragment layout is accepted. Anything else throws
        // before the 21-slot mapping is attempted.
        if (!"layout/fragment_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SettingsBinding(bindingComponent, view);
    }

}
