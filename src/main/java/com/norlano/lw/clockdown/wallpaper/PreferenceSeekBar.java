/*
 * Integer preference edited through a slider dialog. Range, display options and default come from
 * XML attributes; opening the dialog loads the stored value into the slider, dragging updates a
 * text label and optionally a color swatch, and only a positive close stores the value and
 * refreshes the row, whose title is formatted with the stored number.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlano.bounce.ball.Palette;

public class PreferenceSeekBar extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Static, so the summaryShort value of the last constructed instance is shared by all
	 * instances.
	 */
	private static int summaryMode;
	final private int minValue, maxValue, defaultValue;
	final private boolean displayColor, displayPercent;

	private SeekBar seekBar;
	private TextView currentValueView;
	private ImageView colorView;

	private int currentValue;

	public PreferenceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		minValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/com.norlano.lw.clockdown.gle", "minValue",
				0);
		maxValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/com.norlano.lw.clockdown.gle", "maxValue",
				100);
		displayColor = attrs.getAttributeBooleanValue(
				"http://schemas.android.com/apk/res/com.norlano.lw.clockdown.gle",
				"displayColor", true);
		
		displayPercent = attrs.getAttributeBooleanValue(
				"http://schemas.android.com/apk/res/com.norlano.lw.clockdown.gle",
				"displayPercent", true);

		summaryMode = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/com.norlano.lw.clockdown.gle", "summaryShort",
				0);

		defaultValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue", 0);
	}

	public void setValue(int value) {
		persistInt(value);
	}

	/**
	 * The XML title is used as a format string: a title "Size %d" with a stored 40 shows "Size
	 * 40", and defaultValue is used when nothing is stored.
	 */
	@Override
	public CharSequence getTitle() {
		String title = super.getTitle().toString();
		return String.format(title, getPersistedInt(defaultValue));
	}

	@Override
	protected View onCreateDialogView() {
		// Get current value from preferences
		currentValue = getPersistedInt(defaultValue);

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_slider, null);

		if (displayColor) {
			((TextView) view.findViewById(R.id.dialogMessage))
					.setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.dialogMessage))
					.setText(super.getDialogMessage());
		}

		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// The slider runs from 0 to max minus min and is offset by minValue: with min 10, max 60
		// and a stored 25 the bar spans 0..50 at position 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);

		currentValueView = (TextView) view.findViewById(R.id.current_value);
		if(!displayColor && displayPercent)
			currentValueView.setText(Integer.toString(currentValue)+"%");
		else currentValueView.setText(Integer.toString(currentValue));
		
		

		colorView = (ImageView) view.findViewById(R.id.color_view);
		if (!displayColor)
			colorView.setVisibility(View.GONE);
		else
			colorView.setBackgroundColor(Palette.gradientColors[currentValue]);

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// A cancelled dialog leaves the stored value untouched; slider changes live only in
		// currentValue until the next open reloads it.
		if (positiveResult) {
			if (shouldPersist())
				persistInt(currentValue);
			notifyChanged();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Converts slider position back to the value: position 15 with minValue 10 gives 25.
		currentValue = minValue + value;
		
		if(!displayColor && displayPercent)
			currentValueView.setText(Integer.toString(currentValue)+"%");
		else currentValueView.setText(Integer.toString(currentValue));

		if (displayColor)
			colorView.setBackgroundColor(Palette.gradientColors[currentValue]);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}
}
