package com.melderia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

/**
 * Transforms an image into a blurred equivalent using the renderscript "blur" algorithm.
 */
public class BlurTransformation implements Transformation {

    // The render script context used to generate the blurred version of the image bitmap
    private RenderScript mRs;

    /**
     * Creates a new BlurTransformation for the given context.
     */
    public BlurTransformation(Context context) {
        // Gets the singleton RenderScript context, creating it if necessary
        mRs = RenderScript.create(context);
    }

    /**
     * Blurs a copy with radius 10 and recycles the input, so the caller must not use the source
     * bitmap afterwards.
     */
    @Override public Bitmap transform(Bitmap bitmap) {
        // Work on a mutable ARGB_8888 copy of the source
        Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Allocate one bitmap for the source, but by setting
        //  mipmap control to full, this can be read into by several allocations
        Allocation sourceAllocation = Allocation.createFromBitmap(mRs, blurred, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        // Output bitmap
        Allocation destAllocation = Allocation.createTyped(mRs, sourceAllocation.getType());

        // Allocate a script of the "blur" type
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(mRs, Element.U8_4(mRs));

        // Use the blur script from the source bitmap to the dest bitmap
        blur.setInput(sourceAllocation);
        // Blur colors by a radius of 10
        blur.setRadius(10);
        // Start the blur script and copy the result into the dest bitmap
        blur.forEach(destAllocation);
        // Writes the result back over the copy, so no second output bitmap is needed.
        destAllocation.copyTo(blurred);
        sourceAllocation.destroy();
        destAllocation.destroy();
        blur.destroy();

        // Recycle the starting bitmap
        bitmap.recycle();

        // Return the blurred bitmap
        return blurred;
    }

    /**
     * Picasso adds this to its cache key. Every instance shares the same fixed radius, so one
     * constant key is enough.
     */
    @Override public String key() {
        return "blur";
    }

}
