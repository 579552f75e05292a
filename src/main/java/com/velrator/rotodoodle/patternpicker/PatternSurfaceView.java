/*
 * Renders a live Spirograph preview on a SurfaceView using a background thread that runs while the
 * surface exists. The surface callbacks start the thread when the surface is created and stop and
 * join it when the surface is destroyed. Other code changes the Spirograph through getSpiro and
 * then calls reset; that raises a volatile flag, which the render thread clears after it resets
 * the Spirograph and recomputes its starting parameters from the canvas size.
 */
package com.velrator.rotodoodle.patternpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velrator.rotodoodle.Spirograph;

public class PatternSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	GameThread thread = null;
	Spirograph spiro = null;
	/**
	 * Volatile so that a reset requested from the UI thread is seen by the render thread's next
	 * frame.
	 */
	volatile boolean reset = false;
	long timePrev = 0;
	long timePrevFrame = 0;
	long timeNow, timeDelta;

	class GameThread extends Thread {
		/* Handle to the surface manager object we interact with */
		private final SurfaceHolder surfaceHolder;
		private Spirograph spiro;
		private volatile boolean running = false;

		public GameThread(SurfaceHolder surfaceHolder, Spirograph s) {
			this.surfaceHolder = surfaceHolder;

			this.spiro = s;

		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		public SurfaceHolder getSurfaceHolder() {
			return surfaceHolder;
		}

		@Override
		public void run() {
			Canvas c;
			while (running) {
				c = null;

				// Keep frames at least 16 ms apart
				timeNow = System.currentTimeMillis();
				timeDelta = timeNow - timePrevFrame;
				// For example, if the last frame began 10 ms ago, the thread sleeps 6 ms.
				if (timeDelta < 16) {
					try {
						Thread.sleep(16 - timeDelta);
					} catch (InterruptedException e) {}
				}
				timePrevFrame = System.currentTimeMillis();

				try {
					c = surfaceHolder.lockCanvas(null);
					// If no canvas is available yet, the frame is skipped; the finally block does
					// not unlock, because c is null.
					if (c == null)
						continue;

					synchronized (surfaceHolder) {
						// The reset is handled here because the starting parameters need the
						// canvas size; for example, a 400×300 canvas gives a center of 200,150.
						if (reset) {
							spiro.reset();
							spiro.computeStartingParameters(
									c.getWidth() / 2,
									c.getHeight() / 2,
									c.getWidth(),
									c.getHeight());
							reset = false;
						}

						// Clears to opaque black each frame before the Spirograph draws.
						c.drawARGB(255, 0, 0, 0);

						spiro.draw(c, false);
					}
				} finally {
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

	public PatternSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		spiro = new Spirograph();
	}

	public PatternSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		getHolder().addCallback(this);
		spiro = new Spirograph();
	}

	public Spirograph getSpiro() {
		return spiro;
	}

	public void reset() {
		synchronized (this) {
			reset = true;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	public void surfaceCreated(SurfaceHolder holder) {
		thread = new GameThread(getHolder(), spiro);
		thread.setRunning(true);
		thread.start();
		// Requests a reset so that the first frame computes the starting parameters for this
		// surface's size.
		reset();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		thread.setRunning(false);
		// Keeps joining through interrupts so the render thread has stopped before the surface
		// goes away and is never locked after destruction.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {}
		}
	}

}
