/*
 * Image helpers for a capture flow: read the EXIF rotation, decode a URI downsized to a bounding
 * box, rotate, stamp text lines, and encode as JPEG into a new cache file named by FileUtil. Each
 * method stands alone and returns its result. None of them recycles a bitmap passed in;
 * getScaleCompressBitmap recycles only its own intermediate decode.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BitmapUtils {

    /**
     * Rotation the EXIF data of the file asks for: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL, and flipped or transposed orientations
            // also fall through to 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decodes the picture scaled down to fit within maxWidth x maxHeight (aspect kept); null when
     * it cannot be read.
     */
    public static Bitmap getScaleCompressBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Content that is not a decodable image leaves the dimensions non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the power-of-two sample while half the size still covers both limits, so
        // sampling alone never takes a side below its limit. Example: 4000x3000 into 1000x1000. A
        // sample of 2 gives 2000x1500 and passes; 4 would give a height of 750, so sampleSize
        // stays 2.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        // The first decode consumed its stream, so the URI is opened again for the real decode.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        // Exact fitting for the rest: in the example, 2000x1500 gives ratio min(0.5, 0.667) = 0.5
        // and ends at 1000x750. A picture already inside the box has ratio >= 1 and is returned as
        // decoded, never enlarged.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio < 1) {
            // Math.max keeps each side at least 1 px for extreme aspect ratios.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            // createScaledBitmap can return the same object, which must not be recycled in that
            // case.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Bitmap turned clockwise by angle degrees.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // The rotation is about the origin. createBitmap shifts the result so the whole rotated
        // image fits, which swaps width and height at 90 and 270.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Draws the lines at the bottom left, the first line lowest and each next one above it.
     * textSize is in dp of a 360 dp wide screen, scaled to the bitmap's width; lineSpacing is extra
     * px between lines.
     */
    public static Bitmap addMultiLinesWatermark(Bitmap bitmap, List<String> lines, int textSize, int lineSpacing) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Drawn onto a new mutable ARGB_8888 copy, so the source, which may be immutable, stays
        // untouched.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Example: textSize 14 on a 1080 px wide bitmap gives 14 * 1080 / 360 = 42 px, the same
        // share of the width at any resolution.
        paint.setTextSize(textSize * width / 360f);
        // The black shadow keeps the white text readable over light areas.
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full glyph height.
        float lineHeight = fm.descent - fm.ascent + lineSpacing;
        float padding = paint.getTextSize();
        // The left and bottom margins equal the text size. Subtracting descent keeps the
        // descenders of the first line above that bottom margin.
        float baseline = height - padding - fm.descent;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line != null) {
                // Line i sits i line heights above the first, so the list stacks upward from the
                // bottom. A null entry leaves its slot empty rather than closing the gap.
                canvas.drawText(line, padding, baseline - i * lineHeight, paint);
            }
        }
        return result;
    }

    /**
     * Writes the bitmap as JPEG into a new cache file, lowering the quality in steps of 10 (down to
     * 10) until the file is at most maxSize KB.
     */
    public static File compressImage(Context context, Bitmap bitmap, int maxSize) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Sizes are compared in whole KB, rounded down. With maxSize 200, a result of 205,823
        // bytes (200.99 KB) passes. Quality runs 100, 90, … 10, and at 10 the loop stops even if
        // the result is still larger.
        while (baos.size() / 1024 > maxSize && quality > 10) {
            // reset empties the buffer so that each attempt is measured on its own.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The size search happens entirely in memory. The chosen bytes are written to disk once,
        // and a write failure throws IOException from here.
        File file = FileUtil.createCacheTmpFile(context);
        try (FileOutputStream out = new FileOutputStream(file)) {
            baos.writeTo(out);
        }
        return file;
    }

    /**
     * Saves the bitmap as JPEG at quality 100 into a new cache file.
     */
    public static File saveImage(Context context, Bitmap bitmap) {
        File file = FileUtil.createCacheTmpFile(context);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
