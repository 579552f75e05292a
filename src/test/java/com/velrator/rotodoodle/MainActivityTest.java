/*
 * Robolectric tests that drive MainActivity the way a user does: menu clicks open the real
 * dialogs, slider and button actions answer them, and touch events draw into the SpirographView.
 * Drawings are checked by counting lit pixels in a fresh rendering of the view, and saved or
 * shared files by decoding the PNG written to emulated storage. Each test runs after setUp, which
 * builds a new activity with storage mounted and renders one frame. The ad test relies on
 * InterstitialAd logging an INFO line under its own tag when it is shown.
 */
package com.velrator.rotodoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.velrator.rotodoodle.colorpicker.ColorPickerDialog;
import com.velrator.rotodoodle.patternpicker.PatternPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode makes Canvas calls produce real pixels, which every pixel count below
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity activity;
    private SpirographView view;

    @Before
    public void setUp() {
        // Save and share write to external storage, so it is mounted here; the share test later
        // unmounts it to check the failure path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = (SpirographView) activity.findViewById(R.id.SpirographView);
        frame(); // the first frame, drawn before any touch
    }

    private Bitmap frame() {
        // Each call makes a new bitmap of the view's size, so earlier frames never leak into a
        // count.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void drag(int moves) {
        long t = SystemClock.uptimeMillis();
        // The drag starts a third of the way in and sweeps x through a 20 pixel sawtooth: with 150
        // moves, x runs from x to x + 19 seven and a half times, one millisecond apart.
        float x = view.getWidth() / 3f, y = view.getHeight() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + i % 20, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + moves, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A pixel counts when any RGB channel is nonzero, whatever its alpha, so transparent and black
     * pixels both count as unlit. Only the top-left width by height region is scanned, so
     * lit(bitmap, 20, 20) checks the 20 by 20 corner.
     */
    private static int lit(Bitmap bitmap, int width, int height) {
        int count = 0;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) != 0) count++;
        return count;
    }

    private static int lit(Bitmap bitmap) {
        return lit(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    // A user's drag on a slider: the tracking calls around the new progress.
    private static void slide(Dialog dialog, int id, int progress) {
        SeekBar bar = (SeekBar) dialog.findViewById(id);
        // Reads back the listener that the dialog installed. setProgress fires onProgressChanged
        // itself, and the start and stop calls wrap it as a real touch would.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Goes through the activity's menu handling and returns whatever dialog was shown most
     * recently; the save and share tests ignore the result.
     */
    private Dialog select(int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Work that the click posts to the main looper runs here, before the caller asserts on it.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap decode(File f) throws Exception {
        byte[] png = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void startShowsDrawingViewBannerAndMenu() {
        assertTrue(view.isShown());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(lit(frame()) > 0);
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        android.view.Menu menu = new android.widget.PopupMenu(activity, view).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        for (int id : new int[] {R.id.menu_pattern, R.id.menu_color, R.id.menu_erase, R.id.menu_save, R.id.menu_share, R.id.menu_undo})
            assertNotNull(menu.findItem(id).getTitle());
    }

    @Test
    public void dragDrawsPatternIntoView() {
        // The drag must light more than 500 new pixels, so a few stray dots do not pass.
        int before = lit(frame());
        drag(150);
        assertTrue(lit(frame()) > before + 500);
    }

    @Test
    public void patternOkAppliesSlidersAndCancelKeepsThem() {
        Spirograph old = view.getSpirograph();
        // Hiding the banner first shows that both Cancel and OK bring it back.
        activity.hideAds();
        Dialog picker = select(R.id.menu_pattern);
        assertTrue(picker instanceof PatternPickerDialog && picker.isShowing());
        picker.findViewById(R.id.cancelButton).performClick();
        assertSame(old, view.getSpirograph());
        assertTrue(activity.findViewById(R.id.adView).isShown());

        activity.hideAds();
        picker = select(R.id.menu_pattern);
        // Progress p is read as p / 100, so 30 must give 0.30 within 0.005.
        slide(picker, R.id.patternSeekBar0, 30);
        slide(picker, R.id.patternSeekBar1, 60);
        slide(picker, R.id.sizeSeekBar, 20);
        slide(picker, R.id.thicknessSeekBar, 90);
        ((CompoundButton) picker.findViewById(R.id.centerCheckBox)).setChecked(false);
        picker.findViewById(R.id.okButton).performClick();
        assertFalse(picker.isShowing());
        Spirograph spiro = view.getSpirograph();
        assertNotSame(old, spiro);
        assertEquals(0.30f, spiro.getAlpha(), 0.005f);
        assertEquals(0.60f, spiro.getPq(), 0.005f);
        assertEquals(0.20f, spiro.getSize(), 0.005f);
        assertEquals(0.90f, spiro.getThickness(), 0.005f);
        assertFalse(spiro.getCenter());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        // the next touch places the new pattern
        assertTrue(view.isNew);
        drag(20);
        assertFalse(view.isNew);
    }

    @Test
    public void tenthPatternSelectionShowsInterstitialThenPicker() {
        // Ten selections in a row: the log is cleared each round so only that round's INFO line
        // counts, and only the tenth shows the ad. Every round, the tenth included, must still end
        // with the pattern picker showing.
        for (int i = 1; i <= 10; i++) {
            ShadowLog.clear();
            Dialog picker = select(R.id.menu_pattern);
            boolean shown = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd"))
                shown |= item.type == Log.INFO;
            assertEquals(i == 10, shown);
            assertTrue(picker instanceof PatternPickerDialog && picker.isShowing());
            picker.findViewById(R.id.cancelButton).performClick();
        }
    }

    @Test
    public void colorOkSetsColorAndRainbowFlag() {
        Spirograph old = view.getSpirograph();
        Dialog picker = select(R.id.menu_color);
        assertTrue(picker instanceof ColorPickerDialog);
        // The activity opens the color picker with its alpha row hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.alphaRow).getVisibility());
        picker.findViewById(R.id.cancelButton).performClick();
        assertSame(old, view.getSpirograph());

        picker = select(R.id.menu_color);
        // Hue 240 at full saturation and brightness equals Color.BLUE only if the untouched alpha
        // slider is at 255, so the starting color must be opaque.
        slide(picker, R.id.hueSeekBar, 240);
        slide(picker, R.id.saturationSeekBar, 100);
        slide(picker, R.id.brightnessSeekBar, 100);
        ((CompoundButton) picker.findViewById(R.id.rainbowCheckBox)).setChecked(true);
        picker.findViewById(R.id.okButton).performClick();
        assertEquals(Color.BLUE, view.getSpirograph().getColor());
        assertTrue(view.getSpirograph().getRainbowMode());

        // the new color goes on from the same pen position: nothing runs from the corner
        drag(40);
        Bitmap bitmap = frame();
        // The 20 by 20 square at the origin must stay unlit.
        assertEquals(0, lit(bitmap, 20, 20));
    }

    @Test
    public void eraseYesClearsAndNoKeeps() {
        drag(100);
        Spirograph old = view.getSpirograph();
        int drawn = lit(frame());
        AlertDialog dialog = (AlertDialog) select(R.id.menu_erase);
        // The negative button keeps the drawing; the pixel count may move by a tenth for small
        // rendering differences.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertSame(old, view.getSpirograph());
        assertEquals(drawn, lit(frame()), drawn / 10);

        dialog = (AlertDialog) select(R.id.menu_erase);
        // The positive button replaces the Spirograph and leaves a blank frame.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNotSame(old, view.getSpirograph());
        assertEquals(0, lit(frame()));
    }

    @Test
    public void saveWritesPngAndTellsMediaScanner() throws Exception {
        drag(50);
        select(R.id.menu_save);
        // Saving must leave exactly one PNG in Pictures/RotoDoodle, as wide as the view and not
        // blank.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RotoDoodle");
        File[] files = album.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap saved = decode(files[0]);
        assertEquals(view.getWidth(), saved.getWidth());
        assertTrue(lit(saved) > 0);
        // The first broadcast must ask the media scanner to scan that same file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
    }

    @Test
    public void shareWritesPngAndOpensChooser() throws Exception {
        drag(50);
        select(R.id.menu_share);
        // Sharing writes to a fixed name under the app's external files folder and sends that
        // file's URI as the stream.
        File f = new File(Environment.getExternalStorageDirectory(), "Android/data/com.velrator.rotodoodle/files/rotodoodle.png");
        assertTrue(lit(decode(f)) > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // no writable storage: nothing is shared, and the app goes on
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        select(R.id.menu_share);
        // getNextStartedActivity removes what it returns, so the earlier chooser is already gone
        // and null means the second share started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void undoShrinksPatternsWithoutStrayLineThenStartsAfresh() {
        drag(60);
        int firstColor = view.getSpirograph().getColor();
        // Called directly, as the color picker's OK would, so the second drag draws a red pattern.
        activity.onColorChanged(Color.RED);
        drag(60);
        int drawn = lit(frame());
        // One undo must take away pixels yet draw no line into the corner square.
        select(R.id.menu_undo);
        Bitmap undone = frame();
        assertTrue(lit(undone) < drawn);
        assertEquals(0, lit(undone, 20, 20));

        Spirograph first = view.getSpirograph();
        // Undo repeats until the view is new again; the cap of 200 keeps the loop finite if that
        // never happens. The fresh Spirograph must keep the first pattern's color.
        for (int i = 0; i < 200 && !view.isNew; i++)
            select(R.id.menu_undo);
        assertTrue(view.isNew);
        assertNotSame(first, view.getSpirograph());
        assertEquals(firstColor, view.getSpirograph().getColor());
    }
}
