// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on the
// framework's android.app.Fragment so the real FragmentManager runs its lifecycle.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Fragment extends android.app.Fragment {

    public static Fragment instantiate(Context context, String fname) {
        return (Fragment) android.app.Fragment.instantiate(context, fname);
    }

    /** Support transactions take view animations (res/anim); they are played on the fragment's view. */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        final View view = getView();
        // With no animation resource the transit is ignored, so the library's default open, close
        // and fade animations never play.
        if (nextAnim == 0) {
            return null;
        }
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.getDuration());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                if (view != null) {
                    view.startAnimation(animation);
                }
            }
        });
        return animator;
    }
}
