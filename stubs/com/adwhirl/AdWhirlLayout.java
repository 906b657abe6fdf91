/*
 * Stand-in for the AdWhirl SDK's ad view: fetches no ad and only shows that it holds one for its key.
 */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdWhirlLayout extends TextView {

	public AdWhirlLayout(Activity activity, String keyAdWhirl) {
		super(activity);
		setText("Ad: " + keyAdWhirl);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}
}
