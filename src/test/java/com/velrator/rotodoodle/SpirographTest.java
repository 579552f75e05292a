/*
 * Tests Spirograph on its own by drawing on a 400 by 600 bitmap: where computeStartingParameters
 * places the pattern and how large it makes it, and how undoStep reports progress back to the
 * start. drawnBox draws many steps and measures the box of drawn pixels.
 */
package com.velrator.rotodoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpirographTest {

    private static final int WIDTH = 400, HEIGHT = 600;

    // Draws the whole pattern and returns the box that its pixels fill: left, top, right, bottom.
    private static int[] drawnBox(Spirograph spiro) {
        // 600 draw calls are enough to trace the whole pattern. The box starts inverted as {400,
        // 600, -1, -1}, so an empty bitmap leaves left greater than right.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 600; i++)
            spiro.draw(canvas, false);
        int[] box = {WIDTH, HEIGHT, -1, -1};
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                if (bitmap.getPixel(x, y) != 0) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
        return box;
    }

    @Test
    public void startingParametersGiveAskedRadiusCentredOrAtTouch() {
        Spirograph centred = new Spirograph();
        // Centred by default, the touch at 50, 80 is ignored and the middle is at 200, 300. Size
        // 0.5 wants a radius of 100, within 25.
        centred.computeStartingParameters(50, 80, WIDTH, HEIGHT);
        int[] box = drawnBox(centred);
        // size 0.5 asks for a radius of a quarter of the width
        assertEquals(WIDTH / 4, (box[2] - box[0]) / 2, 25);
        assertEquals(WIDTH / 2, (box[0] + box[2]) / 2, 5);
        assertEquals(HEIGHT / 2, (box[1] + box[3]) / 2, 5);

        Spirograph placed = new Spirograph();
        placed.setCenter(false);
        placed.setSize(0.1f);
        // With centring off, the touch point becomes the middle of the box.
        placed.computeStartingParameters(120, 150, WIDTH, HEIGHT);
        box = drawnBox(placed);
        assertEquals(0.22f * WIDTH / 2, (box[2] - box[0]) / 2, 25); // size 0.1 is 0.22 inside
        assertEquals(120, (box[0] + box[2]) / 2, 5);
        assertEquals(150, (box[1] + box[3]) / 2, 5);
    }

    @Test
    public void undoStepShrinksToTheStartThenReportsDone() {
        Spirograph spiro = new Spirograph();
        spiro.computeStartingParameters(0, 0, WIDTH, HEIGHT);
        // A pattern with nothing drawn is already at its start, so the first undo step reports
        // done.
        assertTrue(spiro.undoStep());

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 12; i++)
            spiro.draw(canvas, false); // grows by 11 * PI/12, three undo steps
        assertFalse(spiro.undoStep());
        assertFalse(spiro.undoStep());
        assertTrue(spiro.undoStep());

        bitmap.eraseColor(0);
        spiro.reset();
        // After reset, a draw with true must leave every pixel zero.
        spiro.draw(canvas, true);
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++)
                assertEquals(0, bitmap.getPixel(x, y));
    }
}
