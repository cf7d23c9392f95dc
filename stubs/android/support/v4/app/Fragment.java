// Stand-in for the support library's Fragment: the framework android.app.Fragment, driven by the activity's framework FragmentManager.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.AnimationUtils;

public class Fragment extends android.app.Fragment {

    /**
     * The app's transition resources are view animations (anim/ tweens), which the framework
     * manager cannot load as Animators: play them on the fragment's view instead.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0 || getView() == null) {
            return null;
        }
        getView().startAnimation(AnimationUtils.loadAnimation(getActivity(), nextAnim));
        return new AnimatorSet();
    }
}
