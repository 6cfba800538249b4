/*
 * Encodes text into a QR code with ZXing, optionally draws a logo at its centre, and writes the
 * result as a JPEG file. createQRImage builds the module matrix, turns each module into a black or
 * white pixel, hands the bitmap and logo to overlayBitmap, then compresses to filePath, reporting
 * true only when that compress call succeeds.
 */
package ue.ykx.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码工具类
 */
public class QrCodeUtil {

    /**
     * Returns the base unchanged when there is no logo or the logo has zero size, null when the
     * base has zero size or drawing throws, and otherwise a new bitmap with the logo scaled to one
     * fifth of the base width at the centre.
     */
    private static Bitmap overlayBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap bitmap = null;
        if (bitmap1 != null) {
            if (bitmap2 == null) {
                bitmap = bitmap1;
            } else {
                int width = bitmap1.getWidth();
                int height = bitmap1.getHeight();
                int width2 = bitmap2.getWidth();
                int height2 = bitmap2.getHeight();
                if (width == 0 || height == 0) {
                    bitmap = null;
                } else if (width2 == 0 || height2 == 0) {
                    bitmap = bitmap1;
                } else {
                    // Example: a 500-pixel-wide code and a 200-pixel-wide logo give 500 / 5 / 200
                    // = 0.5, so the logo is drawn 100 pixels wide.
                    float scaleSize = width * 1f / 5 / width2;
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    try {
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawBitmap(bitmap1, 0f, 0f, null);
                        // Scaling about the centre and then drawing the logo at its centred offset
                        // keeps the shrunk logo centred, since the logo's centre lands on the
                        // pivot.
                        canvas.scale(scaleSize, scaleSize, width / 2, height / 2);
                        canvas.drawBitmap(bitmap2, (width - width2) / 2, (height - height2) / 2, null);
                        canvas.save((Canvas
                                .ALL_SAVE_FLAG));
                        canvas.restore();
                    } catch (Exception e) {
                        bitmap = null;
                        e.getStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * .
     *
     * @Param contents: 需要转换成二维码的内容, width: 二维码宽度，height:二维码高度,  logo:中间的logo, filePath:保存的路径
     * @Return 成功true， 失败false
     * @Usage 根据内容生成带logo的二维码图片
     */
    public static boolean createQRImage(String contents, int width, int height,
                                        Bitmap logo, String filePath) {
        boolean result = false;
        try {
            // Null or empty contents return false before any encoding or file work.
            if (contents == null || "".equals(contents)) {
                return false;
            }
            if (contents.length() < 1) {
                return false;
            }

            // 配置参数
            Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H error correction leaves the most redundancy, so the code can still be read
            // with its centre covered by the logo.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE,
                    width, height, hst);
            //生成二维码矩阵信息
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixelArray = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so (x, y) goes to index y * width + x; set
                    // modules become opaque black and the rest opaque white.
                    if (bitMatrix.get(x, y)) {
                        pixelArray[y * width + x] = 0xff000000;
                    } else
                        pixelArray[y * width + x] = 0xffffffff;
                }
            }
            // 创建一位图 并将数组信息写入位图
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
            // If the overlay returns null, no file is written and the method returns false.
            if (logo != null) {
                bitmap = overlayBitmap(bitmap, logo);
            }
            // 将位图写入文件
            if (bitmap != null) {
                boolean written;
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    // JPEG at quality 100; try-with-resources closes the stream even when compress
                    // throws, and an IOException from opening or closing is caught below, giving
                    // false.
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                result = written;
            }
        } catch (WriterException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
