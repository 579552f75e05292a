/*
 * Hosts the spirograph drawing screen and routes each action bar item to its action: the pattern
 * and color dialogs, a confirmed erase, undo, saving to the Pictures album, and sharing through a
 * chooser. Every dialog change copies the view's newest Spirograph, changes the copy and pushes it
 * onto the view's list, so later strokes use the new settings while earlier strokes stay as drawn.
 * A banner ad loads at creation. An interstitial ad is kept preloaded and shown instead of the
 * pattern dialog on every tenth pattern tap; the dialog then opens once the ad closes.
 */
package com.velrator.rotodoodle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velrator.rotodoodle.colorpicker.ColorPickerDialog;
import com.velrator.rotodoodle.patternpicker.PatternPickerDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends ActionBarActivity implements ColorPickerDialog.OnColorChangedListener, ColorPickerDialog.OnRainbowModeChangedListener, PatternPickerDialog.OnPatternChangedListener, PatternPickerDialog.OnPatternDismissListener {

  static {
    // Enable the support vector format to add support for vectors in <=4.4
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  private SpirographView mSpirographView;

  private AdView mAdView;
  private InterstitialAd mInterstitialAd;
  private FirebaseAnalytics mFirebaseAnalytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);

      mSpirographView = (SpirographView)findViewById(R.id.SpirographView);
      // Black here matches the black fill SpirographView paints under its bitmap, so saved and
      // shared images get a black background.
      mSpirographView.setBackgroundColor(Color.BLACK);

      // setup interstitial ad
      mInterstitialAd = new InterstitialAd(this);
      mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
      mInterstitialAd.setAdListener(new AdListener() {
          @Override
          public void onAdClosed() {
              // The ad library shows a loaded interstitial only once, so the next one is requested
              // as soon as this one closes.
              requestNewInterstitial();
              // When the ad is shown, onOptionsItemSelected skips showPatternPickerDialog, so the
              // dialog the user asked for opens here instead.
              showPatternPickerDialog(); // show the pattern picker now that the ad has been dismissed
          }
      });

      // Preloading now lets isLoaded() be true by the time the tenth pattern tap arrives.
      requestNewInterstitial();
      
      // Firebase event logging
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

      // Look up the AdView as a resource and load a request.
      mAdView = (AdView) this.findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().addTestDevice("ABADAA486188984B7C2DF7BDF852617D").build();
      mAdView.loadAd(adRequest); 
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.menu_main, menu);
      return true;
  }

  @Override
  public void onColorChanged(int color) {
      // The copy keeps the pen position and angles but starts a fresh path, so only strokes drawn
      // after this call use the new color; undo can later remove the copy.
      Spirograph spiro = new Spirograph(mSpirographView.getSpirograph());
      spiro.setColor(color);
      mSpirographView.addSpirograph(spiro);
  }

  @Override
  public void onRainbowModeChanged(boolean mode) {
      Spirograph spiro = new Spirograph(mSpirographView.getSpirograph());
      spiro.setRainbowMode(mode);
      mSpirographView.addSpirograph(spiro);
  }

  @Override
  public void onPatternChanged(float alphaValue, float pqValue, float sizeValue, float thicknessValue, boolean center) {
      // As with color, one new Spirograph holds all five pattern values from a single dialog
      // callback.
      Spirograph spiro = new Spirograph(mSpirographView.getSpirograph());
      spiro.setAlpha(alphaValue);
      spiro.setPq(pqValue);
      spiro.setSize(sizeValue);
      spiro.setThickness(thicknessValue);
      spiro.setCenter(center);
      mSpirographView.addSpirograph(spiro);
      // With isNew set, SpirographView.onDraw skips drawing and the next touch recomputes the
      // start point at the touch position, so the changed pattern starts where the user touches.
      mSpirographView.isNew = true;
  }

  @Override
  public void onPatternDismiss() {
      showAds();
  }

  private void showPatternPickerDialog() {
      // Each value is read back through the Spirograph getters, which map stored values to the
      // normalized ranges the dialog's setters expect.
      float initialAlphaValue = mSpirographView.getSpirograph().getAlpha();
      float initialPqValue = mSpirographView.getSpirograph().getPq();
      float initialSizeValue = mSpirographView.getSpirograph().getSize();
      float initialThicknessValue = mSpirographView.getSpirograph().getThickness();
      int initialColor = mSpirographView.getSpirograph().getColor();
      boolean initialCenter = mSpirographView.getSpirograph().getCenter();
      PatternPickerDialog patternPicker = new PatternPickerDialog(this, initialAlphaValue, initialPqValue, initialSizeValue, initialThicknessValue, initialColor, initialCenter);
      patternPicker.setOnPatternChangedListener(this);
      patternPicker.setOnPatternDismissListener(this);
      patternPicker.show();
  }

  private int mInterstitialAdCount = 1;
  private boolean showInterstital() {
      // The counter starts at 1 and rises on every call, whether or not an ad is ready. Calls 1 to
      // 9 fail and call 10 passes if the ad has loaded; if it has not, the next chance is call 20.
      return (mInterstitialAdCount++ % 10 == 0) && mInterstitialAd.isLoaded();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.menu_pattern) {
          // only show full screens advertisements every 10th time
          if (showInterstital()) {
              mInterstitialAd.show();
          } else {
              showPatternPickerDialog();
          }
      } else if (item.getItemId() == R.id.menu_color) {
          // The picker starts from the current color and rainbow flag, and its alpha slider is
          // hidden.
          ColorPickerDialog colorPicker = new ColorPickerDialog( this, mSpirographView.getSpirograph().getColor(), mSpirographView.getSpirograph().getRainbowMode() );
          colorPicker.setOnColorChangedListener(this);
          colorPicker.setOnRainbowModeChangedListener(this);
          colorPicker.setAlphaSliderVisible(false);
          colorPicker.show();
      } else if (item.getItemId() == R.id.menu_erase) {
          DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  // Pressing No needs no action because the dialog dismisses itself.
                  switch (which){
                  case DialogInterface.BUTTON_POSITIVE:
                      // erase rebuilds the bitmap, replaces the whole list with one new randomly
                      // colored pattern and sets isNew, so the next touch picks its start point.
                      mSpirographView.erase();
                      break;

                  case DialogInterface.BUTTON_NEGATIVE:
                      break;
                  }
              }
          };

          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage(R.string.confirm_erase)
              .setPositiveButton(R.string.yes, dialogClickListener)
              .setNegativeButton(R.string.no, dialogClickListener)
              .show();
      } else if (item.getItemId() == R.id.menu_save) {
          saveImage();
          // Both analytics events carry an empty Bundle, so only the event type is recorded.
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, new Bundle());
      } else if (item.getItemId() == R.id.menu_share) {
          sendMessage();
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, new Bundle());
      } else if (item.getItemId() == R.id.menu_undo) {
          doUndo();
      }
      return true;
  }

  private void doUndo() {
      // Each call moves the newest pattern's end angle back one step and redraws every pattern.
      // Once that pattern is fully rewound it is removed from the list.
      mSpirographView.undo();
  }

  public void showAds() {
      mAdView.setEnabled(true);
      mAdView.setVisibility(View.VISIBLE);
  }

  public void hideAds() {
      mAdView.setEnabled(false);
      mAdView.setVisibility(View.GONE);
  }

  private void requestNewInterstitial() {
      AdRequest adRequest = new AdRequest.Builder()
              .addTestDevice("ABADAA486188984B7C2DF7BDF852617D")
              .build();

      mInterstitialAd.loadAd(adRequest);
  }

  /**
   * Only MEDIA_MOUNTED gives true; read-only or any other state gives false.
   */
  private boolean canWriteExternalStorage() {
      String state = Environment.getExternalStorageState();
      boolean mExternalStorageWriteable = false;
      boolean mExternalStorageAvailable = false;
      if (Environment.MEDIA_MOUNTED.equals(state)) {
          // We can read and write the media
          mExternalStorageAvailable = mExternalStorageWriteable = true;
      } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
          // We can only read the media
          mExternalStorageAvailable = true;
          mExternalStorageWriteable = false;
      } else {
          // Something else is wrong. It may be one of many other states, but all we need
          //  to know is we can neither read nor write
          mExternalStorageAvailable = mExternalStorageWriteable = false;
      }

      return (mExternalStorageAvailable && mExternalStorageWriteable);
  }

  private File getShareTmpImageFile() {
      File f = null;
      if (canWriteExternalStorage()) {
          // The fixed file name below means each share overwrites the file from the previous
          // share.
          File path = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.velrator.rotodoodle/files/"); 
          if (path != null && !path.exists()) {
              path.mkdirs();
          }
          f = new File(path, "rotodoodle.png");
      }

      return f;
  }

  private String getAlbumName() {
      return getString(R.string.app_name);
  }

  private File getAlbumDir() {
      File storageDir = null;
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
          storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAlbumName());

          if (storageDir != null) {
              // mkdirs also returns false when the directory already exists, so the exists() check
              // tells that case apart from a real failure.
              if (! storageDir.mkdirs()) {
                  if (! storageDir.exists()){
                      Log.d("RotoDoodle", "failed to create directory");
                      return null;
                  }
              }
          }
      } else {
          Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
      }
      return storageDir;
  }

  @SuppressLint("SimpleDateFormat")
  private File createImageFile() throws IOException {
      // Create an image file name
      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
      String PNG_FILE_PREFIX = "RotoDoodle";
      // The name is the prefix, the timestamp and an underscore. createTempFile then adds random
      // characters and the suffix, so two saves in the same second still get different files.
      String imageFileName = PNG_FILE_PREFIX+timeStamp+"_";
      File albumF = getAlbumDir();
      String PNG_FILE_SUFFIX = ".png";
      // If getAlbumDir returned null, createTempFile uses the system's default temp directory
      // instead.
      File imageF = File.createTempFile(imageFileName, PNG_FILE_SUFFIX, albumF);
      return imageF;
  }

  private void saveImage() {
      File f;

      try {
          f = createImageFile();
          FileOutputStream out = new FileOutputStream(f);
          // The bitmap is the size of the view, and draw() renders the view's background and
          // current content into it.
          Bitmap screenshot = Bitmap.createBitmap(mSpirographView.getWidth(), mSpirographView.getHeight(), Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(screenshot);
          mSpirographView.draw(canvas);
          // PNG is lossless, so the compressor ignores the quality value of 90.
          screenshot.compress(Bitmap.CompressFormat.PNG, 90, out);
          out.close();

          // tell the media scanner about the new file so it immediately is available to the user
          Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          Uri contentUri = Uri.fromFile(f);
          mediaScanIntent.setData(contentUri);
          // The media scan broadcast makes the saved file show up in gallery apps right away.
          this.sendBroadcast(mediaScanIntent);
      } catch( IOException ioe ) {
          // Failures are only printed, so the user gets no message when a save fails.
          ioe.printStackTrace();
      }
  }

  public void sendMessage() {
      try {
          File f;
          Bitmap screenshot = Bitmap.createBitmap(mSpirographView.getWidth(), mSpirographView.getHeight(), Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(screenshot);
          mSpirographView.draw(canvas);
          f = getShareTmpImageFile();
          // A null file means storage is not writable. Throwing here sends that case to the same
          // catch block that logs the other I/O errors.
          if (f == null)
              throw new IOException("External storage is not writable");
          FileOutputStream out = new FileOutputStream(f);
          screenshot.compress(Bitmap.CompressFormat.PNG, 90, out);
          out.close();
          Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
          shareIntent.setType("image/png");
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
          // The read grant lets the chosen receiving app open the image URI.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_subject));
          shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_text));
          startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
          // The bitmap can be freed here because its pixels are already written to the file.
          screenshot.recycle();
      } catch (IOException e) {
          Log.e("RotoDoodle", e.getMessage());
      }
  }
}
