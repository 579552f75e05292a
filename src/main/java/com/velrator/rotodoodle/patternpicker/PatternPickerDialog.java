/*
 * Shows a dialog with four sliders and a checkbox for tuning a spirograph pattern, with a live
 * preview in a PatternSurfaceView. Each slider maps its 0–100 progress to a value from 0.00 to
 * 1.00. The slider's label updates while it is dragged, but the value is written into the
 * preview's Spirograph only on release, followed by a preview reset. On OK, the values are read
 * back from that Spirograph and passed to the changed listener, then the dismiss listener runs.
 * Cancel runs only the dismiss listener.
 */
package com.velrator.rotodoodle.patternpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrator.rotodoodle.R;

public class PatternPickerDialog extends Dialog {

	/**
	 * Called whenever the dialog closes through either button, after any change callback.
	 */
	public interface OnPatternDismissListener {
		void onPatternDismiss();
	}

	/**
	 * Receives the preview Spirograph's alpha, pq, size and thickness plus the checkbox state when
	 * OK is pressed.
	 */
	public interface OnPatternChangedListener {
		void onPatternChanged(float pattern0, float pattern1, float size, float thickness, boolean center);
	}

	private PatternSurfaceView mSurfaceView;
	private OnPatternChangedListener mChangedListener;
	private OnPatternDismissListener mDismissListener;
	private TextView mPattern0Label;
	private TextView mPattern1Label;
	private TextView mSizeLabel;
	private TextView mThicknessLabel;
	/**
	 * Checkbox state, kept here because the Spirograph holds no such value; only the OK callback
	 * reads it.
	 */
	private boolean mCenter;

	private class OnPattern0SliderSeek implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The null check is needed because setProgress in the constructor can fire this before
			// the labels are looked up further down.
			if (mPattern0Label != null)
				mPattern0Label.setText(String.format("%.2f", progress / 100.0f));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		/**
		 * Applying the value only on release avoids restarting the preview on every drag step; for
		 * example, progress 75 becomes 0.75.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			mSurfaceView.getSpiro().setAlpha(seekBar.getProgress()/100.0f);
			// Flags the render thread to clear and recompute the drawing with the new value.
			mSurfaceView.reset();
		}
	}

	private class OnPattern1SliderSeek implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mPattern1Label != null)
				mPattern1Label.setText(String.format("%.2f", progress / 100.0f));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {
			mSurfaceView.getSpiro().setPq(seekBar.getProgress()/100.0f);
			mSurfaceView.reset();
		}
	}

	private class OnSizeSliderSeek implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mSizeLabel != null)
				mSizeLabel.setText(String.format("%.2f", progress / 100.0f));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {
			mSurfaceView.getSpiro().setSize(seekBar.getProgress()/100.0f);
			mSurfaceView.reset();
		}
	}

	private class OnThicknessSliderSeek implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mThicknessLabel != null)
				mThicknessLabel.setText(String.format("%.2f", progress / 100.0f));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {
			mSurfaceView.getSpiro().setThickness(seekBar.getProgress()/100.0f);
			mSurfaceView.reset();
		}
	}

	public PatternPickerDialog(Context context,
			float alpha, float pq, float size, float thickness, int color, boolean center) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_pattern_picker, null);
		setContentView(layout);
		setTitle(R.string.pattern_picker);

		mSurfaceView = (PatternSurfaceView)layout.findViewById(R.id.previewView);
		mSurfaceView.getSpiro().setAlpha(alpha);
		mSurfaceView.getSpiro().setPq(pq);
		mSurfaceView.getSpiro().setSize(size);
		mSurfaceView.getSpiro().setThickness(thickness);
		mSurfaceView.getSpiro().setColor(Color.WHITE);
		mCenter = center;

		SeekBar patternControl0 = (SeekBar) layout.findViewById(R.id.patternSeekBar0);
		patternControl0.setOnSeekBarChangeListener(new OnPattern0SliderSeek());
		// Floor truncates the value, so alpha 0.456 puts the slider at 45, while the label set
		// below formats the value itself as 0.46.
		patternControl0.setProgress((int) Math.floor(alpha * 100));
		SeekBar patternControl1 = (SeekBar) layout.findViewById(R.id.patternSeekBar1);
		patternControl1.setOnSeekBarChangeListener(new OnPattern1SliderSeek());
		patternControl1.setProgress((int) Math.floor(pq * 100));
		SeekBar sizeControl = (SeekBar) layout.findViewById(R.id.sizeSeekBar);
		sizeControl.setOnSeekBarChangeListener(new OnSizeSliderSeek());
		sizeControl.setProgress((int) Math.floor(size * 100));
		SeekBar thicknessControl = (SeekBar) layout.findViewById(R.id.thicknessSeekBar);
		thicknessControl.setOnSeekBarChangeListener(new OnThicknessSliderSeek());
		thicknessControl.setProgress((int) Math.floor(thickness * 100));
		CompoundButton centerControl = (CompoundButton) layout.findViewById(R.id.centerCheckBox);
		centerControl.setChecked(center);
		centerControl.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCenter = isChecked;
			}
		});

		// Labels are fetched after the sliders get their listeners and progress, so any label
		// updates during setProgress are skipped by the null checks.
		mPattern0Label = (TextView) findViewById(R.id.pattern0Label);
		if (mPattern0Label != null)
			mPattern0Label.setText(String.format("%.2f", alpha));
		mPattern1Label = (TextView) findViewById(R.id.pattern1Label);
		if (mPattern1Label != null)
			mPattern1Label.setText(String.format("%.2f", pq));
		mSizeLabel = (TextView) findViewById(R.id.sizeLabel);
		if (mSizeLabel != null)
			mSizeLabel.setText(String.format("%.2f", size));
		mThicknessLabel = (TextView) findViewById(R.id.thicknessLabel);
		if (mThicknessLabel != null)
			mThicknessLabel.setText(String.format("%.2f", thickness));
		
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDismissListener != null)
					mDismissListener.onPatternDismiss();
				PatternPickerDialog.this.dismiss();
			}
		});
		Button okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the values from the Spirograph rather than the sliders, so a slider still
				// being dragged does not count until it is released.
				if (mChangedListener != null)
					mChangedListener.onPatternChanged(
							mSurfaceView.getSpiro().getAlpha(),
							mSurfaceView.getSpiro().getPq(),
							mSurfaceView.getSpiro().getSize(),
							mSurfaceView.getSpiro().getThickness(),
							mCenter);
				// The dismiss callback runs after the change callback, so a listener can rely on
				// the new values being delivered first.
				if (mDismissListener != null)
					mDismissListener.onPatternDismiss();
				PatternPickerDialog.this.dismiss();
			}
		});
	}

	/**
	 * With no listener set, OK just closes the dialog without reporting values.
	 */
	public void setOnPatternChangedListener(OnPatternChangedListener listener) {
		mChangedListener = listener;
	}

	public void setOnPatternDismissListener(OnPatternDismissListener listener) {
		mDismissListener = listener;
	}
}
