/*
 * Drives the main screen's mask sources: a saved theme, a picked colour, a camera photo and a
 * gallery photo. Each source ends by setting preference keys: the path of the image used as the
 * mask, a flag for the chosen source, the theme and colour flags, and the selected theme index.
 * Each also leaves one check mark shown. Camera and gallery photos pass through the crop screen
 * before they become the mask. The photo tests install an Os shadow so that decoding the photo
 * takes the stream path.
 */
package com.valvador.maskapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.view.ViewGroup;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenMaskSourceTest extends AppTestBase {

    /** Robolectric's ImageDecoder cannot decode a file descriptor; an unseekable one Android decodes as a stream. */
    @Implements(Os.class)
    public static class UnseekableOs {
        @Implementation
        protected static long lseek(FileDescriptor fd, long offset, int whence) throws ErrnoException {
            // Every seek fails with ESPIPE, the error for a pipe, so any file descriptor looks
            // unseekable.
            throw new ErrnoException("lseek", OsConstants.ESPIPE);
        }
    }

    /** Writes a 400x800 photo into a MediaStore row, as the camera app or the gallery hold it. */
    private Uri writePhoto(Uri uri) throws Exception {
        // The path comes from the app's own helper for this uri, so the test writes the file where
        // the app will read it.
        File file = new File(new CurtainHelper(app).getRealPath(uri, app));
        // Creates the folder if it is missing; without it the stream below could not open the
        // file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** Runs the crop screen the app opened (request 69), hands its result back, checks the new mask. */
    private void cropAndCheck(MainScreenActivity activity, String source, int checkId) {
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // Builds the crop screen with the app's own intent and runs setup. Its result is then read
        // at once, with no user input, and handed back to the main screen.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        Intent result = shadowOf(cropScreen).getResultIntent();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), result);

        Uri cropped = UCrop.getOutput(result);
        assertEquals(cropped.toString(), prefs.getString("current_img_path"));
        // A width of 400 shows that the crop kept the full width of the 400x800 photo.
        assertEquals(400, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
        assertTrue(prefs.getBoolean(source));
        assertFalse(prefs.getBoolean("isTheme") || prefs.getBoolean("isColor"));
        // -1 means no theme stays selected once a photo is the mask.
        assertEquals(-1, prefs.getInt("selected"));
        assertOnlyCheck(activity, checkId);
    }

    @Test
    public void backdropShowsTheSelectedThemeWithItsCheckMark() throws Exception {
        prefs.putBoolean("isTheme", true);
        // The keys are set before the screen starts, so it reads them when it is created.
        prefs.putInt("selected", 2);
        MainScreenActivity activity = startMainScreen(null);
        waitForPicasso(activity.backdropImage);

        assertOnlyCheck(activity, R.id.themeCheck);
        assertTrue(activity.backdropImage.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void chosenColourIsSavedAsFullScreenJpegAndBecomesTheMask() throws Exception {
        MainScreenActivity activity = startMainScreen(null);
        activity.findViewById(R.id.chooseColor).performClick();
        ViewGroup swatches = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        swatches.getChildAt(1).performClick();
        // Polls up to 200 times at 20 ms each, about 4 s in all, running idle() between sleeps
        // until the colour flag appears.
        for (int i = 0; i < 200 && !prefs.getBoolean("isColor"); i++) {
            Thread.sleep(20);
            idle();
        }

        File saved = new File(prefs.getString("current_img_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "maskview/.crop"), saved.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1080, bitmap.getWidth());
        assertEquals(1920, bitmap.getHeight());
        int colour = app.getResources().getIntArray(R.array.default_colors)[1];
        for (int shift = 0; shift < 24; shift += 8) {
            // Compares the blue, green and red bytes of the centre pixel (540, 960) within 6,
            // because JPEG is lossy; the alpha byte is not checked.
            assertEquals(colour >> shift & 0xFF, bitmap.getPixel(540, 960) >> shift & 0xFF, 6);
        }
        assertFalse(prefs.getBoolean("isTheme"));
        assertEquals(-1, prefs.getInt("selected"));
        assertOnlyCheck(activity, R.id.colorCheck);
    }

    @Config(shadows = UnseekableOs.class)
    @Test
    public void cameraPhotoAfterStoragePermissionIsCroppedAndBecomesTheMask() throws Exception {
        // Robolectric grants the app every permission of its manifest: take them out.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[0];
        MainScreenActivity activity = startMainScreen(null);
        activity.findViewById(R.id.openCamera).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode); // the system's dialog
        // Nothing else is started until the permission request is answered.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        // Granting the permission by hand resumes the camera flow that the first click paused.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog()); // the curtain was off: no overlay request
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);
        // The photo is written to the uri the app put in EXTRA_OUTPUT. The result below carries no
        // data, so the app must find the photo at that uri.
        writePhoto((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        cropAndCheck(activity, "isCamera", R.id.cameraCheck);
    }

    @Config(shadows = UnseekableOs.class)
    @Test
    public void galleryPhotoIsCroppedAndBecomesTheMask() throws Exception {
        MainScreenActivity activity = startMainScreen(null);
        activity.findViewById(R.id.selectFromGallery).performClick();
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The pick intent is wrapped in a chooser and read back from the chooser's EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(1, chooser.requestCode);
        // Inserting a row with empty values yields a MediaStore uri, and writePhoto then fills in
        // its file.
        Uri picked = writePhoto(
                app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()));
        // Unlike the camera result, this result carries the picked uri as its data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        cropAndCheck(activity, "isGallery", R.id.galleryCheck);
    }
}
