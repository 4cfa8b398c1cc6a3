// Stand-in for UCropActivity: scales the source picture to fit the max size and writes it to the destination.
package com.yalantis.ucrop;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    /**
     * Unlike uCrop, which shows a crop screen and waits for the user, this stub never shows a
     * screen or crop tool: onCreate scales the whole picture, writes it and finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        applyLook(request);
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Bitmap picture = decode(source,
                    request.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0), request.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
            String format = request.getStringExtra(UCrop.Options.EXTRA_FORMAT);
            OutputStream out = openOutput(destination);
            try {
                picture.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG,
                        request.getIntExtra(UCrop.Options.EXTRA_QUALITY, 90), out);
            } finally {
                out.close();
            }
            // Only the destination is returned, while uCrop's result also carries the crop's
            // aspect ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void applyLook(Intent request) {
        String title = request.getStringExtra(UCrop.Options.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        if (request.hasExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(request.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, 0));
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null && request.hasExtra(UCrop.Options.EXTRA_TOOLBAR_COLOR)) {
            actionBar.setBackgroundDrawable(
                    new ColorDrawable(request.getIntExtra(UCrop.Options.EXTRA_TOOLBAR_COLOR, 0)));
        }
    }

    /** Decodes the picture, scaled down to fit maxWidth x maxHeight (0: no limit) keeping its proportions. */
    private Bitmap decode(Uri source, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = openInput(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("Not a picture: " + source);
        }
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        }
        // Decodes at a power-of-two fraction that is still at least the final size, to save memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= width * scale
                && height / (options.inSampleSize * 2) >= height * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap picture;
        in = openInput(source);
        try {
            picture = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (picture == null) {
            throw new IOException("Cannot decode " + source);
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        if (picture.getWidth() != targetWidth || picture.getHeight() != targetHeight) {
            picture = Bitmap.createScaledBitmap(picture, targetWidth, targetHeight, true);
        }
        return picture;
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("Cannot write " + uri);
        }
        return out;
    }
}
