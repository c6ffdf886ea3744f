/*
 * Turns a raw buffer of three bytes per pixel into an Android Bitmap and writes it out as a PNG
 * file. savePic takes the same parameters as NdNativeCallback.savePic.
 */
package com.garberix.library;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameUtil {
    public static boolean savePic(String path, byte[] bytes, int outWidth, int outHeight) {
        Bitmap bitmap = createMyBitmap(bytes, outWidth, outHeight);
        File file = new File(path);
        // Any existing file is deleted first. The bitmap is recycled only after a successful
        // write, and a stream error makes the method return false.
        if (file.exists()) file.delete();
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            bitmap.recycle();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
    public static Bitmap createMyBitmap(byte[] raw, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        int index = raw.length - 1;
        int x = w - 1;
        int y = h - 1;
        while (index >= 2) {
            //每个像素占3字节，低字节在前；从缓冲区末尾倒序取出并写入
            int value = (raw[index - 2] & 0x000000FF) + ((raw[index - 1] << 8) & 0x0000FF00) + ((raw[index] << 16) & 0x00FF0000);
            // Reading backwards while rows count up places buffer row r, column c at bitmap column
            // c, row h-1-r. For example, with w=2, h=2 and 12 bytes, bytes 9 to 11 land at (1,0)
            // and bytes 0 to 2 land at (0,1). Leading bytes left over when the length is not a
            // multiple of three are skipped by the index >= 2 test.
            bitmap.setPixel(x--, h - y - 1, value);
            if (x < 0) {
                x = w - 1;
                y--;
            }
            index -= 3;
        }

        return bitmap;
    }
}
