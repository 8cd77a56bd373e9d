/*
 * Puts a ShapeDrawable into an ImageView and morphs it between a right-pointing triangle and two
 * bars by moving one progress value between 0 and 1. The Builder collects colour, timing, starting
 * state and listeners, and into() creates the animator and sets the drawable on the view. Each
 * animate call runs a ValueAnimator from the drawable's current progress toward the other state,
 * writing each frame's value into the drawable and redrawing it. The state field flips only when
 * the animation ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a play or a pause shape in an ImageView and morphs it into the other one.
 */
public class PlayPauseAnimator {

    public enum State {
        PLAY, PAUSE
    }

    public interface StateListener {
        void onStateChanged(State state);
    }

    private final Builder builder;
    private final ShapeDrawable drawable = new ShapeDrawable();
    /**
     * The state last reached; it changes only in onAnimationEnd, so it lags the picture while an
     * animation runs.
     */
    private State state;

    private PlayPauseAnimator(Builder builder, ImageView imageView) {
        this.builder = builder;
        this.state = builder.state;
        drawable.paint.setColor(builder.color);
        // Starts at the builder's state without animating: 1 is the pause shape, 0 the play shape.
        drawable.progress = state == State.PAUSE ? 1f : 0f;
        imageView.setImageDrawable(drawable);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Turns the shape into the other state, over the builder's duration when animated; the
     * animator listener and then the state listener hear of the end.
     */
    public void animate(boolean animated) {
        // Because state flips only at the end, a second call made before then aims at the same
        // target again, starting from wherever the shape is.
        final State target = state == State.PLAY ? State.PAUSE : State.PLAY;
        // Starting from the current progress rather than from 0 or 1 lets a new run pick up
        // mid-morph without a jump.
        ValueAnimator animator = ValueAnimator.ofFloat(drawable.progress, target == State.PAUSE ? 1f : 0f);
        // Not animated means a zero duration: the value jumps to the end, and the end listeners
        // still run.
        animator.setDuration(animated ? builder.duration : 0);
        if (builder.interpolator != null) {
            animator.setInterpolator(builder.interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat delivers the value boxed as a Float; invalidateSelf asks the ImageView
                // to redraw.
                drawable.progress = (Float) animation.getAnimatedValue();
                drawable.invalidateSelf();
            }
        });
        if (builder.animatorListener != null) {
            animator.addListener(builder.animatorListener);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = target;
                if (builder.stateListener != null) {
                    builder.stateListener.onStateChanged(target);
                }
            }
        });
        animator.start();
    }

    public static class Builder {
        /**
         * Stays 0 unless set, which as an Android colour int is fully transparent.
         */
        private int color;
        private TimeInterpolator interpolator;
        /**
         * Milliseconds, used only when animate is called with true.
         */
        private long duration = 300;
        private State state = State.PLAY;
        private Animator.AnimatorListener animatorListener;
        private StateListener stateListener;

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder interpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder state(State state) {
            this.state = state;
            return this;
        }

        public Builder animatorListener(Animator.AnimatorListener animatorListener) {
            this.animatorListener = animatorListener;
            return this;
        }

        public Builder stateListener(StateListener stateListener) {
            this.stateListener = stateListener;
            return this;
        }

        public PlayPauseAnimator into(ImageView imageView) {
            return new PlayPauseAnimator(this, imageView);
        }
    }

    /**
     * At progress 0 a triangle pointing right, drawn as two quads; at 1 two bars. Each corner
     * moves in a straight line from the one shape to the other.
     */
    static class ShapeDrawable extends Drawable {
        /**
         * Eight x,y pairs given as fractions of the square the shape is drawn in. PLAY and PAUSE
         * pair up point by point, and each group of four points forms one outline.
         */
        private static final float[] PLAY = {0, 0, .5f, .25f, .5f, .75f, 0, 1, .5f, .25f, 1, .5f, 1, .5f, .5f, .75f};
        private static final float[] PAUSE = {0, 0, .4f, 0, .4f, 1, 0, 1, .6f, 0, 1, 0, 1, 1, .6f, 1};

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path path = new Path();
        float progress;

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The shape fills 60% of the shorter side and is centred: bounds of 100x80 give size
            // 48 with its top-left corner at 26,16.
            float size = Math.min(bounds.width(), bounds.height()) * 0.6f;
            float left = bounds.exactCenterX() - size / 2;
            float top = bounds.exactCenterY() - size / 2;
            path.reset();
            for (int i = 0; i < PLAY.length; i += 2) {
                // A linear blend of the two tables: a coordinate that is 0 in PLAY and 1 in PAUSE
                // lands at 0.5 when progress is 0.5.
                float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
                float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
                // i of 0 and 8 start a new subpath, so the 16 values make two four-corner
                // outlines; the paint's default fill style closes each one.
                if (i % 8 == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The shape covers only part of its bounds, so the rest must show through.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
