/*
 * Static store of the sizes, drawables and resource ids the payment dialogs draw with, plus
 * helpers that unpack native libraries and images from JPlugin.apk. initDialogSize derives
 * dialogWidth and dialogHeight from the screen. initPlugin first caches app drawable ids. It then
 * either reloads images from the imgcache folder when that folder's version.xml matches the
 * requested version, or extracts libraries and images from the apk, which also refreshes imgcache
 * and its version marker. All state lives in public static fields that dialogs read directly, so
 * initialization has to finish before a dialog is built.
 */
package com.renlatro.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renlatro.core.config.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 弹窗界面：插件资源加载辅助类
 *
 */
public final class PluginResourceLoader {

    /**
     * Set true at the end of initPlugin and after each completed image walk.
     */
    public static boolean loaded = false;
    public static int defaultSize = 13;
    /**
     弹窗高度
     */
    public static int dialogHeight = -1;
    /**
     弹窗宽度
     */
    public static int dialogWidth = -1;
    /**
     弹窗界面样式
     */
    public static int screenMode = 0;
    /**
     缓存的样式文件
     */
    public static LinkedHashMap<String, Drawable> drawableCache = new LinkedHashMap<String, Drawable>();
    /**
     样式资源对象
     */
    public static LinkedHashMap<String, Integer> resourceIdCache = new LinkedHashMap<String, Integer>();
    /**
     * True once initPlugin has cached ids for the jpay names. Because an entry is stored even when
     * its id is 0, any non-null activity makes it true.
     */
    public static boolean resourcesReady = false;
    /**
     图片资源列表
     */
    private static final String[] imageFileNames = {
            "button_up.9.png",
            "button_down.9.png",
            "backmain.9.png",
            "background.9.png",
            "button_cancel_up.9.png",
            "button_cancel_down.9.png",
            "jpay_unionpay_n.png",
            "jpay_unionpay_p.png"
    };
    /**
     图片资源列表
     */
    private static final String[] jpayImageFileNames = {
            "jpay_button_up.9.png",
            "jpay_button_down.9.png",
            "jpay_backmain.9.png",
            "jpay_background.9.png",
            "jpay_button_cancel_up.png",
            "jpay_button_cancel_down.png"
    };
    /**
     * Version requested by the last initPlugin call. Extraction writes this value, not the bytes
     * of the apk's own version.xml, into imgcache.
     */
    private static String pluginVersion = "1.0";

    /**
     获取加载的jtrust库位置

     @param context
     上下文
     @return 路径
     */
    public static String getJtrustLibPath(Context context) {
        // getLibDir ends with a separator, so the name is appended directly, giving
        // files/libs/<lib folder>/libjtrust.so.
        return String.valueOf(getLibDir(context)) + "libjtrust.so";
    }

    /**
     图片名称转imageFileNames类型的名称

     @param filename
     文件名称
     @return imageFileNames的对象名称
     */
    private static String toImageName(String filename) {
        String result = null;
        // Matches only entries named assets/ followed by a name in imageFileNames. Any other entry
        // yields null and is skipped by extractImages.
        for (int i = 0; i < imageFileNames.length; i++) {
            String checkName = "assets" + File.separator + imageFileNames[i];
            if (checkName.equals(filename)) {
                result = imageFileNames[i];
                break;
            }
        }
        return result;
    }

    /**
     初始化弹窗的大小
     */
    public static void initDialogSize(Activity activity, int mode) {
        screenMode = mode;
        DisplayMetrics metrics = new DisplayMetrics();
        // The larger of two readings is used, one from the activity's display metrics and one from
        // the application window manager's display, so whichever reports the bigger size wins.
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        Display display = ((WindowManager)activity
                .getApplicationContext()
                .getSystemService("window")).getDefaultDisplay();
        // Mode 1 scales from the width and the other mode from the height. For example, a width of
        // 1280 gives a 857 by 346 dialog in mode 1, while a height of 1920 gives a height of 583
        // and a width of 816 otherwise.
        if (screenMode == 1) {
            dialogWidth = (int) (0.67F * (metrics.widthPixels > display
                    .getWidth() ? metrics.widthPixels : display.getWidth()));
            dialogHeight = (int) (0.404F * dialogWidth);
        } else {
            dialogHeight = (int) (0.304F * (metrics.heightPixels > display
                    .getHeight() ? metrics.heightPixels : display.getHeight()));
            dialogWidth = (int) (1.4F * dialogHeight);
        }
    }

