/*
 * Draws a blurred, downscaled copy of another view behind a tinted overlay. The target view is set
 * with setBlurredView. On each onDraw, updateBlurBuffers sizes the bitmaps and RenderScript
 * allocations to that view. The view is then painted into a canvas that shrinks it by
 * downsampleFactor, and blur runs it through the intrinsic blur into blurredBitmap, which is
 * scaled back up at the view's screen offset. The RenderScript context is created in the
 * constructor, destroyed on detach and rebuilt on attach; needsUpdate forces the buffers to be
 * rebuilt after such changes.
 */
package com.nightonke.blurlockview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

public class BlurView extends View {

    private int overlayColor;
    private int blurRadius;
    private int downsampleFactor;
    private View blurredView;
    private int lastWidth;
    private int lastHeight;
    /**
     * Forces updateBlurBuffers to rebuild the canvas and allocations on the next draw, even when
     * the target size has not changed.
     */
    private boolean needsUpdate;
    private Bitmap inputBitmap;
    private Bitmap blurredBitmap;
    private Canvas blurredCanvas;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        int defaultBlurRadius = resources.getInteger(R.integer.default_blur_radius);
        int defaultDownsampleFactor = resources.getInteger(R.integer.default_downsample_factor);
        int defaultOverlayColor = resources.getColor(R.color.default_overlay_color);
        // Must run before the setters below, since setBlurRadius calls into blurScript.
        initRenderScript(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BlurView);
        setBlurRadius(typedArray.getInt(R.styleable.BlurView_blurRadius, defaultBlurRadius));
        setDownsampleFactor(typedArray.getInt(R.styleable.BlurView_downsampleFactor, defaultDownsampleFactor));
        setOverlayColor(typedArray.getColor(R.styleable.BlurView_overlayColor, defaultOverlayColor));
        typedArray.recycle();

    }

    private void initRenderScript(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Returns false only when a bitmap cannot be created; onDraw then skips the blur and draws
     * just the overlay. Work is done only on first use, after needsUpdate is set, or when the
     * target's size changes.
     */
    protected boolean updateBlurBuffers() {

        final int width = blurredView.getWidth();
        final int height = blurredView.getHeight();
        if (blurredCanvas == null || needsUpdate || lastWidth != width || lastHeight != height)
        {
            needsUpdate = false;

            lastWidth = width;
            lastHeight = height;

            // Pad the scaled size up to the next multiple of 4.
            int scaledWidth = width / downsampleFactor;
            // With width 1080 and factor 8, 1080 / 8 = 135, and 135 - 3 + 4 = 136. A size already
            // divisible by 4 still gains 4, so 128 becomes 132.
            scaledWidth = scaledWidth - scaledWidth % 4 + 4;
            int scaledHeight = height / downsampleFactor;
            scaledHeight = scaledHeight - scaledHeight % 4 + 4;

            // Bitmaps are reused when the padded size is unchanged, so a factor change that lands
            // on the same size keeps them.
            if (blurredBitmap == null || blurredBitmap.getWidth() != scaledWidth || blurredBitmap.getHeight() != scaledHeight) {
                inputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (inputBitmap == null)
                    return false;

                blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (blurredBitmap == null)
                    return false;
            }

            blurredCanvas = new Canvas(inputBitmap);
            // The canvas takes full-size coordinates and shrinks them, so blurredView.draw fills
            // the small bitmap.
            blurredCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);
            // The previous allocations hold native memory until destroyed.
            if (inputAllocation != null) {
                inputAllocation.destroy();
                outputAllocation.destroy();
            }
            inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The output takes the input's type, so both match inputBitmap's size and format,
            // which blur relies on when copying into blurredBitmap.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        }
        return true;
    }

    /**
     * Needs a true result from updateBlurBuffers first, since it uses the bitmaps and allocations
     * that method builds.
     */
    protected void blur() {
        inputAllocation.copyFrom(inputBitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(blurredBitmap);
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public int getDownsampleFactor() {
        return downsampleFactor;
    }

    public int getmOverlayColor() {
        return overlayColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach destroyed RenderScript: a new one gets the radius again, and the next draw
        // rebuilds the allocations on it.
        if (renderScript == null) {
            initRenderScript(getContext());
            // Re-applies the stored radius to the new blurScript made by initRenderScript.
            setBlurRadius(blurRadius);
            needsUpdate = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (blurredView != null) {
            if (updateBlurBuffers()) {
                // A ColorDrawable background is painted as a plain fill, so areas the target
                // leaves uncovered blur with its color. Any other background starts from
                // transparent and is drawn by blurredView.draw itself.
                if (blurredView.getBackground() != null && blurredView.getBackground() instanceof ColorDrawable)
                    inputBitmap.eraseColor(((ColorDrawable) blurredView.getBackground()).getColor());
                else
                    inputBitmap.eraseColor(Color.TRANSPARENT);
                int[] blurredViewLocation = new int[2];
                blurredView.getLocationOnScreen(blurredViewLocation);
                int[] myViewLocation = new int[2];
                this.getLocationOnScreen(myViewLocation);
                blurredView.draw(blurredCanvas);

                blur();

                canvas.save();
                // Shifts by the difference between the two screen positions so the blurred image
                // lines up with the target as it sits behind this view; a target 100 px above this
                // view lands at y = -100.
                canvas.translate(blurredViewLocation[0] - myViewLocation[0], blurredViewLocation[1] - myViewLocation[1]);
                // Undoes the downscale, stretching the small blurred bitmap back to the target's
                // size.
                canvas.scale(downsampleFactor, downsampleFactor);
                canvas.drawBitmap(blurredBitmap, 0, 0, null);
                canvas.restore();
            }

            // Drawn whenever a target is set, even when updateBlurBuffers returned false.
            canvas.drawColor(overlayColor);
        }
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        // ScriptIntrinsicBlur accepts radii greater than 0 and at most 25, and throws otherwise.
        blurScript.setRadius(this.blurRadius);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    public void setDownsampleFactor(int downsampleFactor) {
        // A zero factor would divide by zero in updateBlurBuffers.
        if (downsampleFactor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        // The field starts at 0, so the constructor's first call always sets needsUpdate.
        if (this.downsampleFactor != downsampleFactor) {
            this.downsampleFactor = downsampleFactor;

            this.needsUpdate = true;
        }
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }
}
