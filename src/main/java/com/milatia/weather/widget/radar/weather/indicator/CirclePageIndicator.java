/*
 * Draws a row or column of dots, one per real page of a bound ViewPager, and places one filled dot
 * over them as the pager scrolls or selects. setViewPager makes this view the pager's page-change
 * listener, and every callback is passed on afterwards to an optional listener given through
 * setOnPageChangeListener. With a LocationPagerAdapter, the count comes from getRealCount, and
 * pager positions, which include a padding page at each end, are mapped back to real indices.
 * currentPage, selectedPage, positionOffset and scrollState are written by the pager callbacks and
 * read by onDraw; saved state keeps only currentPage.
 */
package com.milatia.weather.widget.radar.weather.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.Styles;
import com.milatia.weather.widget.radar.adapters.LocationPagerAdapter;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Fills each dot; a fully transparent color skips the fill altogether.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outlines each dot, drawn only when its width is above zero; that width also shrinks the dot
     * fill by half of itself.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used for the one marker circle, drawn after and over all the dots.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dot the marker starts from; scroll callbacks store a mapped real index here, not the raw
     * pager position.
     */
    private int currentPage;
    /**
     * selectedPage is the real index of the selected page, which snap mode draws.
     */
    private int selectedPage;
    /**
     * Dot radius in pixels; dot centres are three radii apart, leaving one radius of gap between
     * neighbours.
     */
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * When true, the row is shifted toward the middle of the space between the paddings along the
     * long axis.
     */
    private boolean centered;
    /**
     * When true, the marker stays on selectedPage instead of sliding with the scroll offset.
     */
    private boolean snap;
    /**
     * LinearLayout.HORIZONTAL or VERTICAL, the axis the dots run along.
     */
    private int orientation;

    /**
     * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
     */
    private int scrollState;
    /**
     * Fraction of the way from currentPage toward the next page, added to the marker's place in
     * dot spacings.
     */
    private float positionOffset;
    /**
     * The offset kept after the previous scroll frame, used to hold the marker back on the last
     * real page.
     */
    private float lastPositionOffset;
    /**
     * Paging touch slop scaled for this screen, read from the system view configuration.
     */
    private int touchSlop;
    private float lastMotionX = -1;
    private int activePointerId = -1;

    /**
     * Uses the theme's circle indicator style attribute as the default style, so a theme can
     * restyle every indicator.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor construction stops here: no resources or attributes are read, and
        // the paints keep their defaults.
        if (isInEditMode()) {
            return;
        }

        //Load defaults from resources
        final Resources res = getResources();
        // These resource values apply to any attribute that the layout and the style leave unset.
        final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        //Retrieve styles attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styles.Styleable.CirclePageIndicator, defStyle, 0);
        // Attributes are read by position in Styles.Styleable.CirclePageIndicator, so each number
        // must be the index of the matching attribute in that array.
        centered = attributes.getBoolean(2, defaultCentered);
        orientation = attributes.getInt(0, defaultOrientation);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(attributes.getColor(4, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(attributes.getColor(7, defaultStrokeColor));
        strokePaint.setStrokeWidth(attributes.getDimension(8, defaultStrokeWidth));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(attributes.getColor(3, defaultFillColor));
        radius = attributes.getDimension(5, defaultRadius);
        snap = attributes.getBoolean(6, defaultSnap);

        // The view's background is replaced only when the attributes supply one.
        Drawable background = attributes.getDrawable(1);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        // The TypedArray must not be used after it is recycled, so this comes after every read.
        attributes.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Each setter below changes a paint or a field and calls invalidate, so the change shows on
     * the next draw.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    /**
     * Only HORIZONTAL and VERTICAL are accepted: dots along the width or the height. Layout is
     * requested because the measured axes swap.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
                this.orientation = orientation;
                requestLayout();
                break;

            default:
                // Any other value throws and leaves the current orientation unchanged.
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    /**
     * Returns 0 while no pager is bound. A LocationPagerAdapter reports its getRealCount; any
     * other adapter reports getCount().
     */
    private int getRealCount() {
        int realCount = 0;
        if (viewPager != null) {
            // Relies on the adapter that setViewPager checked for still being set on the pager.
            realCount = viewPager.getAdapter().getCount();
            if (viewPager.getAdapter() instanceof LocationPagerAdapter) {
                LocationPagerAdapter locationAdapter = (LocationPagerAdapter) viewPager.getAdapter();
                realCount = locationAdapter.getRealCount();
            }
        }
        return realCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a pager is bound, nor while the real count is zero.
        if (viewPager == null) {
            return;
        }

        final int realCount = getRealCount();

        if (realCount == 0) {
            return;
        }

        // When currentPage is at or past the count, this frame only calls setCurrentItem with the
        // last real index, which stores it and invalidates, so the next frame draws.
        if (currentPage >= realCount) {
            setCurrentItem(realCount - 1);
            return;
        }

        // The long axis is the one the dots run along; on the short axis only the leading padding
        // matters, since every centre sits one radius past it.
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        if (orientation == LinearLayout.HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Example, horizontal and centred, radius 10, no padding, width 200, 3 dots: longOffset =
        // 10 + (100 - 45) = 65, so centres fall at 65, 95 and 125.
        final float threeRadius = radius * 3;
        final float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        if (centered) {
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((realCount * threeRadius) / 2.0f);
        }

        float dX;
        float dY;

        // The stroke is centred on the radius, so cutting half its width ends the fill at the
        // outline's inner edge: radius 10 with stroke 2 gives 9.
        float pageFillRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw stroked circles
        for (int iLoop = 0; iLoop < realCount; iLoop++) {
            float drawLong = longOffset + (iLoop * threeRadius);
            float drawShort = shortOffset;
            if (orientation == LinearLayout.HORIZONTAL) {
                dX = drawLong;
                dY = drawShort;
            } else {
                dX = drawShort;
                dY = drawLong;
            }
            // Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        //Draw the filled circle according to the current scroll
        float cx = (snap ? selectedPage : currentPage) * threeRadius;
        // Outside snap mode the marker slides from currentPage by positionOffset spacings: page 1
        // at offset 0.5 with radius 10 gives 30 + 15 = 45 past longOffset.
        if (!snap) {
            cx += (positionOffset * threeRadius);
        }
        if (orientation == LinearLayout.HORIZONTAL) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        // Drawn at full radius after the loop, so it covers the fill and outline of the dot
        // beneath it.
        canvas.drawCircle(dX, dY, radius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        }
        // Touches that the base View leaves unhandled are still reported as handled whenever a
        // bound pager has pages, so the gesture stays with this view.
        int realCount = getRealCount();
        return (viewPager != null) && (realCount != 0);
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing; otherwise the old pager's page-change
        // listener is cleared before the new pager is bound.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        // Every count and position mapping reads the adapter, so binding needs one already set.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        // This replaces any listener already on the pager; callers who need pager events pass them
        // to setOnPageChangeListener, which this view forwards to.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The pager scrolls with its default animation, and item is stored as currentPage exactly
        // as given, with no mapping.
        viewPager.setCurrentItem(item);
        currentPage = item;
        requestLayout();
        invalidate();
    }

    /**
     * Use this instead of the pager's own setter, since setViewPager takes that slot over.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    // ViewPager.OnPageChangeListener interface implementation

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored for the offset and selection callbacks below, which check for idle and settling.
        scrollState = state;

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        final int realCount = getRealCount();
        // Pager positions include a padding page at each end: with realCount 3, positions 0 to 4
        // map to 2, 0, 1, 2 and 0.
        if (position == 0) {
            currentPage = realCount - 1;
        } else if (position == realCount + 1) {
            currentPage = 0;
        } else {
            currentPage = position - 1;
        }

        // On the last real page the offset updates only while the pager settles, and never beyond
        // the previous frame: last 0.3 and new 0.6 keeps 0.3.
        if (currentPage != (getRealCount() - 1)) {
            this.positionOffset = positionOffset;
        } else {
            if (currentPage == (getRealCount() - 1) && scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                this.positionOffset = positionOffset;
            }

            if (currentPage == (getRealCount() - 1) && lastPositionOffset < positionOffset && scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                this.positionOffset = lastPositionOffset;
            }
        }

        invalidate();
        // Stores the value actually kept rather than the callback's, so during a settle on the
        // last page the offset can only shrink.
        lastPositionOffset = this.positionOffset;

        // The listener gets the raw pager position and offset, not the mapped page.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Outside snap mode, selection moves the dot only when the pager is idle. During a scroll
        // the offset callback drives it.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            // With any other adapter, the pager position is used as the dot index unchanged.
            currentPage = position;
            if (viewPager.getAdapter() instanceof LocationPagerAdapter) {
                LocationPagerAdapter locationAdapter = (LocationPagerAdapter) viewPager.getAdapter();
                // The same mapping as the offset callback: with realCount 3, position 1 gives 0,
                // position 0 gives 2 and position 4 gives 0.
                currentPage = locationAdapter.toAddressIndex(position);
            }

            // selectedPage changes only here and on restore, so in snap mode the marker moves on
            // selection alone, never while dragging.
            selectedPage = currentPage;
            invalidate();
        }

        // Forwarded whether or not the marker moved, with the unmapped position.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For VERTICAL the width spec goes through measureHeight and the height spec through
        // measureWidth, since the row then runs down the view.
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int realCount = getRealCount();
        // With no bound pager the spec size is taken as is in every mode. Otherwise the length is
        // n diameters plus n - 1 one-radius gaps, plus one pixel for the int cast: radius 10, 3
        // pages and no padding give 60 + 20 + 1 = 81, capped by an AT_MOST size.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            //We were told how big to be, or there are no pages to count
            result = specSize;
        } else {
            //Calculate the width according the views count
            result = (int) (getPaddingLeft() + getPaddingRight() + (realCount * 2 * radius) + (realCount - 1) * radius + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // One diameter plus top and bottom padding plus one pixel: radius 10 with 4 pixels of
        // padding at each end gives 20 + 8 + 1 = 29.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The unchecked cast means this must only receive the state that onSaveInstanceState
        // produced.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.scrollPosition;
        // Both fields are real indices, so both come from the one saved index.
        selectedPage = savedState.scrollPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only currentPage is saved; offset, scroll state and the bound pager are not, and on
        // restore selectedPage takes this same value.
        savedState.scrollPosition = currentPage;
        return savedState;
    }

    /**
     * Writes the view's base state first and then the one saved index, and reads them back in the
     * same order.
     */
    static class SavedState extends BaseSavedState {
        int scrollPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            scrollPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the base state, matching the read order in the Parcel constructor.
            dest.writeInt(scrollPosition);
        }

        /**
         * Required by the Parcelable contract so the system can rebuild this state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
