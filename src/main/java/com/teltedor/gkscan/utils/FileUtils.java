/*
 * Static helpers for the app's image and file storage. Path constants are built once, when the
 * class loads, from the application context's internal files directory and external files
 * directory. Bitmap writers choose PNG or JPEG compression from the target's extension, create
 * missing parent directories, replace existing files, and return the absolute path even when an
 * IOException was caught. Other helpers decode a cropped image region, copy, list, delete and
 * clean files, and read or write text. String-returning copy helpers signal failure with null or
 * "".
 */
package com.teltedor.gkscan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.controller.GKConfigController;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileUtils {
    /**
     * Evaluated at class initialisation, so GKAppLication.getAppContext() must already return a
     * context and external storage must be available, or loading the class fails.
     */
    public static final String BASE_LOCAL_PATH_URL = GKAppLication.getAppContext().getExternalFilesDir(null).getAbsolutePath();
    public static final String BASE_INNER_PATH_URL = GKAppLication.getAppContext().getFilesDir().getAbsolutePath();

    /**
     * Type codes read only by saveBitmapToName to pick the ".jpg" or ".png" suffix.
     */
    public static final int IMGTYPE_JPG = 0;
    public static final int IMGTYPE_PNG = 1;
    public static final String TAG = "ImageSaveUtils";
    public static final String IMAGE_PATH = "/SDImages/";
    public static final String TEMP_PATH = "/temp/";
    public static final String SHAREFILE_PATH = "/shareFile/";
    public static final String IMAGE_PATH_SIGN = "/sign/";

    public static final String TempImgName = "temp.jpg";
    public static final String Temp_jpg_Src = "src_temp.jpg";

    /**
     * Each suffix constant starts and ends with "/", so these paths end in a separator and callers
     * append bare file names directly.
     */
    public static final String Path_Share = BASE_INNER_PATH_URL + SHAREFILE_PATH;
    public static final String Path = BASE_INNER_PATH_URL + IMAGE_PATH;
    public static final String Path_Temp = BASE_INNER_PATH_URL + TEMP_PATH;
    public static final String Path_Sign = BASE_INNER_PATH_URL + IMAGE_PATH_SIGN;

    /**
     * Joining IMAGE_PATH and TEMP_PATH yields a doubled separator ("SDImages//temp/"); wrapping
     * the string in a File collapses it.
     */
    public static final String LocalPath_TEMP = BASE_LOCAL_PATH_URL + IMAGE_PATH + TEMP_PATH;
    public static final String Temp_WORD_PATH = BASE_LOCAL_PATH_URL + IMAGE_PATH + "WORD" + File.separator;

    public static final String LocalPath = BASE_LOCAL_PATH_URL + IMAGE_PATH;
    /**
     * Holds the same value as LocalPath: it is built on the external base, not on
     * BASE_INNER_PATH_URL.
     */
    public static final String InnerPath = BASE_LOCAL_PATH_URL + IMAGE_PATH;


    // 备份文件的路径和名称的定义
    public static final String BACKUP_LOCAL = BASE_LOCAL_PATH_URL + "/GKBeifen/";
    /**
     * A bare file name with no directory part.
     */
    public static final String BACKUP_LOCAL_ZIP_FILE_NAME = "bfImgFiles.zip";
    public static final String BACKUP_LOCAL_IMG = BASE_LOCAL_PATH_URL + "/GKBeifen/img/";
    public static final String BACKUP_LOCAL_ZIP = BASE_LOCAL_PATH_URL + "/GKBeifen/zip/";


    /**
     * 获取以当前时间命名的临时目录
     */
    public static String getMinuteTempFile() {
        // The directory name is the current epoch milliseconds, so two calls within the same
        // millisecond return the same directory.
        File file = new File(LocalPath_TEMP + File.separator + System.currentTimeMillis());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    public static String saveTempImg(Bitmap bitmap) {

        // Always writes Path_Temp + "temp.jpg", replacing the previous temp image; the ".jpg"
        // suffix selects JPEG at quality 100.
        return savePngBitmapToPath(bitmap, Path_Temp + TempImgName, 100);
    }

    // 验证图片名是否重复
    public static boolean checkNameAvailable(String path, String name) {
        // Returns true when the directory does not exist. Otherwise it compares the name exactly
        // and case-sensitively against each entry's full file name, extension included.
        File fileDir = new File(path);
        if (fileDir.exists()) {
            File[] childs = new File(path).listFiles();
            for (int i = 0; i < childs.length; i++) {
                if (name.equals(childs[i].getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 保存签名图片
     */
    public static String saveSignBitmapToName(Bitmap bitmap, String name, int quality) {
        // Writes Path_Sign + name + ".png"; PNG is lossless, so quality has no effect here.
        return saveBitmapToName(Path_Sign, name, bitmap, quality, IMGTYPE_PNG);
    }

    public static String copyToSign(String src, String name) {
        // Path_Sign already ends with "/", and no extension is added, so name must carry its own
        // extension.
        String path = Path_Sign + name;
        // The copy result (null on failure) is ignored; the destination path is returned
        // regardless.
        copyFile(src, path);
        return path;
    }


    public static String saveSignBitmapToPath(Bitmap bitmap, String path, int quality) {

        // The format comes from the path's extension, not from the method name: a ".jpg" path is
        // written as JPEG.
        return savePngBitmapToPath(bitmap, path, quality);
    }

    public static String saveShareBitmapToName(Bitmap bitmap, String name, int quality) {
        // Share images always get ".jpg" and JPEG compression.
        return saveBitmapToName(Path_Share, name, bitmap, quality, IMGTYPE_JPG);
    }

    /**
     * 保存图片
     */
    public static String saveImgBitmapToName(Bitmap bitmap, String name, int quality) {
        return saveBitmapToName(Path, name, bitmap, quality, IMGTYPE_JPG);
    }


    public static String saveImgBitmapToPath(Bitmap bitmap, String path, int quality) {
        // Same writer as the sign variant; a ".png" path gives PNG and any other path gives JPEG.
        return savePngBitmapToPath(bitmap, path, quality);
    }


    public static String saveDataToPath(byte[] data, String path) {
        File file = new File(path);

        // getParentFile() is null for a path with no separator, so path must name a file inside a
        // directory.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        OutputStream s = null;

        try {
            // A write failure is caught and swallowed, and the path is still returned. Close is
            // repeated in the catch and finally blocks; further closes of a FileOutputStream have
            // no effect.
            s = new FileOutputStream(file);
            s.write(data);
            s.close();
        } catch (IOException e) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ex) {

                }
            }
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ex) {
                }
            }
        }

        return file.getAbsolutePath();
    }


    /**
     * Private overload: it also tolerates a path without a parent directory and skips recycled
     * bitmaps. Failures are logged through LogUtils together with the path.
     */
    private static String savePngBitmapToPath(Bitmap bitmap, String path, int quality) {


        File file = new File(path);

        // 保存格式在此
        try {

            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Deleting first and then calling createNewFile leaves an empty file in place before
            // compression starts.
            if (parent != null && file.exists()) {
                file.delete();
            }
            file.createNewFile();


            FileOutputStream out = new FileOutputStream(file);

            // With a null or recycled bitmap the empty file is kept and its path is still
            // returned.
            if (bitmap != null && !bitmap.isRecycled()) {

                // Only ".png" or ".PNG" select PNG; a mixed-case suffix such as "a.Png" falls
                // through to JPEG.
                if (path.endsWith(".png") || path.endsWith(".PNG")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                }

            }

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage() + "   " + path);
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取文件名完整路径（包含扩展名）
     */
    public static String getCommonImgFileName(String name) {
        // Ensures the Path directory exists, then returns, for name "abc", Path + "abc.jpg".
        File file = new File(Path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return Path + name + ".jpg";
    }

    public static String getCommonTempImgFileName(String name) {

        // Uses the bare TEMP_PATH constant, so the directory is "/temp" at the filesystem root,
        // not under either base path. The result for name "x" is "/temp/x.jpg".
        File file = new File(TEMP_PATH);

        if (!file.exists()) {
            file.mkdirs();
        }

        return file + File.separator + name + ".jpg";
    }

    /**
     * Public overload with the path as its first argument. Unlike the private one, it does not
     * check isRecycled, and path must have a parent directory.
     */
    public static String savePngBitmapToPath(String path, Bitmap bitmap, int quality) {

        File file = new File(path);

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();

            String fileName = file.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(file);

            if (bitmap != null) {

                if (fileName.endsWith(".png") || fileName.endsWith(".PNG")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                }
            }

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }


    /**
     * 获取文件名完整路径（包含扩展名）
     */
    public static String getCommonImgFilePath(String name) {

        // Plain concatenation with no separator added, so name must start with "/", as in
        // "/sign/a.png".
        return BASE_INNER_PATH_URL + name;

    }

    /**
     * path is the directory and name has no extension. imgtype IMGTYPE_PNG adds ".png" and any
     * other value adds ".jpg"; the suffix then decides the compression format.
     */
    public static String saveBitmapToName(String path, String name, Bitmap bitmap, int quality, int imgtype) {

        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }

        String fileName = name + ".jpg";

        if (imgtype == IMGTYPE_PNG) {
            fileName = name + ".png";
        }

        file = new File(file, fileName);

        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();

            String path1 = file.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(file);

            if (bitmap != null) {

                if (path1.endsWith(".png") || path1.endsWith(".PNG")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                }
            }

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }


    /**
     * 按图片的路径加载图片
     */
    public static Bitmap getBitmapFromPath(String path) {

        File imgfile = null;
        File dir = new File(Path);
        Bitmap bm = null;

        try {
            imgfile = new File(path);

            // Returns null when the file is missing or cannot be decoded; any exception is
            // swallowed and also yields null.
            if (imgfile.exists()) {
                bm = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
            }
        } catch (Exception e) {
        }

        return bm;
    }

    /**
     * 按图片的名称加载
     */
    public static Bitmap getBitmapFromName(String name) {

        File imgfile = null;
        File dir = new File(Path);
        Bitmap bm = null;

        try {
            // Looks only for name + ".jpg" inside Path.
            imgfile = new File(dir, name + ".jpg");

            if (imgfile.exists()) {
                bm = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
            }
        } catch (Exception e) {
        }

        return bm;
    }

    /**
     * 获取裁切区域。
     */
    public static Rect getCropRect(byte[] data, int preWith, int preHeight) {
        // Reads only the encoded dimensions without allocating pixels.
        BitmapFactory.Options optons = new BitmapFactory.Options();
        optons.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, optons);
        //原图decode之后，宽高。
        float decodePixelWith = optons.outWidth;
        float decodePixelHeight = optons.outHeight;

        float middleX = decodePixelWith / 2.0f;
        float middleY = decodePixelHeight / 2.0f;

        int finalAngle = 1;
        // The crop spans the full image width, and its height-to-width ratio equals
        // preWith:preHeight. For example, a 4000x3000 image with preWith 1080 and preHeight 1920
        // gives cropHeight 4000/1920*1080/2 = 1125, so the Rect is (0, 375, 4000, 2625).
        float cropWith = middleX / finalAngle;
        float cropHeight = decodePixelWith / preHeight * preWith / 2.0f / finalAngle;


        return new Rect((int) (middleX - cropWith), (int) (middleY - cropHeight), (int) (middleX + cropWith), (int) (middleY + cropHeight));
    }

    /**
     * 按指定区域解码图片。
     */
    public static Bitmap findFitBitmap(byte[] data, Rect want) {
        Bitmap g = null;
        // Requests a collection before the full ARGB_8888 region is allocated.
        System.gc();
        BitmapFactory.Options optons = new BitmapFactory.Options();
        optons.inJustDecodeBounds = false;
        optons.inPreferredConfig = Bitmap.Config.ARGB_8888;
        optons.inPurgeable = true;
        optons.inInputShareable = true;


        InputStream inputStream = null;

        try {
            inputStream = new ByteArrayInputStream(data);
            // Any decoding exception is printed and the method returns null.
            g = decode(inputStream, want, optons);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return g;
    }

    public static Bitmap decode(InputStream is, Rect region, BitmapFactory.Options o) throws Exception {
        Bitmap region_F;
        int SDK = android.os.Build.VERSION.SDK_INT;

        // BitmapRegionDecoder is available from API level 10, so newer devices decode only the
        // region. Older ones decode the whole image and cut the region out.
        if (SDK > 9) {
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(is, false);
            region_F = regionDecoder.decodeRegion(region, o);
            // The decoder is released right after its single use.
            regionDecoder.recycle();
        } else {
            Bitmap total = BitmapFactory.decodeStream(is, null, o);
            // createBitmap throws if region lies outside the decoded bitmap; findFitBitmap catches
            // that and returns null.
            region_F = Bitmap.createBitmap(total, region.left, region.top, region.width(),
                    region.height());

            // The full-size intermediate is released once the region copy exists.
            BitmapUtils.destroyBitmap(total);
        }

        return region_F;
    }


    /**
     * 删除本地指定路径的文件夹.
     */
    public static boolean deleteFile(String folderPath) {
        // Return values: false for a null or empty path; false for a regular file, even though it
        // is deleted; the result of dir.delete() when listFiles is null, so false for a missing
        // path; otherwise true, whether or not the directory deletion succeeded.
        if (TextUtils.isEmpty(folderPath)) {
            return false;
        }
        File dir = new File(folderPath);

        //如果是文件规定只删除一层。如果是目录则删除所有。
        if (dir.isFile()) {
            dir.delete();
            return false;
        }

        File[] childFiles = dir.listFiles();

        if (childFiles == null) {
            return dir.delete();
        }

        // Children are removed first, because File.delete fails on a non-empty directory.
        for (int i = 0; i < childFiles.length; i++) {
            deleteFile(childFiles[i].getAbsolutePath());
        }

        dir.delete();

        return true;
    }


    /**
     * 保存图片到相册
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp, String saveName) {
        // 首先保存图片
        if (bmp == null || bmp.isRecycled()) {
            // A null or recycled bitmap is reported with a toast and nothing is written.
            ToastUtils.showNormal(context.getString(R.string.save_err));
            return false;
        }
        // The target directory comes from the app config. mkdir creates only the last level, so
        // its parent must already exist.
        String savePath = GKConfigController.getInstance().getConfig().getFilesavePath();
        File appDir = new File(savePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        if (TextUtils.isEmpty(saveName)) {
            // ".jpg" is always appended; an empty name is replaced by the current epoch
            // milliseconds.
            saveName = System.currentTimeMillis() + ".jpg";
        } else {
            saveName += ".jpg";
        }
        File file = new File(appDir, saveName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates any existing file of the same name, so it is
            // overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            // The media scanner broadcast is sent even when compress reported failure. The return
            // value reflects only compress.
            GKAppLication.getAppContext()
                    .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static String copyImageSameDir(String path, String copyName) {

        try {
            File originFile = new File(path);
            // copyName is used as given, extension included. createNewFile throws if Path does not
            // exist, which ends in "".
            File copyFile = new File(Path, copyName);

            if (!copyFile.exists()) {
                copyFile.createNewFile();
            }

            // A missing source makes copyForChannel throw FileNotFoundException, so the method
            // returns "" while the empty destination file remains.
            copyForChannel(originFile, copyFile);

            return copyFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    public static String copyImageThePath(String path, String copyPath) {
        try {
            File originFile = new File(path);
            // copyPath is the full destination file path; its parent must already exist.
            File copyFile = new File(copyPath);

            if (!copyFile.exists()) {
                copyFile.createNewFile();
            }

            copyForChannel(originFile, copyFile);

            return copyFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    public static String copySignImage(String path, String copyName) {
        try {
            File originFile = new File(path);
            // Same copy as copyImageSameDir, but into Path_Sign.
            File copyFile = new File(Path_Sign, copyName);

            if (!copyFile.exists()) {
                copyFile.createNewFile();
            }

            copyForChannel(originFile, copyFile);

            return copyFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // 通过文件通道拷贝文件，返回耗时（毫秒）。
    public static long copyForChannel(File in, File out) throws Exception {

        // The elapsed time is measured with Date timestamps in milliseconds.
        long costTime = new Date().getTime();

        FileInputStream fi = new FileInputStream(in);
        FileOutputStream fo = null;
        try {
        fo = new FileOutputStream(out);
        FileChannel fiChannel = fi.getChannel();
        FileChannel foChannel = fo.getChannel();

        // Copies in 2 MiB chunks, shrinking the last one to the remaining bytes: a 5 MiB file
        // moves as 2, 2 and 1 MiB. An empty source skips the loop and leaves an empty copy.
        int buffeSize = 2 * 1024 * 1024;//每次拷贝2M
        while (fiChannel.position() != fiChannel.size()) {

            if (fiChannel.size() - fiChannel.position() < buffeSize) {
                buffeSize = (int) (fiChannel.size() - fiChannel.position());
            } else {
                buffeSize = 2 * 1024 * 1024;
            }

            //注意使用AllocateDirect
            ByteBuffer buf = ByteBuffer.allocateDirect(buffeSize);

            // The loop relies on each read filling the buffer; the channel position advances by
            // the bytes read, and that position ends the loop.
            fiChannel.read(buf);
            buf.flip();
            foChannel.write(buf);

            // After every chunk the written content is forced to storage, without file metadata.
            foChannel.force(false);

        }

        // Channels are closed on success; the finally block closes both streams even if copying
        // throws.
        fiChannel.close();
        foChannel.close();
        } finally {
            fi.close();
            if (fo != null) {
                fo.close();
            }
        }


        return new Date().getTime() - costTime;
    }


    public static float getLocalUseSpace() {

        // Counts only ".jpg" files directly inside Path; a null list, for a missing directory,
        // counts as zero.
        ArrayList<File> imgFile = refreshImgFileList(Path);
        long sum = 0;

        if (imgFile != null) {
            for (int i = 0; i < imgFile.size(); i++) {
                sum += imgFile.get(i).length();
            }
        }

        // Converts bytes to MiB: 3,145,728 bytes gives 3.0.
        float UseSpace = (float) sum * 1.0f / 1024 / 1024;

        return UseSpace;
    }

    /**
     * 获取目录下的jpg图片（不包含子目录中的文件）。
     */
    public static ArrayList<File> refreshImgFileList(String filePath) {

        ArrayList<File> imgFile = new ArrayList<File>();

        File[] files = new File(filePath).listFiles();

        // Returns null, not an empty list, when the path is missing or is not a directory.
        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {

                String dirPath = files[i].getAbsolutePath();
                // The recursive result is discarded, so only top-level files are returned.
                refreshImgFileList(dirPath);

            } else {
                String fileName = files[i].getName();
                // The extension is the text after the last dot. A name with no dot is compared
                // whole, so a file named "jpg" matches.
                String postFix = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (postFix.equalsIgnoreCase("jpg")) {
                    files[i].getAbsolutePath().toLowerCase();

                    imgFile.add(files[i]);
                }
            }
        }
        return imgFile;
    }

    /**
     * Deletes every entry of the directory before writing name + ".txt"; subdirectories that are
     * not empty survive because delete fails on them.
     */
    public static String createTxt(String path, String name, String txt) throws IOException {

        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }

        // Converts to CRLF line endings: "a\nb" becomes "a\r\nb", and an existing "\r\n" becomes
        // "\r\r\n".
        String text = txt.replace("\n", "\r\n");

        File[] deletechildren = file.listFiles();
        for (int i = 0; i < deletechildren.length; i++) {
            deletechildren[i].delete();
        }

        file = new File(path, name + ".txt");
        file.createNewFile();
        FileWriter fw = new FileWriter(file);
        fw.flush();
        fw.write(text);
        fw.close();
        return file.getAbsolutePath();
    }


    /**
     * Single-file variant: path is the full file path; any existing file is replaced and the
     * parent is created if missing.
     */
    public static String createTxt(String path, String txt) throws IOException {

        File file = new File(path);

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        String text = txt.replace("\n", "\r\n");

        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();

        FileWriter fw = new FileWriter(file);

        fw.flush();

        fw.write(text);

        fw.close();

        return file.getAbsolutePath();
    }

    public static String txt2String(File file) throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));//构造一个BufferedReader类来读取文件
        String s = null;
        // Each line is prefixed, not followed, by a separator, so the result starts with one: on
        // Android the lines "a" and "b" give "\na\nb".
        while ((s = br.readLine()) != null) {//使用readLine方法，一次读一行
            // System.lineSeparator exists from API level 19; older devices get the fixed "\n\r"
            // prefix.
            if (Build.VERSION.SDK_INT >= 19) {
                result.append(System.lineSeparator() + s);
            } else {
                result.append("\n\r" + s);
            }
        }
        br.close();
        return result.toString();
    }

    /**
     * 获取目录下的文件（不包含子目录中的文件）
     */
    public static ArrayList<File> refreshFileList(String filePath) {

        ArrayList<File> imgFile = new ArrayList<File>();

        File[] files = new File(filePath).listFiles();

        // Returns an empty list for a missing directory, unlike refreshImgFileList, which returns
        // null.
        if (files == null) {
            return imgFile;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                String dirPath = files[i].getAbsolutePath();
                // The recursive result is discarded, so only the top-level files are collected.
                refreshFileList(dirPath);
            } else {
                imgFile.add(files[i]);
            }
        }
        return imgFile;
    }

    public static boolean exists(String filePath) {
        // A null or empty path counts as not existing.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);

        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Copies the file into the directory newPath, keeping its original name. Returns null if the
     * source is missing or any exception occurs.
     */
    public static String copyFileChangeParentPath(String originPath, String newPath) {
        try {
            File originFile = new File(originPath);
            if (!originFile.exists()) {
                return null;
            }

            File parentFile = new File(newPath);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            File copyFile = new File(parentFile, originFile.getName());

            if (!copyFile.exists()) {
                copyFile.createNewFile();
            }

            InputStream inStream = new FileInputStream(originFile);
            FileOutputStream fs = new FileOutputStream(copyFile);
            byte[] buffer = new byte[1024];
            int length;
            int sum = 0;

            // Copies in 1 KiB chunks and prints the running byte total to standard output after
            // each chunk.
            while ((length = inStream.read(buffer)) != -1) {
                sum += length;
                System.out.println(sum);
                fs.write(buffer, 0, length);
            }

            inStream.close();
            fs.close();

            return copyFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    public static String copyFile(String originPath, String copyPath) {
        try {

            // Returns null for an empty or missing source, and returns copyPath unchanged when it
            // equals originPath, without copying. A null copyPath, or one without a parent, throws
            // inside the try and yields null.
            if (TextUtils.isEmpty(originPath)) {
                return null;
            }


            if (!new File(originPath).exists()) {
                return null;
            }

            if (copyPath.equals(originPath)) {
                return copyPath;
            }

            File copyFile = new File(copyPath);
            File parentFile = copyFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            if (!copyFile.exists()) {
                copyFile.createNewFile();
            }

            File originFile = new File(originPath);
            if (originFile.exists()) {
                InputStream inStream = new FileInputStream(originFile);
                // Opening the stream truncates an existing destination, so it is overwritten.
                FileOutputStream fs = new FileOutputStream(copyFile);

                byte[] buffer = new byte[1024];

                int length;

                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }

                inStream.close();
                fs.close();
            }

            return copyFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * Empties the folder recursively but keeps the folder itself; each subdirectory is emptied
     * first so its delete can succeed.
     */
    public static void cleanFloder(String floderPath) {
        File floder = new File(floderPath);
        File[] files = floder.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                cleanFloder(files[i].getAbsolutePath());
                files[i].delete();

            } else {
                files[i].delete();
            }
        }

    }


    public static void cleanTempFloder() {
        // Clears both the internal temp directory and the external one, including the timestamped
        // directories made by getMinuteTempFile.
        FileUtils.cleanFloder(FileUtils.Path_Temp);
        FileUtils.cleanFloder(FileUtils.LocalPath_TEMP);
    }


    public static String getFileNameWithSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // "/a/b.jpg" gives "b.jpg"; a bare name with no separator gives null.
        int index = path.lastIndexOf(File.separator);

        if (index == -1) {
            return null;
        }

        return path.substring(index + 1);
    }


    public static String getFileNameNoSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String FileNameWithSuffix = getFileNameWithSuffix(path);

        // path must contain a separator, because a null from getFileNameWithSuffix would throw
        // here. "/a/b.tar.gz" gives "b.tar", while a name with no dot returns the whole path, e.g.
        // "/a/readme".
        if (FileNameWithSuffix.contains(".")) {
            return FileNameWithSuffix.substring(0, FileNameWithSuffix.lastIndexOf("."));
        }

        return path;
    }


    public static String formatFileSize(long filesize) {
        // The pattern "#.00" always shows two decimals and drops a zero integer part: 0 gives
        // ".00B", 1536 gives "1.50K", 5,242,880 gives "5.00M".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String fileSizeString;

        if (filesize < 1024) {
            fileSizeString = decimalFormat.format((double) filesize) + "B";
        } else if (filesize < 1048576) {
            fileSizeString = decimalFormat.format((double) filesize / 1024) + "K";
        } else if (filesize < 1073741824) {
            fileSizeString = decimalFormat.format((double) filesize / 1048576) + "M";
        } else {
            fileSizeString = decimalFormat.format((double) filesize / 1073741824) + "G";
        }
        return fileSizeString;
    }


    /**
     * Uses FileInputStream.available() as the size. A missing file is created empty, logged, and
     * reported as 0; all exceptions are swallowed and also give 0.
     */
    private static long getFileSize(File f) {
        long size = 0;
        try {
            try {
                if (f.exists()) {
                    FileInputStream fis = null;
                    fis = new FileInputStream(f);
                    size = fis.available();
                } else {
                    f.createNewFile();
                    Log.e(TAG, "获取文件大小不存在!");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }

        return size;
    }

    /**
     * Reads the whole asset into memory in 100-byte chunks; returns null if the asset cannot be
     * opened or read.
     */
    public static byte[] getImageFromAssetsFile(Context context, String fileName) {
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            int len;
            while ((len = is.read(buffer, 0, 100)) > 0) {
                baos.write(buffer, 0, len);
            }
            byte[] temp = baos.toByteArray();
            baos.flush();
            baos.close();
            is.close();
            return temp;
        } catch (IOException e) {

            e.printStackTrace();

        }

        return null;

    }


    public static String renameFile(String path, String newName) {
        File originFile = new File(path);
        // Keeps the original extension taken from the last dot of the full path: "/d/a.jpg"
        // renamed to "b" gives "/d/b.jpg". A path with no dot makes substring throw.
        String newPath = originFile.getParentFile() + "/" + newName + path.substring(path.lastIndexOf("."));
        File newFile = new File(newPath);

        // The renameTo result is ignored, so newPath is returned even when the rename failed.
        originFile.renameTo(newFile);
        return newPath;
    }

    public static void saveFileToLocal(String src, String dst) {

        // The copyFile result, null on failure, is not passed on.
        FileUtils.copyFile(src, dst);
    }


}
