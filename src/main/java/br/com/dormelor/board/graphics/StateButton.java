/*
 * An image button that steps to the next image resource on each click, wrapping to the first after
 * the last, and reports the new index to an optional listener. setImageResources must come before
 * a click or setCurrentIndex, because both index into that array.
 */
package br.com.dormelor.board.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class StateButton extends ImageButton {
	public interface StateChangeListener {
		void newState(int index);
	}

	private int[] imageStates;
	private int currentState;
	private StateChangeListener listener;

	public StateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setListener();
	}

	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setListener();
	}

	public StateButton(Context context) {
		super(context);
		setListener();
	}

	public void setOnStateChangeListener(StateChangeListener listener) {
		this.listener = listener;
	}

	public void setImageResources(int[] identifiers) {
		this.imageStates = identifiers;
	}

	public void setCurrentIndex(int index) {
		this.currentState = index;
		// Changes the image without notifying the listener; index must lie inside the array.
		setImageResource(this.imageStates[index]);
	}

	private void setListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wraps around, e.g. with 3 images index 2 goes to 0.
				currentState = (currentState + 1) % imageStates.length;
				StateButton.this.setImageResource(imageStates[currentState]);
				if (listener != null) {
					listener.newState(currentState);
				}
			}
		});
	}

}
