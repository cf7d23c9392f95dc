// Stand-in for TapTargetView's TapTargetSequence: shows each target's title and description in turn over the activity; a tap moves on, and the listener hears every step and the end.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public class TapTargetSequence {
    private final Activity activity;
    private final Queue<TapTarget> targets = new ArrayDeque<>();
    private Listener listener;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        TapTarget target = targets.poll();
        if (target == null) {
            if (listener != null) {
                listener.onSequenceFinish();
            }
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Overlay overlay = new Overlay(activity, target);
        // A tap anywhere on the overlay counts as a click on the target here, unlike
        // TapTargetView, where only a tap inside the target circle does.
        overlay.setOnClickListener(v -> {
            decor.removeView(overlay);
            if (listener != null) {
                listener.onSequenceStep(target, true);
            }
            showNext();
        });
        overlay.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || !target.cancelable) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                decor.removeView(overlay);
                if (listener != null) {
                    listener.onSequenceCanceled(target);
                }
            }
            return true;
        });
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.requestFocus();
    }

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    // Dims the window, rings the target and shows the texts below it (above it in the lower half).
    private static final class Overlay extends FrameLayout {
        private final TapTarget target;
        private final LinearLayout texts;
        private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] targetCentre = new int[2];

        Overlay(Context context, TapTarget target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            setClickable(true);
            setFocusableInTouchMode(true);
            if (target.dimColor != 0) {
                setBackgroundColor((context.getColor(target.dimColor) & 0x00FFFFFF) | 0x4D000000);
            }
            int outer = target.outerCircleColor != 0 ? context.getColor(target.outerCircleColor) : Color.DKGRAY;
            outerPaint.setColor(outer);
            outerPaint.setAlpha((int) (target.outerCircleAlpha * 255));
            targetPaint.setColor(target.targetCircleColor != 0 ? context.getColor(target.targetCircleColor) : Color.WHITE);
            texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(context, target.title, target.titleTextSize));
            texts.addView(text(context, target.description, target.descriptionTextSize));
            addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        private static TextView text(Context context, CharSequence text, int sp) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            return view;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int[] mine = new int[2];
            int[] theirs = new int[2];
            getLocationInWindow(mine);
            target.view.getLocationInWindow(theirs);
            targetCentre[0] = theirs[0] - mine[0] + target.view.getWidth() / 2;
            targetCentre[1] = theirs[1] - mine[1] + target.view.getHeight() / 2;
            int gap = (int) radius();
            boolean below = targetCentre[1] < getHeight() / 2;
            texts.setTranslationY(below ? targetCentre[1] + gap : Math.max(0, targetCentre[1] - gap - texts.getHeight()));
        }

        private float radius() {
            return target.targetRadius * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(targetCentre[0], targetCentre[1], Math.max(getWidth(), texts.getHeight()) * 0.75f, outerPaint);
            canvas.drawCircle(targetCentre[0], targetCentre[1], radius(), targetPaint);
        }
    }
}
