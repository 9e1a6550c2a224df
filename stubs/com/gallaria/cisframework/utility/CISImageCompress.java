// Stand-in for the CIS framework's image utility: re-encodes an image as JPEG, lowering the quality
// until it fits.
package com.gallaria.cisframework.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CISImageCompress {
    /** Writes src to dst as a JPEG of at most maxBytes; false when it cannot be read, fit or written. */
    public static boolean compressImage(String src, String dst, int maxBytes, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return false;
        }
        for (int quality = 100; quality > 0; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxBytes) {
                try (FileOutputStream file = new FileOutputStream(dst)) {
                    out.writeTo(file);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
