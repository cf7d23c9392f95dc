/*
 * Gives the main screen's layout typed fields for 21 id'd views plus its root. The views include
 * the coordinator content, collapsing app bar, bottom tab row, floating action menu, loader and
 * navigation drawer. The constructor casts each slot of the array mapBindings fills from the
 * static id table. The DrawerLayout root is exposed publicly as drawerLayout, has its layout tag
 * cleared, and gets this binding attached. The dirty flag only records a pending rebind, since
 * nothing here binds data. bind guards construction with a check on the layout tag.
 */
package com.oblenia.quickwallet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.oblenia.quickwallet.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MainBinding extends ViewDataBinding {
    /**
     * No included layouts, so every view comes from the id table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.clContainer, 1);
        sViewsWithIds.put(R.id.appBar, 2);
        // The id is collapsing_toolbar but the field is collapsingToolbar; the slot number (3) is
        // what links them.
        sViewsWithIds.put(R.id.collapsing_toolbar, 3);
        sViewsWithIds.put(R.id.tvTitle, 4);
        sViewsWithIds.put(R.id.ivMenu, 5);
        sViewsWithIds.put(R.id.ivDrawerMenu, 6);
        sViewsWithIds.put(R.id.flContainer, 7);
        sViewsWithIds.put(R.id.llBottomNav, 8);
        sViewsWithIds.put(R.id.tvFriends, 9);
        sViewsWithIds.put(R.id.friendBar, 10);
        sViewsWithIds.put(R.id.tvGroups, 11);
        sViewsWithIds.put(R.id.groupBar, 12);
        // center, friendBar and groupBar are read as plain View, so any view class in the layout
        // satisfies their casts.
        sViewsWithIds.put(R.id.center, 13);
        sViewsWithIds.put(R.id.fabAddMenu, 14);
        sViewsWithIds.put(R.id.fabAddTransaction, 15);
        sViewsWithIds.put(R.id.fabCreateChat, 16);
        sViewsWithIds.put(R.id.fabCreateGroup, 17);
        sViewsWithIds.put(R.id.flLoader, 18);
        sViewsWithIds.put(R.id.avi, 19);
        // The view with id nvDrawerDashboard lands in slot 20 and becomes navView, so it must be a
        // NavigationView.
        sViewsWithIds.put(R.id.nvDrawerDashboard, 20);
        // toolbar is registered last, at 21, the highest index.
        sViewsWithIds.put(R.id.toolbar, 21);
    }

    public final AppBarLayout appBar;
    public final AVLoadingIndicatorView avi;
    public final View center;
    public final CoordinatorLayout clContainer;
    public final CollapsingToolbarLayout collapsingToolbar;
    /**
     * The layout root, filled from slot 0, not from the id table.
     */
    public final DrawerLayout drawerLayout;
    /**
     * fabAddMenu must be a FloatingActionsMenu, and the three actions below FloatingActionButtons,
     * from the same library, or their casts fail.
     */
    public final FloatingActionsMenu fabAddMenu;
    public final FloatingActionButton fabAddTransaction;
    public final FloatingActionButton fabCreateChat;
    public final FloatingActionButton fabCreateGroup;
    public final FrameLayout flContainer;
    public final FrameLayout flLoader;
    public final View friendBar;
    public final View groupBar;
    public final ImageView ivDrawerMenu;
    public final ImageView ivMenu;
    public final LinearLayout llBottomNav;
    public final NavigationView navView;
    public final Toolbar toolbar;
    public final TextView tvFriends;
    public final TextView tvGroups;
    public final TextView tvTitle;

    public MainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 22 slots: the root at 0 plus indices 1 through 21.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[2];
        this.avi = (AVLoadingIndicatorView) bindings[19];
        this.center = (View) bindings[13];
        this.clContainer = (CoordinatorLayout) bindings[1];
        this.collapsingToolbar = (CollapsingToolbarLayout) bindings[3];
        this.drawerLayout = (DrawerLayout) bindings[0];
        // Clears the root's layout tag after it has been matched; a repeat bind on this view
        // throws.
        this.drawerLayout.setTag(null);
        this.fabAddMenu = (FloatingActionsMenu) bindings[14];
        this.fabAddTransaction = (FloatingActionButton) bindings[15];
        this.fabCreateChat = (FloatingActionButton) bindings[16];
        this.fabCreateGroup = (FloatingActionButton) bindings[17];
        this.flContainer = (FrameLayout) bindings[7];
        this.flLoader = (FrameLayout) bindings[18];
        this.friendBar = (View) bindings[10];
        this.groupBar = (View) bindings[12];
        this.ivDrawerMenu = (ImageView) bindings[6];
        this.ivMenu = (ImageView) bindings[5];
        this.llBottomNav = (LinearLayout) bindings[8];
        this.navView = (NavigationView) bindings[20];
        this.toolbar = (Toolbar) bindings[21];
        this.tvFriends = (TextView) bindings[9];
        this.tvGroups = (TextView) bindings[11];
        this.tvTitle = (TextView) bindings[4];
        // Attaches this binding to its root view before the first rebind is requested.
        setRootTag(root);
        // Leaves the dirty bit at 0x1 so hasPendingBindings is true until the first
        // executeBindings.
        invalidateAll();
    }
    /**
     * -1 (all bits) before the constructor body's invalidateAll, 0x1 after it, 0 after
     * executeBindings.
     */
    private long mDirtyFlags = -1;
    @Override
    public void invalidateAll() {
        // Guarded by the same lock executeBindings uses, so the set and the clear never
        // interleave.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the flags and zeroes them atomically with respect to invalidateAll.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Only a view tagged exactly "layout/activity_main_0" is accepted; otherwise, or with no tag,
     * a RuntimeException reports the tag found.
     */
    public static MainBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MainBinding(bindingComponent, view);
    }
}
