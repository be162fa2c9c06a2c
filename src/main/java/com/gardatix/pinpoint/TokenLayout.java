/*
 * A LinearLayout that shows a clear icon at the end of its child TextView with id name while
 * selected, and removes the icon when deselected.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TokenLayout extends LinearLayout{
	public TokenLayout(Context context) {
		super(context);
	}

	public TokenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The child is looked up on each call, so this layout must contain a view with id name.
		TextView name = (TextView) findViewById(R.id.name);
		if (selected)
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.event_clear, 0);
		else
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
}
