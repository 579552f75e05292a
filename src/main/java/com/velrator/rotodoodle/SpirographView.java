package com.velrator.rotodoodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

//----------------------------------------------------------------------
// View class that knows how to paint itself (given an
// underlying model) and how to handle touch events (and update the
// model appropriately).
//----------------------------------------------------------------------

public class SpirographView extends View {

    /**
     * Patterns in drawing order; the last one is the active one. After init it is never empty:
     * erase and undo both put a fresh pattern back, and getSpirograph relies on that.
     */
    private ArrayList<Spirograph> mSpiroList = new ArrayList<Spirograph>();
    
    // The actual content is backed by a bitmap.
    private Bitmap mBitmap = null;            
    private Canvas mCanvas;
    private Paint  mBitmapPaint;
    public boolean isNew = false;

    private boolean isViewInitialized = false;

    public SpirographView(Context c) {
        super(c);
    }

    // Creates the view from XML.
    public SpirographView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    // Sets up internal bookkeeping that enable us to easily paint the
    // model to the view.
    public void init() {
        // A resize recreates the backing bitmap blank, so earlier strokes are lost.
        if(mBitmap != null) {
            mBitmap.recycle();
        }
        this.mBitmap = Bitmap.createBitmap(this.getWidth(),
                                           this.getHeight(),
                                           Bitmap.Config.ARGB_8888);
        this.mCanvas = new Canvas(mBitmap);
        isNew = false;

        if (mSpiroList.size() == 0) {
            Spirograph spiro = new Spirograph();
            spiro.setColor(getRandomColor());
            // The 0,0 touch point is unused here, because a new Spirograph is centered by default.
            spiro.computeStartingParameters(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mSpiroList.add(spiro);
        }
    }

    // Updates internal bookkeeping that enable us to easily paint
    // the model.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.init();
    }   

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isViewInitialized) {
            // The first draw sets up the bitmap and seeds a pattern with a random color.
            this.init();
            isViewInitialized = true;
        }

        // While isNew, the view waits for the touch that places the pattern. Otherwise it shows
        // the committed bitmap plus the active pattern's uncommitted path. The endTheta grows on
        // every redraw.
        if (!isNew) {
            canvas.drawARGB(255, 0, 0, 0);
            canvas.drawBitmap(this.mBitmap, 0, 0, this.mBitmapPaint);
            mSpiroList.get(mSpiroList.size()-1).draw(canvas, false);
        }
    }

    public Spirograph getSpirograph() {
        return mSpiroList.get(mSpiroList.size()-1);
    }

    public void addSpirograph(Spirograph spiro) {
        mSpiroList.add(spiro);
    }

    private final float DEFAULT_BRIGHTNESS = 0.8f;
    private final int DEFAULT_ALPHA = 255;
    private int getRandomColor() {
        Random rng = new Random();
        // Random hue at full saturation, 0.8 brightness, opaque.
        float[] hsv = {360*rng.nextFloat(), 1, DEFAULT_BRIGHTNESS};
        return Color.HSVToColor(DEFAULT_ALPHA, hsv);
    }

    //----------------------------------------------------------------------
    // For the event handlers tracking touch gestures, convert them to
    // paint operations and pass them onto the canvas and update the
    // model.
    //----------------------------------------------------------------------

    private void touch_start(float x, float y) {
        if (isNew) {
            // Place the pending pattern at the touch point; it is ignored if the pattern is
            // centered.
            mSpiroList.get(mSpiroList.size()-1).computeStartingParameters(x, y, mBitmap.getWidth(), mBitmap.getHeight());
            isNew = false;
        }
    }

    private void touch_move(float x, float y) {
        // draw the current spiro into the backing bitmap
        mSpiroList.get(mSpiroList.size()-1).draw(this.mCanvas, false);
        mSpiroList.get(mSpiroList.size()-1).reset(); // clear the path 
        mSpiroList.get(mSpiroList.size()-1).movePathToCurrentLocation(); // move to point, but don't connect
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touch_start(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            touch_move(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            break;
        }
        return true;
    }

    public void erase() {
        // Clears the bitmap, then starts over with one centered pattern in a random color. It
        // waits for a touch before drawing.
        this.init();
        mSpiroList.clear();
        Spirograph spiro = new Spirograph();
        spiro.setColor(getRandomColor());
        spiro.computeStartingParameters(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mSpiroList.add(spiro);
        isNew = true;
        invalidate();
    }

    public void undo() {
        // Shrink the active pattern. Once it is fully undone, remove it; an empty list gets a
        // fresh pattern that keeps the color and is placed by the next touch.
        Spirograph spiro = mSpiroList.get(mSpiroList.size()-1);
        // returns true if undo of current Spiro pattern is complete. 
        if (spiro.undoStep()) {
            // preserve color
            int currentColor = spiro.getColor();
            mSpiroList.remove(spiro);
            if (mSpiroList.size() == 0) {
                Spirograph spiro2 = new Spirograph();
                spiro2.setColor(currentColor);
                mSpiroList.add(spiro2);
                isNew = true;
                mCanvas.drawARGB(255, 0, 0, 0);
                mCanvas.drawBitmap(this.mBitmap, 0, 0, this.mBitmapPaint);
                invalidate();
                return;
            }
        }

        mCanvas.drawARGB(255, 0, 0, 0);
        mCanvas.drawBitmap(this.mBitmap, 0, 0, this.mBitmapPaint);
        int spiroListSize = mSpiroList.size();
        // Replay every pattern from its start, in list order, so later patterns stay on top.
        for (int i=0; i<spiroListSize; i++) {
            mSpiroList.get(i).reset();
            mSpiroList.get(i).draw(this.mCanvas, true);
        }
        invalidate();
    }
}
