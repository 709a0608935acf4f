package com.lansarex.free.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class PBButton extends Button {
    public PBButton(Context context) {
		this(context, null);
	}

	public PBButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public PBButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}

    /**
     * With a BitmapDrawable background both drawables share the same bitmap. With none, or any
     * other kind such as the theme's default, the pressed drawable wraps a null bitmap.
     */
    private void init() {
        mBackgroundDrawable = getBackground();
        Bitmap backgroundBitmap = null;
        if (mBackgroundDrawable instanceof BitmapDrawable) {
            backgroundBitmap = ((BitmapDrawable) mBackgroundDrawable).getBitmap();
        }
        mPressedBackgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
        ColorMatrix selectedColor = new ColorMatrix();
        // Each output pixel is white with alpha R + G + B − A, clamped to 0–255. Opaque black
        // becomes fully transparent, and opaque white stays opaque.
        selectedColor.set(new float[] {
                0, 0, 0, 0, 255,
                0, 0, 0, 0, 255,
                0, 0, 0, 0, 255,
                1, 1, 1, -1, 0 });
        ColorFilter colorFilter = new ColorMatrixColorFilter(selectedColor);
        mPressedBackgroundDrawable.setColorFilter(colorFilter);
    }

    private Drawable mBackgroundDrawable;
    private Drawable mPressedBackgroundDrawable;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, and UP or CANCEL, swap backgrounds. The event still reaches the superclass, so
        // clicks keep working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setBackgroundDrawable(mPressedBackgroundDrawable);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                setBackgroundDrawable(mBackgroundDrawable);
                break;
            }
        }
		return super.onTouchEvent(event);
	}
}
