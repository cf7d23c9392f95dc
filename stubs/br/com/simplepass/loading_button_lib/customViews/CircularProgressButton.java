// Stand-in for loading-button-android's CircularProgressButton: a Button whose text gives way to "progress" from startAnimation until revertAnimation.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener;

public class CircularProgressButton extends Button {
    private boolean inProgress;
    private CharSequence text;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows progress: the text is put aside until revertAnimation. */
    public void startAnimation() {
        if (!inProgress) {
            inProgress = true;
            text = getText();
            setText(null);
        }
    }

    public void revertAnimation() {
        revertAnimation(null);
    }

    /** Back to the button with its text; the listener is then called at once. */
    public void revertAnimation(OnAnimationEndListener onAnimationEndListener) {
        if (inProgress) {
            inProgress = false;
            setText(text);
        }
        if (onAnimationEndListener != null) {
            onAnimationEndListener.onAnimationEnd();
        }
    }
}
