/*
 * Maps milliseconds 0..maxValue onto the view's width, with thumbRadius left free at each end, and
 * maps touch positions back the same way. The setters and drags clamp the two thumb values,
 * redraw, and tell the listener. onDraw paints the track, the selected span, the playback line and
 * the thumbs from the same mapping. A drag starts on ACTION_DOWN by picking the nearer thumb,
 * moves that thumb on ACTION_MOVE through the same setters, and ends on ACTION_UP or
 * ACTION_CANCEL. Left is capped by the current right value, so right must be set before a left
 * value above zero can stick.
 */
package com.lordalio.slowmotionvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over 0..max milliseconds with two thumbs that pick a slice of a video, and a marker
 * for the playback position.
 */
public class VideoSliceSeekBar extends View {

    /**
     * Called after each change of either thumb, whether from code or from a drag, with both values
     * in milliseconds.
     */
    public interface SeekBarChangeListener {
        void onSeekBarValueChanged(int leftProgress, int rightProgress);
    }

    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 0;
    /**
     * Smallest gap kept between left and right; zero lets the thumbs meet.
     */
    private int progressMinDiff = 0;
    private int videoProgress = 0;
    private boolean videoProgressShown = false;
    private boolean sliceBlocked = false;
    /**
     * Which thumb the current drag moves; NONE when the touch began away from both thumbs.
     */
    private int selectedThumb = SELECT_THUMB_NONE;
    private SeekBarChangeListener listener;

    private final float thumbRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoSliceSeekBar(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled to pixels; the radius also sets the inset of the track at both
        // ends and how close a touch must land to grab a thumb.
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(4 * density);
        slicePaint.setColor(Color.rgb(0x29, 0xB6, 0xF6));
        slicePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.YELLOW);
        progressPaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setLeftProgress(int progress) {
        // Clamped to 0..right minus the gap: with right 2000 and gap 500, a request of 1800 gives
        // 1500. While right is still 0, any request gives 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        notifyChanged();
    }

    public void setRightProgress(int progress) {
        // Clamped to left plus the gap, then to max; the max bound is applied last, so it holds
        // even where left plus the gap exceeds max.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        notifyChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void setVideoProgress(int progress) {
        videoProgress = progress;
        // The marker is drawn from the first call until removeVideoProgress hides it again.
        videoProgressShown = true;
        invalidate();
    }

    public void removeVideoProgress() {
        videoProgressShown = false;
        invalidate();
    }

    private void notifyChanged() {
        // Fires on every set, even when clamping leaves the value unchanged.
        invalidate();
        if (listener != null) {
            listener.onSeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int value) {
        // Float math: with width 220, radius 10 and max 100, value 50 maps to 10 + 200 * 50 / 100
        // = 110. Math.max(1, maxValue) keeps a max of 0 from dividing by zero.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(1, maxValue);
    }

    private int toValue(float x) {
        // Inverse of toX: in the same view, x 110 gives (110 - 10) / 200 = 0.5, which becomes 50.
        // The fraction is clamped to 0..1, so drags past either end give 0 or max.
        float fraction = (x - thumbRadius) / Math.max(1, getWidth() - 2 * thumbRadius);
        return Math.round(Math.max(0, Math.min(1, fraction)) * maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        // Drawn in this order so the slice covers the grey track, the marker covers the slice, and
        // the thumbs sit on top of everything.
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, trackPaint);
        canvas.drawLine(left, centerY, right, centerY, slicePaint);
        if (videoProgressShown) {
            float x = toX(videoProgress);
            canvas.drawLine(x, 0, x, getHeight(), progressPaint);
        }
        canvas.drawCircle(left, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(right, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While blocked, the touch is still consumed, so nothing under the bar gets it, but no
        // thumb moves.
        if (sliceBlocked) {
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // A touch more than two radii from both thumbs starts no drag. On a tie, as when
                // the thumbs overlap, the right thumb is picked.
                if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
                    selectedThumb = SELECT_THUMB_NONE;
                } else {
                    selectedThumb = toLeft < toRight ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    setLeftProgress(toValue(x));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    setRightProgress(toValue(x));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                break;
        }
        // Returning true for ACTION_DOWN as well is what makes the view receive the later MOVE and
        // UP events.
        return true;
    }
}
