/*
 * Shows one text through both a TextView and a Button that are inflated from a single layout, and
 * its setters keep the two in sync. The click listener and clickability are sent to the button.
 * When the text is wider than the view, dispatchDraw gives the text paint a horizontal gradient,
 * so the last stretch of text fades out.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ViewUtils;

import java.util.Arrays;

public class FadingTextView extends RelativeLayout {

	private boolean clickable = false;

	private Button button = null;

	private TextView textView = null;

	public FadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// The layout is inflated without a parent and attached only at the end of init, after the
		// attributes have been applied to the child views.
		View root = View.inflate(getContext(), R.layout.fadingtextview_widget, null);
		button = (Button) root.findViewById(R.id.button);
		textView = (TextView) root.findViewById(R.id.text);

		if (attrs != null) {
			int[] set = new int[] {
				android.R.attr.text, android.R.attr.textColor, android.R.attr.textSize
			};
			// obtainStyledAttributes needs the attribute array in ascending order, and getIndex
			// returns an index into this sorted array, which is why the switch reads set[idx].
			Arrays.sort(set);
			TypedArray ta = getContext().obtainStyledAttributes(attrs, set, 0, defStyle);
			for (int i = 0, len = ta.getIndexCount(); i < len; i++) {
				int idx = ta.getIndex(i);
				switch (set[idx]) {
					case android.R.attr.text:
						setText(ta.getString(idx));
						break;
					case android.R.attr.textSize:
						// Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value
						// returned by getDimensionPixelSize.
						setTextSizeWithUnit(0, ta.getDimensionPixelSize(idx, 0));
						break;
					case android.R.attr.textColor:
						textView.setTextColor(ta.getColor(idx, 0));
						break;
				}
			}
			ta.recycle();

			// Applies the stored flag to the button, which is false unless it was changed earlier.
			setClickable(clickable);
		}

		addView(root);
	}

	public void setTextSizeWithUnit(int unit, float size) {
		button.setTextSize(unit, size);
		textView.setTextSize(unit, size);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (textView != null) {
			// Only use a shader if the text does not fit in its entirety
			String titleText = textView.getText().toString();
			float viewWidth = getMeasuredWidth();
			float textWidth = textView.getPaint().measureText(titleText);
			Shader textShader = null;
			if (textWidth > viewWidth) {
				int fadingEdgeLength = getResources().getDimensionPixelSize(R.dimen.action_bar_title_fadingedge_width);
				int titleColor = textView.getCurrentTextColor();
				// For a width of 300 px and a fading edge of 30 px, the stops are 0, 0.9 and 1, so
				// the text keeps its full color up to 270 px and then fades to alpha 0 at 300 px.
				textShader = new LinearGradient(0, 0, viewWidth, 0, new int[] {
					titleColor, titleColor, ColorUtils.applyAlpha(titleColor, 0)
				}, new float[] {
					0, (viewWidth - fadingEdgeLength) / viewWidth, 1
				}, Shader.TileMode.CLAMP);
				textView.getPaint().setShader(textShader);
			} else {
				// The paint keeps its shader between draws, so the shader is cleared once the text
				// fits again.
				textView.getPaint().setShader(null);
			}
		}

		super.dispatchDraw(canvas);
	}

	@Override
	public boolean isClickable() {
		return clickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
		ViewUtils.setButtonClickable(button, clickable);
		// The flag is stored here, because isClickable reports this field rather than the state of
		// the layout itself.
		button.setClickable(clickable);
	}

	public void setForegroundColor(int color) {
		textView.setTextColor(color);
		ViewUtils.setButtonForegroundColor(button, color);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setText(String text) {
		button.setText(text);
		textView.setText(text);
	}

	public void setTextSize(float size) {
		// This overload uses sp units, unlike setTextSizeWithUnit, which takes an explicit unit.
		button.setTextSize(size);
		textView.setTextSize(size);
	}
}
