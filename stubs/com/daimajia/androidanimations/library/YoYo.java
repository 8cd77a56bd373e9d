// Stand-in for AndroidViewAnimations' YoYo: plays Techniques.Flash, the view's alpha going
// 1, 0, 1, 0, 1 over the duration, repeated the given number of times.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer();
    }

    public static class AnimationComposer {
        private long duration = 1000;
        private int repeat = 0;

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer repeat(int repeat) {
            this.repeat = repeat;
            return this;
        }

        /**
         * Returns the animator itself, where the library's playOn returns a YoYoString handle.
         */
        public ObjectAnimator playOn(View target) {
            ObjectAnimator flash = ObjectAnimator.ofFloat(target, "alpha", 1, 0, 1, 0, 1);
            flash.setDuration(duration);
            flash.setRepeatCount(repeat);
            flash.start();
            return flash;
        }
    }
}
