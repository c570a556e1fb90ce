package hu.sytalin.doculex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {

    private static final float MILLIS_PER_DAY = TimeUnit.DAYS.toMillis(1);

    private Utils() {
    }

    /**
     * True when a count takes the singular text, i.e. the count is exactly one.
     */
    public static boolean isSingular(int count) {
        return count == 1;
    }

    /**
     * Decides by the file name's extension alone (case-insensitive); null is not RTF.
     */
    public static boolean isRTF(String fileName) {
        return fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".rtf");
    }

    /**
     * Decodes the image downsampled by the largest power of two that still leaves it at least
     * reqWidth by reqHeight pixels (an image already smaller is decoded at full size). Returns null
     * when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Converts a span in milliseconds to days, keeping the fraction (a negative span gives negative
     * days).
     */
    public static float convertMilisecToDays(long millis) {
        return millis / MILLIS_PER_DAY;
    }
}
