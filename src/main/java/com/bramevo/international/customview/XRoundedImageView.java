/*
 * ImageView that wraps each image, and its background while isRound is set, in an XRoundedDrawable
 * built from the stored corner radii, border and scale type. The requested scale type is kept in a
 * field and given to the drawables, while the view itself gets FIT_XY for every type but MATRIX.
 * The radius and border setters store values and push them into the drawables already wrapped, and
 * images set later are wrapped with the stored values. The constructor reads the styleable
 * attributes by index and then turns on background rounding when any corner radius is positive.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bramevo.android.core.imagecache.drawable.IRecyclingDrawable;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.international.R;
import com.bramevo.international.customview.drawable.XRoundedDrawable;

public class XRoundedImageView extends AutoAttachRecyclingImageView {
	/**
	 * Order matches the integer read from styleable index 0, so value 6 selects CENTER_CROP.
	 */
	private static final ScaleType[] SCALE_TYPES = {
		ScaleType.MATRIX,
		ScaleType.FIT_XY,
		ScaleType.FIT_START,
		ScaleType.FIT_CENTER,
		ScaleType.FIT_END,
		ScaleType.CENTER,
		ScaleType.CENTER_CROP,
		ScaleType.CENTER_INSIDE
		};

	/**
	 * Wrapped image, the drawable actually handed to the superclass.
	 */
	private Drawable imageDrawable;
	/**
	 * Background as given to the superclass: wrapped only when isRound was true at the time it was
	 * set.
	 */
	private Drawable backgroundDrawable;
	/**
	 * Requested type, returned by getScaleType; null until one is set.
	 */
	private ScaleType scaleType;

	private int radiusTopLeft;
	private int radiusTopRight;
	private int radiusBottomRight;
	private int radiusBottomLeft;
	private int borderWidth = 0;
	private int borderColor = Color.BLACK;

	private boolean isRound;

	/**
	 * Reads no attributes: radii and border stay 0, isRound false, scaleType null.
	 */
	public XRoundedImageView(Context context) {
		super(context);
	}

	public XRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XRoundedImageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XRoundedImageView, defStyle, 0);

		// -1 when the attribute is absent, leaving the scale type unset.
		int _scaleType = typedArray.getInt(0, -1);
		if (_scaleType >= 0) {
			setScaleType(SCALE_TYPES[_scaleType]);
		}

		// Index 1 is the default for the four corners read from indices 2 to 5. Example: default 8
		// with only bottom-left given as 0 yields corners 8, 8, 8, 0.
		int defRadius = typedArray.getDimensionPixelSize(1, 0);
		if (defRadius > 0) {
			radiusTopLeft = radiusTopRight = radiusBottomRight = radiusBottomLeft = defRadius;
		}
		radiusTopLeft = typedArray.getDimensionPixelSize(2, defRadius);
		radiusTopRight = typedArray.getDimensionPixelSize(3, defRadius);
		radiusBottomRight = typedArray.getDimensionPixelSize(4, defRadius);
		radiusBottomLeft = typedArray.getDimensionPixelSize(5, defRadius);

		// Border width at index 6, in pixels; colour at index 7, black when absent.
		borderWidth = typedArray.getDimensionPixelSize(6, 0);
		borderColor = typedArray.getColor(7, Color.BLACK);

		typedArray.recycle();

		// An image set while the superclass constructor ran was wrapped before the border was
		// read, so the border is pushed in here; setCornerRadii below does the same for radii.
		if (imageDrawable instanceof XRoundedDrawable) {
			((XRoundedDrawable) imageDrawable).setBorderWidth(borderWidth);
			((XRoundedDrawable) imageDrawable).setBorderColor(borderColor);
		}
		setCornerRadii(radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);

		// isRound gates background rounding. It is computed here and applied through setRound.
		setRound((radiusTopLeft + radiusTopRight + radiusBottomRight + radiusBottomLeft) > 0);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {

		// A null type is rejected outright rather than passed on.
		if (scaleType == null) {
			throw new NullPointerException();
		}

		// No-op when unchanged, which also avoids the relayout below.
		if (this.scaleType != scaleType) {
			this.scaleType = scaleType;

			// Every type except MATRIX gives FIT_XY to the view, so the view stretches the
			// drawable over its bounds and the requested type goes to the drawables below.
			switch (scaleType) {
				case CENTER:
				case CENTER_CROP:
				case CENTER_INSIDE:
				case FIT_CENTER:
				case FIT_START:
				case FIT_END:
				case FIT_XY:
					super.setScaleType(ScaleType.FIT_XY);
					break;
				default:
					super.setScaleType(scaleType);
					break;
			}

			if (imageDrawable instanceof XRoundedDrawable) {
				if (((XRoundedDrawable) imageDrawable).getScaleType() != scaleType) {
					((XRoundedDrawable) imageDrawable).setScaleType(scaleType);
				}
			}
			if (backgroundDrawable instanceof XRoundedDrawable) {
				if (((XRoundedDrawable) backgroundDrawable).getScaleType() != scaleType) {
					((XRoundedDrawable) backgroundDrawable).setScaleType(scaleType);
				}
			}

			setWillNotCacheDrawing(true);

			// A scale type change can alter how content is placed, so both re-measure and redraw.
			requestLayout();
			invalidate();
		}
	}

	@Override
	public ScaleType getScaleType() {
		// Returns the requested type, not the FIT_XY given to the superclass.
		return scaleType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Every non-null drawable is wrapped with the current scale type, border and radii. If the
		// wrapper is a new object and both are recycling drawables, it takes the source's recycle
		// state.
		if (drawable != null) {
			imageDrawable = XRoundedDrawable.fromDrawable(drawable, scaleType, borderWidth, borderColor,
					radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);

			if (drawable instanceof IRecyclingDrawable && imageDrawable instanceof IRecyclingDrawable) {
				if (drawable != imageDrawable) {
					((IRecyclingDrawable)imageDrawable).setRecycleState(((IRecyclingDrawable) drawable).getRecycleState());
				}
			}
		} else {
			imageDrawable = null;
		}

		super.setImageDrawable(imageDrawable);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// A bitmap is wrapped directly; the scale type is applied only once one has been set.
			imageDrawable = new XRoundedDrawable(bitmap, borderWidth, borderColor,
					radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
			if (scaleType != null) {
				((XRoundedDrawable) imageDrawable).setScaleType(scaleType);
			}
		} else {
			imageDrawable = null;
		}

		super.setImageDrawable(imageDrawable);
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable drawable) {

		// Without isRound the background is kept as given; setRound(true) later passes it back
		// through here to wrap it.
		if (isRound && drawable != null) {
			backgroundDrawable = XRoundedDrawable.fromDrawable(drawable, scaleType, borderWidth, borderColor,
					radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
		} else {
			backgroundDrawable = drawable;
		}

		super.setBackgroundDrawable(backgroundDrawable);
	}

	public int getBorder() {
		return borderWidth;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setCornerRadius(int radius) {
		radiusTopLeft = radius;
		radiusTopRight = radius;
		radiusBottomRight = radius;
		radiusBottomLeft = radius;
		// Does not change isRound, so a background that is not being rounded stays square.
		if (imageDrawable instanceof XRoundedDrawable) {
			((XRoundedDrawable) imageDrawable).setCornerRadius(radius);
		} 
		if (isRound && backgroundDrawable instanceof XRoundedDrawable) {
			((XRoundedDrawable) backgroundDrawable).setCornerRadius(radius);
		}
	}
	
	public void setCornerRadii(int topLeftCornerReadius, int topRightCornerReadius, int bottomRightCornerReadius, int bottomLeftCornerReadius) {
		radiusTopLeft = topLeftCornerReadius;
		radiusTopRight = topRightCornerReadius;
		radiusBottomRight = bottomRightCornerReadius;
		radiusBottomLeft = bottomLeftCornerReadius;
		if (imageDrawable instanceof XRoundedDrawable) {
			((XRoundedDrawable) imageDrawable).setTopLeftRadius(topLeftCornerReadius);
			((XRoundedDrawable) imageDrawable).setTopRightRadius(topRightCornerReadius);
			((XRoundedDrawable) imageDrawable).setBottomRightRadius(bottomRightCornerReadius);
			((XRoundedDrawable) imageDrawable).setBottomLeftRadius(bottomLeftCornerReadius);
		} 
		if (isRound && backgroundDrawable instanceof XRoundedDrawable) {
			((XRoundedDrawable) backgroundDrawable).setTopLeftRadius(topLeftCornerReadius);
			((XRoundedDrawable) backgroundDrawable).setTopRightRadius(topRightCornerReadius);
			((XRoundedDrawable) backgroundDrawable).setBottomRightRadius(bottomRightCornerReadius);
			((XRoundedDrawable) backgroundDrawable).setBottomLeftRadius(bottomLeftCornerReadius);
		}
	}

	public void setBorderWidth(int width) {
		// Setting the same width does nothing and skips the redraw.
		if (this.borderWidth != width) {
			borderWidth = width;
			if (imageDrawable instanceof XRoundedDrawable) {
				((XRoundedDrawable) imageDrawable).setBorderWidth(width);
			}
			if (isRound && backgroundDrawable instanceof XRoundedDrawable) {
				((XRoundedDrawable) backgroundDrawable).setBorderWidth(width);
			}

			invalidate();
		}
	}

	public void setBorderColor(int color) {
		if (this.borderColor != color) {
			borderColor = color;
			if (imageDrawable instanceof XRoundedDrawable) {
				((XRoundedDrawable) imageDrawable).setBorderColor(color);
			}
			if (isRound && backgroundDrawable instanceof XRoundedDrawable) {
				((XRoundedDrawable) backgroundDrawable).setBorderColor(color);
			}

			// A colour change shows only when a border is drawn, so redraw only then.
			if (borderWidth > 0) {
				invalidate();
			}
		}
	}
	
    /**
     * Turning on gives an already wrapped background the current settings, or re-passes a plain
     * one through setBackgroundDrawable so it gets wrapped. Turning off keeps the wrapper but sets
     * its border and radius to 0.
     */
    public void setRound(boolean isRound) {
		if (this.isRound != isRound) {
			this.isRound = isRound;

			if (isRound) {
				if (backgroundDrawable instanceof XRoundedDrawable) {
					((XRoundedDrawable)backgroundDrawable).setScaleType(scaleType);
					((XRoundedDrawable)backgroundDrawable).setBorderWidth(borderWidth);
					((XRoundedDrawable)backgroundDrawable).setBorderColor(borderColor);
					((XRoundedDrawable)backgroundDrawable).setTopLeftRadius(radiusTopLeft);
					((XRoundedDrawable)backgroundDrawable).setTopRightRadius(radiusTopRight);
					((XRoundedDrawable)backgroundDrawable).setBottomRightRadius(radiusBottomRight);
					((XRoundedDrawable)backgroundDrawable).setBottomLeftRadius(radiusBottomLeft);
				} else {
					setBackgroundDrawable(backgroundDrawable);
				}

			} else {
				if (backgroundDrawable instanceof XRoundedDrawable) {
					((XRoundedDrawable)backgroundDrawable).setBorderWidth(0);
					((XRoundedDrawable)backgroundDrawable).setCornerRadius(0);
				}
			}

			invalidate();
		}
	}

}
