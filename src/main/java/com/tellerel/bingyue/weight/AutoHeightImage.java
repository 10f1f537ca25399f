/*
 * Image view whose height follows its drawable's aspect ratio. With a drawable, it takes the width
 * from the width spec and derives the height; without one, normal measuring applies.
 */
package com.tellerel.bingyue.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class AutoHeightImage  extends AppCompatImageView {
    public AutoHeightImage(Context context) {
        super(context);
    }
    public AutoHeightImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d!=null){
            // height follows the drawable's aspect ratio at the measured width
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 1080 with a 400×300 drawable gives ceil(1080*300/400) = 810; the
            // ceiling rounds fractional heights up.
            int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            // The height spec is not consulted, so the view's height is set by the drawable's
            // ratio rather than the parent's constraint.
            setMeasuredDimension(width, height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
