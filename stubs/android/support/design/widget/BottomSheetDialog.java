// Stand-in for the design library's BottomSheetDialog: a full-window Dialog whose content sits in a bottom sheet; a tap outside the sheet cancels it when cancelable.
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** The view's parent is the sheet, whose BottomSheetBehavior from() returns. */
    @Override
    public void setContentView(View view) {
        CoordinatorLayout container = new CoordinatorLayout(getContext());
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setClickable(true);
        sheet.addView(view);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.setBehavior(new BottomSheetBehavior<FrameLayout>());
        container.addView(sheet, params);
        container.setOnClickListener(v -> {
            // Only cancelable is checked; the library also honours setCanceledOnTouchOutside.
            if (mCancelable) {
                cancel();
            }
        });
        super.setContentView(container);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
