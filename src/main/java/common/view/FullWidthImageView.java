/*
 * Makes an image view square by replacing its measured height with its measured width.
 */
package common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A grid cell image as high as it is wide.
 */
public class FullWidthImageView extends ImageView {

    public FullWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the width that super.onMeasure computed, so the height spec has no effect on the
        // final size.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
