/*
 * Opens resources from the jar through the class loader and reads them as images or byte arrays,
 * returning null on failure instead of throwing.
 */
package com.LanleRa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the jar's resources: image id N is /res/N.png and byte record N (sprite tables, music) is
 * /res/N.bin. The group number names the set an image belongs to and is not part of the path.
 */
public final class ImageLoader {
    public static InputStream openResource(String path) {
        return ImageLoader.class.getResourceAsStream(path);
    }

    /** Returns null when the image is missing or unreadable. */
    public static Image getTile(int id, int group) {
        // group does not affect the path, which depends only on id.
        return MahjongUtil.loadImage(new StringBuffer().append("/res/").append(id).append(".png").toString());
    }

    /** Returns null when the record is missing or unreadable. */
    public static byte[] loadBytes(int id) {
        try {
            InputStream in = openResource(new StringBuffer().append("/res/").append(id).append(".bin").toString());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            // Reads 512-byte chunks until read returns -1; a read of 0 also stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
