// Stand-in for a support library's interpolator: hands on to the platform's
// accelerate-decelerate curve.
package unnamed;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class id implements Interpolator {

    private final Interpolator platform = new AccelerateDecelerateInterpolator();

    @Override
    public float getInterpolation(float input) {
        return platform.getInterpolation(input);
    }
}
