/*
 * Draws a rounded gradient bar, horizontal or vertical, with a circular indicator that touches
 * slide along it, and reports the color under the indicator to a listener. onLayout works out the
 * padded bounds, the bar rectangle and the indicator radius, rebuilds the gradient to the bar's
 * length and allocates fresh bitmaps. onDraw paints the gradient and indicator into those bitmaps
 * only when their dirty flags are set, then draws them into place. The picked color is read back
 * from gradientBitmap, so it depends on the gradient having been drawn at bar size. Indicator
 * position, colors and both bitmaps are carried across instance-state save and restore.
 */
package app.evrenor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.evrenor.R;

public class ColorPickerView extends View {

    /**
     * Bar position in view coordinates, set by updateGradientRect and empty until the first
     * layout.
     */
    private final Rect gradientRect = new Rect();

    private final Paint gradientPaint;

    private final Paint indicatorPaint;

    private final Rect indicatorRect = new Rect();

    private Orientation orientation;

    private LinearGradient gradient;

    /**
     * Integer.MAX_VALUE marks a position not yet chosen; onLayout then centers the indicator in
     * the view.
     */
    private int indicatorX;

    private int indicatorY;

    /**
     * Derived in updateGradientRect; the indicator bitmap is twice this on each side, and the bar
     * is inset by it at both ends.
     */
    private int indicatorRadius;

    private boolean showIndicator;

    private int indicatorColor;

    private OnColorPickerChangeListener colorChangeListener;

    /**
     * onDraw repaints gradientBitmap only while this is true; setColors, setOrientation and
     * restore set it.
     */
    private boolean gradientDirty = true;

    /**
     * Same rule for indicatorBitmap; layout, restore, setOrientation and setIndicatorColor set it.
     */
    private boolean indicatorDirty = true;

    private int[] colors = null;

    /**
     * 1x1 placeholders let drawing and getPixel run before the first layout allocates real
     * bitmaps.
     */
    private Bitmap gradientBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private Bitmap indicatorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Content bounds from onLayout: the left and top padding, and the measured size minus the
     * right and bottom padding.
     */
    private int paddingLeft;
    private int paddingTop;
    private int innerBottom;
    private int innerRight;

    /**
     * Last color computeColorAtIndicator produced; touch handling passes it to the listener.
     */
    private int currentColor;

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Software layer so the shadow layer set in drawIndicator is drawn; hardware-accelerated
        // canvases draw shadows on shapes only from API 28.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.gradientPaint = new Paint();
        this.gradientPaint.setAntiAlias(true);
        this.indicatorPaint = new Paint();
        this.indicatorPaint.setAntiAlias(true);
        this.indicatorY = Integer.MAX_VALUE;
        this.indicatorX = Integer.MAX_VALUE;

        // Attribute defaults: white indicator, orientation 0 meaning horizontal and any other
        // value vertical, indicator shown.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPickerView, defStyle, 0);
        this.indicatorColor = a.getColor(R.styleable.ColorPickerView_colorPickerIndicatorColor, Color.WHITE);
        this.orientation = a.getInteger(R.styleable.ColorPickerView_colorPickerOrientation, 0) == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        this.showIndicator = a.getBoolean(R.styleable.ColorPickerView_colorPickerIndicatorEnabled, true);

