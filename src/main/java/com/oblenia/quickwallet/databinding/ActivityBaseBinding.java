package com.oblenia.quickwallet.databinding;

import android.a.d;
import android.a.g;
import android.a.h;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.oblenia.quickwallet.R;

/**
 * Binding for activity_base, whose only child is a ViewStub inflated later.
 */
public class ActivityBaseBinding extends g {

   private static final b sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   private long mDirtyFlags;
   private final RelativeLayout rootLayout;
   public final h viewStub;


   // Maps view ids to their index in the bindings array
   static {
      android.util.SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      viewsWithIds.put(R.id.container, 1);
   }

   public ActivityBaseBinding(d bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
      // The raw ViewStub in slot 1 is wrapped so that this binding can reach the inflated content
      // once the stub is expanded.
      h viewStub = new h((ViewStub)bindings[1]);
      this.viewStub = viewStub;
      // Registers this binding as the parent of the stub, so that the stub's inflated layout can
      // link back to it.
      this.viewStub.a(this);
      this.rootLayout = (RelativeLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      // a(root) and d() run last because d() schedules a rebind that reads viewStub and
      // rootLayout, which must already be set.
      this.a(root);
      this.d();
   }

   // Marks all bindings dirty and schedules a rebind
   @Override
   public void d() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      this.g();
   }

   // Reports whether bindings are still pending
   @Override
   public boolean e() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
   }

   // Clears the dirty flags and runs the bindings of the inflated stub, if any
   @Override
   protected void c() {
      long dirtyFlags;
      synchronized(this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      // Before inflation viewStub.a() returns null, so the nested bindings run only after the stub
      // has been expanded.
      if(this.viewStub.a() != null) {
         this.a(this.viewStub.a());
      }

   }

   public static ActivityBaseBinding bind(View view, d component) {
      // Tag check for activity_base version 0; any other tag is rejected before construction.
      if(!"layout/activity_base_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
      } else {
         return new ActivityBaseBinding(component, view);
      }
   }
}
