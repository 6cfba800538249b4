/*
 * Saves photos as downscaled JPEGs in the app's image directory and loads images into ImageView
 * widgets. Local paths are decoded at once on the calling thread. http addresses are downloaded on
 * a new thread into a cache file named from the URL's hash, decoded there, then posted back to the
 * view. The view's tag under R.id.iv_image records the id it last requested, so a download that
 * finishes after the view was reused for another item is discarded. All decoding goes through
 * decode, which subsamples by powers of two against a maximum side.
 */
package ue.ykx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.LogUtils;
import ue.core.common.util.UUIDUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;

/**
 * 图片工具：保存拍摄/选择的照片到照片目录并返回本地路径；按本地路径或网络地址加载图片到控件。
 * 网络图片在后台线程下载，缓存在照片目录的cache子目录中。
 */
public class ImageLoaderUtils {

    private static final String TAG = ImageLoaderUtils.class.getSimpleName();
    // 保存照片的最长边
    private static final int MAX_SIDE = 1280;
    // 预览图的最长边
    private static final int PREVIEW_SIDE = 320;

    /**
     * The mkdirs result is ignored, so a directory that already exists is not treated as a
     * problem.
     */
    public static void mkdirs(String directory) {
        new File(directory).mkdirs();
    }

    /**
     * 压缩照片后保存到照片目录，isSave为true时在照片上加标题(name)和当前时间的水印
     *
     * @return 保存后的本地文件路径
     */
    public static String saveImageBackUrl(String path, String name, boolean isSave) throws IOException {
        // Decoded by power-of-two sampling against MAX_SIDE, so the saved long side can still be
        // just under twice that value.
        Bitmap bitmap = decode(path, MAX_SIDE);
        if (bitmap == null) {
            throw new IOException("Unable to decode image " + path);
        }
        if (isSave) {
            // The launcher icon serves as the watermark image, and trimToEmpty turns a null name
            // into an empty title.
            Bitmap watermark = BitmapFactory.decodeResource(YkxApplication.getContext().getResources(), R.mipmap.ic_launcher);
            bitmap = WaterUtils.createBitmap(bitmap, watermark, StringUtils.trimToEmpty(name), true);
        }
        mkdirs(CommonAttributes.IMAGE_DIRECTORY);
        // A generated UUID file name gives each saved photo its own file.
        File file = new File(CommonAttributes.IMAGE_DIRECTORY, UUIDUtils.generate() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            // Saved as JPEG at quality 80; the stream is closed even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /**
     * 巡店照片：加水印保存，返回带本地路径的照片明细
     */
    public static InspectionImageDtlVo saveImageBackUrl(String path, String name) throws IOException {
        InspectionImageDtlVo imageDtl = new InspectionImageDtlVo();
        imageDtl.setImageUrl(saveImageBackUrl(path, name, true));
        return imageDtl;
    }

    public static void loadImage(ImageView view, String url, String id) {
        loadImage(view, url, id, true);
    }

    /**
     * 加载图片；id用于确认控件仍显示同一项(列表复用)，cache为false时下载的文件用后删除
     */
    public static void loadImage(ImageView view, String url, String id, boolean cache) {
        load(view, url, id, MAX_SIDE, cache, null);
    }

    public static void loadPreview(ImageView view, String url, String id) {
        load(view, url, id, PREVIEW_SIDE, true, null);
    }

    /**
     * 加载大图，下载期间在界面上显示加载框
     */
    public static void loadImage(String url, ImageView view, BaseActivity activity) {
        load(view, url, url, MAX_SIDE, true, activity);
    }

    private static void load(final ImageView view, final String url, final String id, final int maxSide,
                             final boolean cache, final BaseActivity activity) {
        if (view == null || StringUtils.isEmpty(url)) {
            return;
        }
        // The tag is set before any early return or background work, so a newer call on the same
        // view replaces the id that an older download checks against.
        view.setTag(R.id.iv_image, id);
        // Anything not starting with http is treated as a local file path and decoded
        // synchronously; a failed decode sets a null bitmap.
        if (!url.startsWith("http")) {
            view.setImageBitmap(decode(url, maxSide));
            return;
        }
        if (activity != null) {
            // The loading dialog is dismissed in the posted runnable on every outcome, including
            // failure.
            activity.showLoading();
        }
        new Thread() {
            @Override
            public void run() {
                // The cache name is the URL's hashCode in hex, so the same URL maps to the same
                // file and an existing file skips the download.
                File file = new File(CommonAttributes.IMAGE_DIRECTORY + "/cache", Integer.toHexString(url.hashCode()));
                Bitmap bitmap = null;
                try {
                    if (!file.exists()) {
                        download(url, file);
                    }
                    // Decoding runs on this background thread, not on the UI thread.
                    bitmap = decode(file.getPath(), maxSide);
                } catch (IOException e) {
                    LogUtils.w(TAG, "Unable to load image " + url, e);
                }
                if (!cache) {
                    // Without caching, the file is deleted after decoding, so the next load
                    // downloads it again.
                    file.delete();
                }
                final Bitmap loaded = bitmap;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.dismissLoading();
                        }
                        // The bitmap is applied only if decoding worked and the view still carries
                        // this request's id; otherwise the old image stays.
                        if (loaded != null && StringUtils.equals(id, (String) view.getTag(R.id.iv_image))) {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        }.start();
    }

    private static void download(String url, File file) throws IOException {
        // Writes to a .tmp file first and then renames it into place, so a partial download never
        // appears under the name that load checks with exists().
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Unable to save image " + file.getPath());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 按最长边缩小解码，文件不存在或无法解码时返回null
     */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds. outWidth and outHeight are -1 when the file cannot
        // be decoded, so sample stays 1 and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the long side, halved once more, still reaches maxSide. For
        // example, 4000 px with maxSide 1280: 4000/2=2000 ≥ 1280 gives sample 2, then 4000/4=1000
        // < 1280 stops, so the image decodes at 2000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