        a.recycle();
    }

    /**
     * Maps the indicator into gradientBitmap's own coordinates along the bar's axis and takes the
     * middle of the other axis. Example, horizontal bar from 24 to 396: indicatorX 200 gives x
     * 176, anything left of 24 keeps the default x 1, and anything right of 396 gives the last
     * column.
     */
    private int computeColorAtIndicator() {


        int x = 1; // default color is the first one
        int y = 1; // default color is the first one

        if (this.orientation == Orientation.HORIZONTAL) {
            y = (gradientRect.bottom - gradientRect.top) / 2;

            if (indicatorX >= gradientRect.left) {
                if (indicatorX > gradientRect.right) {
                    x = gradientBitmap.getWidth() - 1;
                } else {
                    x = indicatorX - gradientRect.left;
                }
            }
        } else {
            x = (gradientRect.right - gradientRect.left) / 2;

            if (indicatorY < gradientRect.top) {
                y = 1;
            } else if (indicatorY > gradientRect.bottom) {
                y = gradientBitmap.getHeight() - 1;
            } else {
                y = indicatorY - gradientRect.top;
            }
        }
        int c = this.gradientBitmap.getPixel(x, y);
        currentColor=toArgb(c);

        return currentColor;
    }

    /**
     * Example, horizontal 420x70 with no padding: side 70, halfSide (70/9)*3 = 21, indicatorRadius
     * 70/9*7/2 = 24, giving a bar from (24, 25) to (396, 45) and a 48-pixel indicator. When the
     * bar's long axis is the view's shorter side, side is cut to a sixth so the bar stays thin.
     */
    private void updateGradientRect() {
        int width = (innerRight - paddingLeft);
        int height = (innerBottom - paddingTop);
        int side = Math.min(width, height);

        if (this.orientation == Orientation.HORIZONTAL) {
            if (height >= width)
                side /= 6;
        } else {
            if (width >= height)
                side /= 6;
        }

        int halfSide = (side / 9) * 3;
        indicatorRadius = side / 9 * 7 / 2;

        int left;
        int top;
        int right;
        int bottom;

        if (this.orientation == Orientation.HORIZONTAL) {
            left = paddingLeft + indicatorRadius;
            right = innerRight - indicatorRadius;
            top = getHeight() / 2 - halfSide / 2;
            bottom = getHeight() / 2 + halfSide / 2;
        } else {
            top = paddingTop + indicatorRadius;
            bottom = innerBottom - indicatorRadius;
            left = getWidth() / 2 - halfSide / 2;
            right = getWidth() / 2 + halfSide / 2;
        }

        gradientRect.set(left, top, right, bottom);
    }

    /**
     * Allocates bitmaps matching the new bar rectangle and indicator diameter, 372x20 and 48x48 in
     * the example above. Bitmap.createBitmap throws on a zero width or height, so layout must
     * leave at least one pixel for each. Old bitmaps, including any restored from saved state, are
     * recycled first.
     */
    private void recreateBitmaps() {
        int gradientHeight = gradientRect.height();
        int gradientWidth = gradientRect.width();

        int indicatorSide = indicatorRadius * 2;

        // recycle old bitmaps
        if (this.gradientBitmap != null) {
            if (!this.gradientBitmap.isRecycled()) {
                this.gradientBitmap.recycle();
            }
            gradientBitmap = null;
        }

        if (this.indicatorBitmap != null) {
            if (!this.indicatorBitmap.isRecycled()) {
                this.indicatorBitmap.recycle();
            }
            indicatorBitmap = null;
        }

        // create new bitmaps
        this.gradientBitmap = Bitmap.createBitmap(gradientWidth, gradientHeight, Bitmap.Config.ARGB_8888);
        this.indicatorBitmap = Bitmap.createBitmap(indicatorSide, indicatorSide, Bitmap.Config.ARGB_8888);
    }

    /**
     * Fills the rounded outline in black and then draws the gradient over it, so translucent
     * colors read against black. The corner radius is half the bar's thickness, which gives fully
     * rounded ends. The shader is removed afterwards because onDraw uses the same paint to draw
     * both bitmaps.
     */
    private void drawGradient() {
        Canvas c = new Canvas(this.gradientBitmap);
        RectF rf = new RectF(0, 0, this.gradientBitmap.getWidth(), this.gradientBitmap.getHeight());
        int round = this.orientation == Orientation.HORIZONTAL ? this.gradientBitmap.getHeight() / 2 : this.gradientBitmap.getWidth() / 2;

        this.gradientPaint.setColor(Color.BLACK);

        c.drawRoundRect(rf, round, round, this.gradientPaint);

        this.gradientPaint.setShader(gradient);
        c.drawRoundRect(rf, round, round, this.gradientPaint);
        this.gradientPaint.setShader(null);
        this.gradientDirty = false;
    }

    /**
     * The circle is centered in the bitmap with a radius 3 less than indicatorRadius, leaving room
     * for the 3-pixel gray shadow.
     */
    private void drawIndicator() {
        this.indicatorPaint.setColor(indicatorColor);
        this.indicatorPaint.setShadowLayer(3, 0, 0, Color.GRAY);

        Canvas c = new Canvas(this.indicatorBitmap);
        c.drawCircle(indicatorRadius, indicatorRadius, indicatorRadius - 3, indicatorPaint);

        this.indicatorDirty = false;
    }

    /**
     * Tests only the coordinate along the bar, with both ends excluded; the other coordinate is
     * ignored, so a touch anywhere across the view's thickness counts. With the bar from 24 to
     * 396, x 24 is rejected and x 25 accepted.
     */
    private boolean isInsideGradient(int x, int y) {
        int left, top;

        if (this.orientation == Orientation.HORIZONTAL) {
            left = paddingLeft + indicatorRadius;

            if (x <= left || x >= innerRight - indicatorRadius) {
                return false;
            }
        } else {
            top = paddingTop + indicatorRadius;

            if (y <= top || y >= innerBottom - indicatorRadius) {
                return false;
            }
        }

        return true;
    }

    private int toArgb(int color) {
        return Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Seven stops run red, yellow, green, cyan, blue, magenta and back to red, so both ends of the
     * bar are red.
     */
    public int[] getDefaultColors() {
        return new int[] { Color.rgb(255, 0, 0), Color.rgb(255, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 255, 255), Color.rgb(0, 0, 255),
                Color.rgb(255, 0, 255), Color.rgb(255, 0, 0) };
    }

    /**
     * Recomputes from the current indicator position on each call and also updates currentColor.
     */
    public int getColor() {
        return computeColorAtIndicator();
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    /**
     * Both bitmaps are scaled into their rectangles; after layout the gradient bitmap already
     * matches gradientRect, and the indicator is centered on indicatorX and indicatorY.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.gradientDirty) {
            drawGradient();
        }

        canvas.drawBitmap(this.gradientBitmap, null, gradientRect, this.gradientPaint);

        if (this.showIndicator) {
            if (this.indicatorDirty) {
                drawIndicator();
            }

            indicatorRect.set(this.indicatorX - this.indicatorRadius, this.indicatorY - this.indicatorRadius, this.indicatorX + this.indicatorRadius,
                    this.indicatorY + this.indicatorRadius);

            canvas.drawBitmap(this.indicatorBitmap, null, indicatorRect, this.gradientPaint);
        }
    }

    /**
     * Order matters: updateGradientRect must run before setColors because the gradient's length
     * comes from gradientRect, and recreateBitmaps must follow so the dirty gradient is repainted
     * into a bitmap of the new size on the next draw.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        paddingTop = getPaddingTop();
        paddingLeft = getPaddingLeft();
        innerBottom = getMeasuredHeight() - getPaddingBottom();
        innerRight = getMeasuredWidth() - getPaddingRight();

        // initialize indicator position if not set
        if (this.indicatorX == Integer.MAX_VALUE || this.indicatorY == Integer.MAX_VALUE) {
            this.indicatorX = getWidth() / 2;
            this.indicatorY = getHeight() / 2;
        }

        updateGradientRect();

        if (this.colors == null) {
            setColors(getDefaultColors());
        } else {
            // re-create gradient
            setColors(this.colors);
        }

        recreateBitmaps();

        // The new indicator bitmap is blank, so it must be drawn again.
        if (this.showIndicator) this.indicatorDirty = true;
    }

    /**
     * EXACTLY sizes are taken as given; AT_MOST and UNSPECIFIED use the suggested minimum plus
     * padding without looking at the offered size. The result is then raised to at least 420x70
     * pixels for horizontal or 70x420 for vertical, so wrap_content with no padding measures
     * 420x70.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        }

        int minWidth = this.orientation == Orientation.HORIZONTAL ? 420 : 70;
        int minHeight = this.orientation == Orientation.HORIZONTAL ? 70 : 420;

        width = Math.max(width, minWidth);
        height = Math.max(height, minHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * State from another class goes straight to super. The restored bitmaps are redrawn on the
     * next onDraw and replaced at the next onLayout.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.indicatorX = ss.savedX;
        this.indicatorY = ss.savedY;
        this.colors = ss.savedColors;
        this.gradientBitmap = ss.gradientBitmap;

        if (this.showIndicator) {
            this.indicatorBitmap = ss.indicatorBitmap;
            this.indicatorDirty = true;
        }

        this.gradientDirty = true;
    }

    /**
     * Stores the current bitmap objects themselves, leaving out the indicator bitmap while the
     * indicator is hidden.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.savedX = indicatorX;
        ss.savedY = indicatorY;
        ss.savedColors = colors;
        ss.gradientBitmap = gradientBitmap;

        if (this.showIndicator) {
            ss.indicatorBitmap = indicatorBitmap;
        }

        return ss;
    }

    /**
     * Every event is consumed, so the view keeps the whole gesture. The indicator snaps to the
     * middle of the cross axis. On ACTION_DOWN the listener gets onStartTrackingTouch and then the
     * color, on ACTION_UP onStopTrackingTouch and then the color, and on other actions only the
     * color.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();


        boolean inside = isInsideGradient(x, y);

        // An event outside the bar calls no listener method, so an ACTION_UP there is not followed
        // by onStopTrackingTouch.
        if (!inside) {
            // outside; ignore
            return true;
        }

        if (this.orientation == Orientation.HORIZONTAL) {
            this.indicatorX = x;
            this.indicatorY = getHeight() / 2;
        } else {
            this.indicatorX = getWidth() / 2;
            this.indicatorY = y;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (this.colorChangeListener != null) {
                colorChangeListener.onStartTrackingTouch(this);
                    this.computeColorAtIndicator();

                // return color computed from position
                colorChangeListener.onColorChanged(this, currentColor);
            }

        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (this.colorChangeListener != null) {

                colorChangeListener.onStopTrackingTouch(this);

                this.computeColorAtIndicator();

                // return color computed from position
                colorChangeListener.onColorChanged(this, currentColor);
            }

        } else {
            if (this.colorChangeListener != null) {
                this.computeColorAtIndicator();

                // return color computed from position
                colorChangeListener.onColorChanged(this, currentColor);
            }

        }



        // Redraws at the new indicator position; the color is recomputed only when a listener is
        // set.
        invalidate();
        return true;
    }

    /**
     * LinearGradient needs at least two colors. Before layout gradientRect is empty, and onLayout
     * rebuilds the gradient from the stored colors. It spans the gradient bitmap, which starts at 0.
     */
    public void setColors(int... colors) {
        this.colors = colors;

        if (this.orientation == Orientation.HORIZONTAL) {
            this.gradient = new LinearGradient(0, 0, gradientRect.width(), 0, colors, null, Shader.TileMode.CLAMP);
        } else {
            this.gradient = new LinearGradient(0, 0, 0, gradientRect.height(), colors, null, Shader.TileMode.CLAMP);
        }

        // Marking the gradient dirty makes onDraw repaint it into the current bitmap.
        this.gradientDirty = true;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        this.indicatorDirty = true;
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.colorChangeListener = listener;
    }

    /**
     * requestLayout makes onMeasure apply the new minimum size and onLayout rebuild the bar,
     * gradient and bitmaps for the new axis.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        this.indicatorDirty = true;
        this.gradientDirty = true;
        requestLayout();
    }

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * onStartTrackingTouch and onStopTrackingTouch come on ACTION_DOWN and ACTION_UP inside the
     * bar, each followed by onColorChanged.
     */
    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    /**
     * Writes x, y, gradient bitmap, colors, then the indicator bitmap (null when not shown). The
     * Parcel constructor reads them in that order.
     */
    public static class SavedState extends BaseSavedState {
        int savedX;
        int savedY;
        Bitmap gradientBitmap;
        Bitmap indicatorBitmap = null;
        /**
         * Null when neither layout nor setColors has run; writeIntArray and createIntArray carry
         * that null through the parcel.
         */
        int[] savedColors;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            savedX = in.readInt();
            savedY = in.readInt();
            gradientBitmap = in.readParcelable(Bitmap.class.getClassLoader());
            savedColors = in.createIntArray();
            indicatorBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        }

        /**
         * Lets the framework rebuild the state from a Parcel through the Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Super state goes first because the Parcel constructor calls super(in) before reading the
         * fields. An exception is only printed, leaving the parcel with whatever was written so
         * far.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            try {
                out.writeInt(this.savedX);
                out.writeInt(this.savedY);
                out.writeParcelable(this.gradientBitmap, flags);
                out.writeIntArray(this.savedColors);
                out.writeParcelable(indicatorBitmap, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
