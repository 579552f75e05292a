/*
 * Shows a dialog whose hue, saturation, brightness and alpha sliders edit one ARGB color, with a
 * swatch that repaints whenever any slider moves. The constructor splits the starting color into
 * slider positions, and getColor rebuilds a color from them, so the sliders are the only store of
 * the color. OK sends that color to the color listener and then, only if the check box differs
 * from its starting state, the new mode to the rainbow listener. Listeners must be set before OK
 * is pressed or they are skipped.
 */
package com.velrator.rotodoodle.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.velrator.rotodoodle.R;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public interface OnRainbowModeChangedListener {
		void onRainbowModeChanged(boolean mode);
	}

	private OnColorChangedListener mColorListener;
	private OnRainbowModeChangedListener mRainbowListener;
	private View mSwatch;
	private View mAlphaRow;
	private SeekBar mHueControl;
	private SeekBar mSaturationControl;
	private SeekBar mBrightnessControl;
	private SeekBar mAlphaControl;
	private CompoundButton mRainbowControl;

	/**
	 * One instance serves all four sliders: it ignores which bar moved and recomputes the whole
	 * color, so the swatch follows any change, including progress set from code.
	 */
	private class OnColorSliderSeek implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mSwatch.setBackgroundColor(getColor());
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {}
	}

	/**
	 * Opens at the given color, split into hue (0..360), saturation and brightness (0..100) and
	 * alpha (0..255) sliders, with the rainbow check box at the given mode.
	 */
	public ColorPickerDialog(Context context, int color, final boolean rainbowMode) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_color_picker, null);
		setContentView(layout);
		setTitle(R.string.color_picker);

		// Slider scales are hue in whole degrees and saturation and brightness in hundredths:
		// opaque blue gives hsv {240, 1, 1}, so progress 240, 100 and 100 with alpha 255. The
		// rounding means a reported color can differ slightly from the one passed in.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		mSwatch = layout.findViewById(R.id.colorSwatch);
		mAlphaRow = layout.findViewById(R.id.alphaRow);
		mHueControl = (SeekBar) layout.findViewById(R.id.hueSeekBar);
		mHueControl.setProgress(Math.round(hsv[0]));
		mSaturationControl = (SeekBar) layout.findViewById(R.id.saturationSeekBar);
		mSaturationControl.setProgress(Math.round(hsv[1] * 100));
		mBrightnessControl = (SeekBar) layout.findViewById(R.id.brightnessSeekBar);
		mBrightnessControl.setProgress(Math.round(hsv[2] * 100));
		mAlphaControl = (SeekBar) layout.findViewById(R.id.alphaSeekBar);
		mAlphaControl.setProgress(Color.alpha(color));
		// Needed because the slider listeners are attached only below, so the setProgress calls
		// above do not repaint the swatch.
		mSwatch.setBackgroundColor(getColor());

		OnColorSliderSeek sliderListener = new OnColorSliderSeek();
		mHueControl.setOnSeekBarChangeListener(sliderListener);
		mSaturationControl.setOnSeekBarChangeListener(sliderListener);
		mBrightnessControl.setOnSeekBarChangeListener(sliderListener);
		mAlphaControl.setOnSeekBarChangeListener(sliderListener);

		mRainbowControl = (CompoundButton) layout.findViewById(R.id.rainbowCheckBox);
		mRainbowControl.setChecked(rainbowMode);

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPickerDialog.this.dismiss();
			}
		});
		// OK reports the picked color, then the rainbow flag if it was changed.
		Button okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mColorListener != null)
					mColorListener.onColorChanged(getColor());
				// rainbowMode is the constructor's value, so a check box left as it started sends
				// no rainbow callback.
				if (mRainbowListener != null && mRainbowControl.isChecked() != rainbowMode)
					mRainbowListener.onRainbowModeChanged(mRainbowControl.isChecked());
				ColorPickerDialog.this.dismiss();
			}
		});
	}

	/**
	 * Reverses the constructor's split: progress 240, 100 and 100 with alpha 255 gives 0xFF0000FF.
	 */
	private int getColor() {
		float[] hsv = {mHueControl.getProgress(), mSaturationControl.getProgress() / 100.0f,
				mBrightnessControl.getProgress() / 100.0f};
		return Color.HSVToColor(mAlphaControl.getProgress(), hsv);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mColorListener = listener;
	}

	public void setOnRainbowModeChangedListener(OnRainbowModeChangedListener listener) {
		mRainbowListener = listener;
	}

	/**
	 * GONE also frees the row's space. The hidden slider still supplies alpha to getColor, so the
	 * starting alpha is kept.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		mAlphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
