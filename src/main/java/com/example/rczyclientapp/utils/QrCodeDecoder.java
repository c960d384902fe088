/*
 * Decodes the text of a QR code from an image file or bitmap with zxing core. A file is first
 * measured and read at a reduced size; the bitmap's pixels then go through a luminance source and
 * a hybrid binarizer to MultiFormatReader. Any read failure yields null.
 */
package com.example.rczyclientapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from an image with zxing core. Null when the image holds no readable code.
 */
public class QrCodeDecoder {

    public static String decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Large photos are read at a reduced size, enough for a code.
        int sampleSize = 1;
        // Trace: a 4000x3000 photo gives sample 4 (4000/2 = 2000 > 1600, 4000/4 = 1000) and is
        // read at 1000x750; an unreadable file leaves the size at -1, so the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1600) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Null for a missing or unreadable file, which is passed on as null.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : decode(bitmap);
    }

    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel for RGBLuminanceSource; e.g. 1000x750 takes 750000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time per image for a better hit rate; CHARACTER_SET reads the
        // code's text as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
