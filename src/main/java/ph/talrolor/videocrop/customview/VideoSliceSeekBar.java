/*
 * Maps values from 0 to maxValue onto the view's width, inset by the thumb radius so thumbs at the
 * ends stay whole. Setters store values without limits and, for the two thumbs, notify the
 * listener; only touch keeps left at or below right and both inside the range. A press picks the
 * nearer thumb, moves then drag it, and setSliceBlocked turns all touch off.
 */
package ph.talrolor.videocrop.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A range bar in milliseconds: two draggable thumbs and a marker of the playing position. */
public class VideoSliceSeekBar extends View {
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels, 10 dp; the track is inset by it and drawn half as thick.
     */
    private final float radius;
    private long maxValue;
    private long leftProgress;
    private long rightProgress;
    /**
     * A negative value hides the playback marker.
     */
    private long playingProgress = -1;
    private boolean sliceBlocked;
    private int dragging = NONE;
    private SeekBarChangeListener listener;

    public interface SeekBarChangeListener {
        void onRangeChanged(long left, long right);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(long progress) {
        leftProgress = progress;
        // The listener also hears values set in code, not only drags.
        rangeChanged();
    }

    public void setRightProgress(long progress) {
        rightProgress = progress;
        rangeChanged();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    /** While blocked, as during playback, the thumbs do not move. */
    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    public void setPlayingProgress(long progress) {
        playingProgress = progress;
        invalidate();
    }

    public void stopPlayingProgress() {
        playingProgress = -1;
        invalidate();
    }

    private void rangeChanged() {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
    }

    private float toX(long value) {
        // Example: width 500, radius 20, maxValue 10000 and value 5000 give 20 + 460 x 0.5 = 250.
        return radius + (getWidth() - 2 * radius) * value / (float) maxValue;
    }

    private long toValue(float x) {
        // The inverse of toX, clamped so a touch past either end gives 0 or maxValue.
        long value = (long) ((x - radius) / (getWidth() - 2 * radius) * maxValue);
        return Math.max(0, Math.min(maxValue, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, radius, paint);
        canvas.drawCircle(toX(rightProgress), y, radius, paint);
        if (playingProgress >= 0) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(toX(playingProgress), 0, toX(playingProgress), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // While blocked every event is refused, including the press, so no drag can start.
        if (sliceBlocked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // On a tie, as when both thumbs sit at one value, a touch left of them drags the
                // left thumb and any other the right one.
                dragging = toLeft < toRight || (toLeft == toRight && x < toX(leftProgress)) ? LEFT : RIGHT;
                // A press more than three radii from both thumbs starts no drag.
                if (Math.min(toLeft, toRight) > 3 * radius) {
                    dragging = NONE;
                }
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging == LEFT) {
                    // Each thumb is clamped at the other, so the thumbs may meet but never cross.
                    setLeftProgress(Math.min(toValue(x), rightProgress));
                } else if (dragging == RIGHT) {
                    setRightProgress(Math.max(toValue(x), leftProgress));
                }
                return true;
            default:
                dragging = NONE;
                return true;
        }
    }
}
