/*
 * An EditText that watches for touches over its right compound drawable and hands them to the
 * registered onEditImageClick. All other touches keep the field's normal behaviour.
 */
package scm.android.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * The search field of the lists: a tap on its clear icon (its right drawable) goes to the listener.
 */
public class CustomSearchText extends EditText {

	private onEditImageClick listener;

	public CustomSearchText(Context context) {
		super(context);
	}

	public CustomSearchText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSearchText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This overloads View.setClickable by its parameter type and only stores the listener. Passing
	 * null turns the icon tap off, so every touch reaches the field again.
	 */
	public void setClickable(onEditImageClick listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, in the order left, top, right, bottom.
		Drawable clear = getCompoundDrawables()[2];
		// The hit area is the icon's intrinsic width just inside the right padding. For example, a
		// 400 px field with 10 px padding and a 32 px icon counts touches at x >= 358.
		if (listener != null && clear != null && event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				listener.onClick(this);
			}
			// Every event of a gesture in that area is consumed, so EditText's own handling never
			// sees it. The listener fires once, on the lift.
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface onEditImageClick {
		void onClick(View v);
	}
}
