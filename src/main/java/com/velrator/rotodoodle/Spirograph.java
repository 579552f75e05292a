package com.velrator.rotodoodle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One hypotrochoid pattern: ring radius R, rolling radius r = pq*R, pen offset alpha*r. It owns
 * its own path and paint. It is drawn over the angle range startTheta..endTheta.
 */
public class Spirograph {

    /**
     * Angle removed per undo step, about 0.98 rad. draw adds only PI/12 (about 0.26 rad) per call.
     */
    static final float UNDO_INC = (float) (Math.PI/3.2);
    private float R = 72.0f;
    private float alpha = 0.5f;
    private float pq = (float) Math.PI/4;
    private float size = 0.5f;

    private float mX;
    private float mY;

    private float startX;
    private float startY;

    private float startTheta;
    private float endTheta;
    private float currentTheta;

    boolean mCenter = true;
    private float mCenterX;
    private float mCenterY;
    private Path mPath;
    private Paint mPaint;

    boolean mRainbowMode = false;

    public Spirograph() {
        R = 72.0f;
        alpha = 0.5f;
        pq = (float) Math.PI/4;
        mX = 0;
        mY = 0;
        startTheta = 0;
        endTheta = 0;
        currentTheta = 0;
        mCenter = true;
        mRainbowMode = false;
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);
    }

    /**
     * Copies the geometry and angles, so the copy continues from the same pen position. It gets a
     * fresh Path, starting at that position, so strokes of the original aren't redrawn. From the
     * paint, only color and stroke width carry over.
     */
    public Spirograph(Spirograph spiro) {
        R = spiro.R;
        alpha = spiro.alpha;
        pq = spiro.pq;
        mX = spiro.mX;
        mY = spiro.mY;
        mCenter = spiro.mCenter;
        mCenterX = spiro.mCenterX;
        mCenterY = spiro.mCenterY;
        startX = spiro.startX;
        startY = spiro.startY;
        startTheta = spiro.startTheta;
        endTheta = spiro.endTheta;
        currentTheta = spiro.currentTheta;
        mRainbowMode = spiro.mRainbowMode;
        size = spiro.size;

        mPath = new Path();
        mPath.moveTo(mX, mY);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(spiro.getColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(spiro.mPaint.getStrokeWidth());
    }

    // Reset the path without having any effect on drawing parameters
    public void reset() {
        // rewind clears the contours but keeps the Path's internal storage for reuse.
        mPath.rewind();
    }

    // Start a new contour at the current location after a reset.
    public void movePathToCurrentLocation() {
        mPath.moveTo(mX, mY);
    }

    // Normalized size; the pattern radius is size * width / 2
    public float getSize() {
        // Inverse of setSize. The stored size feeds computeStartingParameters directly; the
        // default 0.5 reads here as about 0.333.
        return (size - 0.10f)/1.2f;
    }

    public void setSize(float s) {
        // Maps normalized s to internal size: 0 -> 0.10, 1 -> 1.30.
        size = s * 1.2f + 0.10f;
    }

    public float getAlpha() {
        return (alpha - 0.157f)/1.413f;
    }

    public void setAlpha(float alpha) {
        // Maps 0 -> 0.157 and 1 -> 1.570 (about PI/2); getAlpha inverts it.
        this.alpha = alpha * 1.413f + 0.157f;
    }

    public float getPq() {
        return (pq - 0.157f)/0.693f;
    }

    public void setPq(float pq) {
        // Maps 0 -> 0.157 and 1 -> 0.850; getPq inverts it.
        this.pq = pq * 0.693f + 0.157f;
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public void setColor(int c) {
        mPaint.setColor(c);
    }

    public float getThickness() {
        return (mPaint.getStrokeWidth() - 1)/16.0f;
    }

    public void setThickness(float thickness) {
        // Stroke width 16t+1: 0 -> 1 px, 1 -> 17 px. The constructor's default width 3 reads back
        // as 0.125.
        mPaint.setStrokeWidth(16*thickness + 1);
    }

    public boolean getCenter() {
        return mCenter;
    }

    public void setCenter(boolean center) {
        mCenter = center;
    }

    public boolean getRainbowMode() {
        return mRainbowMode;
    }

    public void setRainbowMode(boolean mode) {
        mRainbowMode = mode;
    }

    /**
     * Hypotrochoid with pen distance alpha*r, shifted by the center. r must be nonzero because it
     * divides.
     */
    public static float computeX(float R, float r, float alpha, float theta, float centerX) {
        return ((R-r)*(float)Math.cos(theta) + alpha*r*(float)Math.cos(((R-r)/r)*theta)) + centerX;
    }

    public static float computeY(float R, float r, float alpha, float theta, float centerY) {        
        return ((R-r)*(float)Math.sin(theta) - alpha*r*(float)Math.sin(((R-r)/r)*theta)) + centerY;
    }

    // Calculate the radius R and starting point of the Spirograph.
    public void computeStartingParameters(float center_x, float center_y, int width, int height) {
        // We are trying to find the starting theta and radius R that results 
        // in the maximum radius curve that is closest to the user defined starting radius.

        // Search parameters for R (we want to keep this fairly limited so our graphic moves fast)
        float R_min = 10;
        float R_step = 5;
        float theta_step = (float) (Math.PI/20); // 40 steps around a circle
        float theta_max = (float) (Math.PI*50); // 25 circles around
        float theta_max_for_R_search = (float) (Math.PI*50); // 25 circles around
        if (mCenter) {
            mCenterX = width/2;
            mCenterY = height/2;
        }
        else {
            mCenterX = center_x;
            mCenterY = center_y;
        }

        // Target radius in pixels. For example, width 1080 and size 0.5 give 270.
        float user_radius = (size*width)/2;
        float initX = mCenterX+user_radius;
        float initY = mCenterY;

        float resultR = 0;
        float max_curve_radius = 0;
        float dist;
        float min_dist = 1E38f;
        float r;
        float rHigh;
        float curve_radius;
        float min_theta=0;
        float x, y;

        // Candidates run from 10 in steps of 5 up to below 1.5*width. Width 1080 allows up to 321
        // of them, each sampled at 1000 angles (50*PI / (PI/20)).
        float R_max = 1.5f*width;

        for (float testR=R_min; testR<R_max; testR+= R_step) {
            rHigh = pq*testR;
            max_curve_radius = 0;
            currentTheta = 0;
            while (currentTheta < theta_max_for_R_search) {
                x = computeX(testR, rHigh, alpha, currentTheta, 0f);
                y = computeY(testR, rHigh, alpha, currentTheta, 0f);
                curve_radius = (float) Math.sqrt(x*x+y*y);
                if (curve_radius > max_curve_radius) {
                    max_curve_radius = curve_radius;
                }
                currentTheta += theta_step;
            }
            // Compare the largest sampled radius of this candidate's curve with the target radius.
            dist = Math.abs(max_curve_radius - user_radius);
            if (dist < min_dist) {
                min_dist = dist;
                resultR = testR;
            }
            // we're within 25 pixels, good enough
            if (min_dist < 25) {
               break; 
            }
        }
        R = resultR;
        r = pq*R;
        min_dist = 1E38f;
        currentTheta = 0;
        // Find the angle whose point lies nearest to initX,initY, a point user_radius to the right
        // of the center.
        while (currentTheta < theta_max) {
            x = computeX(R, r, alpha, currentTheta, mCenterX);
            y = computeY(R, r, alpha, currentTheta, mCenterY);
            // Squared distance, so the threshold 25 below means 5 px.
            dist = ((x-initX)*(x-initX) + (y-initY)*(y-initY));
            if (dist < min_dist) {
                min_dist = dist;
                min_theta = currentTheta;
            }
            // we're within 5 pixels, good enough
            if (min_dist < 25) {
               break; 
            }
            currentTheta += theta_step;
        }
        // Start, end and current are all equal, so nothing is drawn until draw() begins advancing
        // endTheta.
        startTheta = min_theta;
        endTheta = min_theta;
        currentTheta = min_theta;
        mX = computeX(R, r, alpha, currentTheta, mCenterX);
        mY = computeY(R, r, alpha, currentTheta, mCenterY);
        mPath.moveTo(mX, mY);
        startX = mX;
        startY = mY;
    }

    /**
     * In undo mode, rewinds to the start point and redraws up to endTheta. Otherwise it draws only
     * the new segment from currentTheta.
     */
    public void draw(Canvas canvas, boolean undoMode) {
        if (undoMode) {
            currentTheta = startTheta;
            mX = startX;
            mY = startY;
            mPath.moveTo(mX, mY);
        }
        else if (currentTheta > startTheta) {
            // The first call only draws the start point, which moves currentTheta past startTheta.
            // Each later call grows the pattern by PI/12.
            endTheta += Math.PI/12;
        }

        // Ratio of R to twice the center y, the view height when centered. For example, R=270 and
        // mCenterY=960 give 0.14, then 36 points, then inc = PI/324. A PI/12 step is then about 27
        // points.
        float magnitude = R/(2*mCenterY);
        float r = pq*R;
        // scale the number of points with the pattern size
        int numPoints = (int) Math.floor(32*8*magnitude);
        // round to a multiple of 4
        numPoints = (numPoints>>2)<<2;
        // clip to range [16,256]
        numPoints = Math.min(Math.max(numPoints, 16), 256);
        // angle step between consecutive points
        double inc = Math.PI / (9*numPoints);

        float x,y;
        float sumOfSquares;
        int counter = 0;
        // Rainbow hues only paint this call's strokes; the chosen color is put back at the end.
        int color = mPaint.getColor();
        while (currentTheta <= endTheta) {
            // Draw from current location to the new location.
            x = computeX(R, r, alpha, currentTheta, mCenterX);
            y = computeY(R, r, alpha, currentTheta, mCenterY);
            sumOfSquares = (x-mX)*(x-mX)+(y-mY)*(y-mY);
            // don't draw the tiny little paths
            if (Math.sqrt(sumOfSquares) >= 1) {
                mPath.lineTo(x, y);
                mX = x;
                mY = y;
            }
            currentTheta += inc;

            // update the rainbow color every numPoints/8 points
            if (mRainbowMode && counter % (numPoints/8) == 0) {
                // Use sine to avoid a sharp jump in hue back to red
                float hue = 180f + 180f*(float)Math.sin(0.15*currentTheta);
                float[] hsv = {hue, 1, 1};
                mPaint.setColor(Color.HSVToColor(128, hsv));
                // Draw the path gathered so far in the color that ends here, before the hue
                // changes.
                canvas.drawPath( mPath,  mPaint);                    
            }
            counter++;
        }
        // Pin the path's last point to the last drawn position before the final stroke.
        mPath.setLastPoint(mX, mY);
        canvas.drawPath( mPath,  mPaint);
        mPaint.setColor(color);
    }

    // returns true if undo is complete 
    public boolean undoStep() {
        if ((endTheta - UNDO_INC) < startTheta) {
            endTheta = startTheta;
            return true;
        }
        else {
            endTheta -= UNDO_INC;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("R=" + R + '\n');
        sb.append("alpha=" + alpha + '\n');
        sb.append("pq=" + pq + '\n');
        sb.append("size=" + size + '\n');
        sb.append("mX=" + mX + '\n');
        sb.append("mY=" + mY + '\n');
        sb.append("startX=" + startX + '\n');
        sb.append("startY=" + startY + '\n');
        sb.append("startTheta=" + startTheta + '\n');
        sb.append("endTheta=" + endTheta + '\n');
        sb.append("currentTheta=" + currentTheta + '\n');
        sb.append('\n');
        return sb.toString();
    }
}