    public static void initPlugin(Activity activity, String version) {
        // Readiness is reset and the id cache emptied first, so stale entries from an earlier call
        // never survive.
        resourcesReady = false;
        pluginVersion = version;
        resourceIdCache.clear();

        if (activity != null) {
            String packageName = activity.getPackageName();

            for (int i = 0; i < jpayImageFileNames.length; i++) {
                // Resource names drop the .9 and .png parts, so jpay_button_up.9.png is looked up
                // as drawable jpay_button_up. getIdentifier returns 0 when the drawable is absent,
                // and that 0 is cached too.
                int id = activity.getResources().getIdentifier(
                        jpayImageFileNames[i].replace(".9", "").replace(".png", ""),
                        "drawable",
                        packageName);
                resourceIdCache.put(jpayImageFileNames[i], id);
            }

            if (resourceIdCache.size() > 0) {
                resourcesReady = true;
            }
        }

        // A cached version equal to the requested one means imgcache is current. Null (no marker)
        // or any other value takes the full extraction path.
        String newVersion = readCachedVersion(activity);
        if (newVersion != null && newVersion.equals(pluginVersion)) {
            drawableCache.clear();
            for (int i = 0; i < imageFileNames.length; i++) {
                Bitmap bitmap =
                        loadCachedBitmap(activity, imageFileNames[i]);
                if (bitmap != null) {
                    Drawable drawable = null;
                    // Bitmaps carrying a valid nine-patch chunk become stretchable drawables; all
                    // others are drawn as plain bitmaps.
                    if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                        drawable = new NinePatchDrawable(bitmap,
                                bitmap.getNinePatchChunk(), new Rect(), null);
                    } else {
                        drawable = new BitmapDrawable(bitmap);
                    }
                    drawableCache.put(imageFileNames[i], drawable);
                } else {
                    // 缓存的图片被删除，重新从 assets - apk 读取
                    drawableCache.clear();
                    // A missing cached file triggers a full rebuild from JPlugin.apk in the files
                    // directory, or from the copy bundled in assets when none exists there. The
                    // loop then goes on with the rewritten cache.
                    File file = new File(activity.getFilesDir()
                            .getAbsolutePath()
                            + File.separator + "JPlugin.apk");
                    if (file.exists()) {
                        try {
                            extractImages(new FileInputStream(file), activity);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            extractImages(activity.getAssets().open(
                                            "JPlugin.apk"),
                                    activity);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Libraries are extracted only on this path, and only from the files-directory apk.
            // The images follow the same files-then-assets order as above.
            extractLibrary(activity, "libjsecurity.so");
            extractLibrary(activity, "libjtrust.so");
            drawableCache.clear();
            File file = new File(activity.getFilesDir().getAbsolutePath()
                    + File.separator + "JPlugin.apk");
            if (file.exists()) {
                try {
                    extractImages(new FileInputStream(file), activity);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    extractImages(activity.getAssets().open("JPlugin.apk"),
                            activity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        loaded = true;
    }

    public static void extractLibrary(Context context, String libName) {
        // Reads only from JPlugin.apk in the files directory. If that file or its assets/<libName>
        // entry is absent, nothing is written, and any error is printed and swallowed.
        String jplugin = context.getFilesDir().getAbsolutePath()
                + File.separator + "JPlugin.apk";
        String libDir = getLibDir(context);
        try (ZipFile zipFile = new ZipFile(jplugin)) {
            ZipEntry entry = zipFile.getEntry("assets"
                    + File.separator + libName);
            if (entry != null) {
                InputStream input = zipFile
                        .getInputStream(entry);
                // The whole entry is buffered and then written into the lib directory, replacing
                // any file of the same name.
                writeFile(readAllBytes(input), libName,
                        libDir);
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取assets文件的图片资源
     */
    private static void extractImages(InputStream zip, Context context) {
        // Entries outside the image list are skipped, except version.xml. Each listed image is
        // also written to imgcache as read. The given stream is closed when the walk ends.
        try (zip) {
            ZipInputStream zis = new ZipInputStream(zip);
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                if (!entry.isDirectory()) {
                    String imageName = toImageName(entry.getName());
                    if (imageName != null) {
                        // Reads the zip stream, which ends at the current entry.
                        byte[] data = readAllBytes(zis);
                        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            Drawable drawable = null;
                            // not a '.9.png', use default drawable
                            if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                                drawable = new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                            } else {
                                drawable = new BitmapDrawable(bitmap);
                            }
                            drawableCache.put(imageName, drawable);
                            // The raw entry bytes are cached so that a later initPlugin with the
                            // same version can decode them from imgcache instead of the apk.
                            writeFile(data, imageName, context.getFilesDir() + File.separator + "imgcache");
                        } else {
                            System.out.println("读取图片失败");
                        }
                    } else {
                        if (entry.getName().contains("version.xml") && !entry.isDirectory()) {
                            String imgPath = context.getFilesDir() + File.separator + "imgcache";
                            // Writes the requested version as the marker, which is the value
                            // readCachedVersion compares against on the next start.
                            writeFile(pluginVersion.getBytes(), "version.xml", imgPath);
                        }
                    }
                }
                entry = zis.getNextEntry();
            }
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null content. Otherwise it creates the folder if needed and overwrites the file. Write
     * errors are only printed, so callers cannot tell that a write failed.
     */
    private static void writeFile(byte[] content, String newFileName, String dir) {
        if (content != null) {
            File dirPath = new File(dir);// 文件夹路径
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            File libFile = new File(dir + File.separator + newFileName);
            try (FileOutputStream stream = new FileOutputStream(libFile)) {
                stream.write(content);
                stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns 0 or -1. A read error gives null.
     */
    private static byte[] readAllBytes(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int count;
        byte[] buffer = new byte[1024];
        do {
            try {
                for (; ; ) {
                    count = input.read(buffer);
                    if (count > 0) {
                        break;
                    }
                    return output.toByteArray();
                }
                // For example, 2500 bytes arrive as chunks of 1024, 1024 and 452 bytes before read
                // returns -1.
                output.write(buffer, 0, count);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } while (true);
    }

    /**
     * 加载缓存的图片
     */
    private static Bitmap loadCachedBitmap(Context context, String filename) {
        // Returns null when the cached file is absent or cannot be decoded, which initPlugin takes
        // as a signal to rebuild from the apk.
        Bitmap bitmap = null;
        String abPath = context.getFilesDir() + File.separator + "imgcache" + File.separator + filename;
        File file = new File(abPath);
        if (file.exists()) {
            try {
                InputStream stream = new FileInputStream(abPath);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     获取聚加密库libjsecurity的路径

     @param context
     上下文
     @return 路径
     */
    public static String getJsecurityLibPath(Context context) {
        return String.valueOf(getLibDir(context)) + "libjsecurity.so";
    }

    public static String getJsecurity313LibPath(Context context) {
        return String.valueOf(getLibDir(context)) + "libjsecurity313.so";
    }

    /**
     读取assets资源的version版本
     @param context
     上下文
     @return 版本字符串
     */
    private static String readCachedVersion(Context context) {
        String result = null;
        String path = context.getFilesDir() + File.separator + "imgcache" + File.separator + "version.xml";
        File file = new File(path);
        byte[] buffer = new byte[512];
        // Reads at most 512 bytes in one call. trim strips whitespace and also the zero bytes left
        // in the unused part of the buffer, so a short version compares cleanly.
        if (file.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(file);
                inputStream.read(buffer);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = new String(buffer).trim();
        }
        return result;
    }

    private static String getLibDir(Context context) {
        // Builds files/libs/<folder from SdkConfig>/ with a trailing separator and creates it on
        // first use, so each path getter can simply append a file name.
        String libDir = context.getFilesDir().getAbsolutePath() +
                File.separator + "libs" + File.separator + SdkConfig.getInstance().getLibFolder() + File.separator;
        File file = new File(libDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return libDir;
    }
}
