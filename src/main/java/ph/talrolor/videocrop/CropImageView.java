/*
 * Draws a darkened frame around a crop box over the image and lets touch move or resize it. The
 * box edges and the view size live in public statics, so every instance shares one box and the
 * last view to change size sets it. onSizeChanged records the size and resets the box, either to
 * the full view or to the largest centred box of the chosen ratio. Touch events then pick a handle
 * on press and apply each move's delta with clamps that keep the box inside the view.
 */
package ph.talrolor.videocrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image with a crop box that is moved by dragging inside it and resized by dragging a corner.
 * The box, in view pixels, and the view's size are kept in statics for VideoCropActivity.
 */
public class CropImageView extends ImageView {
    public static float cropLeft;
    public static float cropTop;
    public static float cropRight;
    public static float cropBottom;
    private static int viewWidth;
    private static int viewHeight;
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int TOP_LEFT = 2;
    private static final int TOP_RIGHT = 3;
    private static final int BOTTOM_LEFT = 4;
    private static final int BOTTOM_RIGHT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the side of a corner's hit square and half the smallest box side, in pixels: 24 dp, so
     * 48 px at density 2.
     */
    private final float touchRadius;
    private boolean fixedAspectRatio;
    private int ratioX = 1;
    private int ratioY = 1;
    /**
     * Which part the current gesture drags; set on press, cleared by any event other than a move.
     */
    private int handle = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
    }

    public static int getCropViewWidth() {
        return viewWidth;
    }

    public static int getCropViewHeight() {
        return viewHeight;
    }

    /**
     * Switching the ratio on resizes the box at once; switching it off keeps the box as it is.
     */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            applyAspectRatio();
        }
    }

    /**
     * Stores the ratio as width x to height y; the box changes only while the ratio is fixed.
     */
    public void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        if (fixedAspectRatio) {
            applyAspectRatio();
        }
    }

    private void setBox(float left, float top, float right, float bottom) {
        cropLeft = left;
        cropTop = top;
        cropRight = right;
        cropBottom = bottom;
        invalidate();
    }

    /** The largest box of the ratio that fits the view, centred. */
    private void applyAspectRatio() {
        // Example: a 1080x600 view at 16:9 gives height 607.5, too tall, so height becomes 600 and
        // width 1066.67, leaving 6.67 px on each side. Before the first layout both sizes are 0,
        // giving an empty box at the origin.
        float width = viewWidth;
        float height = width * ratioY / ratioX;
        if (height > viewHeight) {
            height = viewHeight;
            width = height * ratioX / ratioY;
        }
        float left = (viewWidth - width) / 2;
        float top = (viewHeight - height) / 2;
        setBox(left, top, left + width, top + height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // A resize discards the old box; without a fixed ratio the new box covers the whole view.
        if (fixedAspectRatio) {
            applyAspectRatio();
        } else {
            setBox(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        // Four shade bands above, below, left and right of the box leave only the box itself
        // undimmed.
        canvas.drawRect(0, 0, getWidth(), cropTop, paint);
        canvas.drawRect(0, cropBottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, cropTop, cropLeft, cropBottom, paint);
        canvas.drawRect(cropRight, cropTop, getWidth(), cropBottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, paint);
    }

    private boolean near(float x, float y, float cornerX, float cornerY) {
        return Math.abs(x - cornerX) < touchRadius && Math.abs(y - cornerY) < touchRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The last position is updated on every event, so the first move's delta is measured from
        // the press point.
        float dx = x - lastX;
        float dy = y - lastY;
        lastX = x;
        lastY = y;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Corners are tested before the interior and in this order, so where touch squares
            // overlap on a small box the top-left corner wins.
            handle = near(x, y, cropLeft, cropTop) ? TOP_LEFT : near(x, y, cropRight, cropTop) ? TOP_RIGHT
                    : near(x, y, cropLeft, cropBottom) ? BOTTOM_LEFT : near(x, y, cropRight, cropBottom) ? BOTTOM_RIGHT
                    : x > cropLeft && x < cropRight && y > cropTop && y < cropBottom ? MOVE : NONE;
            // Returning false for a press outside the box and its corners declines the gesture, so
            // the rest of it is not delivered here.
            return handle != NONE;
        }
        // Release, cancel and other actions end the drag.
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || handle == NONE) {
            handle = NONE;
            return true;
        }
        if (handle == MOVE) {
            // The box keeps its size and stays inside the view.
            dx = Math.max(-cropLeft, Math.min(dx, viewWidth - cropRight));
            dy = Math.max(-cropTop, Math.min(dy, viewHeight - cropBottom));
            setBox(cropLeft + dx, cropTop + dy, cropRight + dx, cropBottom + dy);
            return true;
        }
        // A corner moves; the opposite corner stays. The box keeps at least the touch size.
        float min = touchRadius * 2;
        float left = cropLeft;
        float top = cropTop;
        float right = cropRight;
        float bottom = cropBottom;
        // The dragged corner sets which edges move: the left or right one, and, without a fixed
        // ratio, the top or bottom one.
        boolean leftEdge = handle == TOP_LEFT || handle == BOTTOM_LEFT;
        boolean topEdge = handle == TOP_LEFT || handle == TOP_RIGHT;
        if (leftEdge) {
            // The edge is clamped both to the view and to stay at least min from the opposite
            // edge.
            left = Math.max(0, Math.min(left + dx, right - min));
        } else {
            right = Math.min(viewWidth, Math.max(right + dx, left + min));
        }
        if (fixedAspectRatio) {
            // With a fixed ratio the vertical drag is ignored: the height follows from the new
            // width, anchored at the bottom for top corners and at the top for bottom corners.
            // Example: width 300 at 4:3 gives height 225.
            float height = (right - left) * ratioY / ratioX;
            top = topEdge ? bottom - height : top;
            bottom = top + height;
            // If that height would leave the view, the move is dropped and the box stays as it
            // was.
            if (top < 0 || bottom > viewHeight) {
                return true;
            }
        } else if (topEdge) {
            top = Math.max(0, Math.min(top + dy, bottom - min));
        } else {
            bottom = Math.min(viewHeight, Math.max(bottom + dy, top + min));
        }
        setBox(left, top, right, bottom);
        return true;
    }
}
