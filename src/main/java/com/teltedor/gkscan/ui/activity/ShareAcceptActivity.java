/*
 * Receives images or PDFs shared or opened from other apps, turns each incoming Uri into a local
 * file path, and forwards the files to MainActivity as a list of ImageItem under the
 * "share_data_list" extra. onCreate and onNewIntent both go through dealIntent, which stores the
 * intent and asks for storage permission; intentDeal branches on the action only when permission
 * is granted. SEND_MULTIPLE with an image type, and SEND with a .jpg or .png path, forward
 * directly. A PDF from SEND or VIEW is passed to PDForTXTUtils.dealPdf on a new thread; its
 * pdfProgress callbacks post through mHandler to update the dialog, and pdfFinish forwards the
 * resulting pages. Path resolution tries a FileProvider lookup, then two DATA-column queries, then
 * copies the stream into a temporary file.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.PermissionCompat;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.PDForTXTUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.view.picker.bean.ImageItem;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 接受分享的界面
 */
public class ShareAcceptActivity extends BaseActivity implements PDForTXTUtils.DealPdfListener {
    public static final int PERMISSIONS_REQUEST_SHAREIMG = 2005;

    /**
     * Message.what value for PDF progress posts sent to mHandler.
     */
    public static final int HANDLER_DEALPROGRESS_PDF = 1005 ;

    /**
     * The intent being handled. dealIntent stores it here because intentDeal runs later, from the
     * permission callback, and reads it from this field.
     */
    private Intent mIntent ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_accept);
        dealIntent(getIntent());

    }

    /**
     * A new intent delivered to a running instance goes through the same permission and dispatch
     * path as a fresh launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
    }

    private void dealIntent(Intent intent){
        // A null intent is ignored and the activity stays open on its layout.
        if(intent == null){
            return ;
        }
        mIntent = intent ;

       PermissionCompat.INSTANCE.requestStorePermission(this, new Consumer<Boolean>() {
           @Override
           public void accept(Boolean aBoolean) throws Exception {
               // Without permission nothing is read; a toast is shown and the screen closes.
               if(aBoolean){
                   intentDeal();
               }else{
                   ToastUtils.showNormal(getString(R.string.permissionMiss));
                   finish();
               }
           }
       });
    }


    private void intentDeal() {
        String action = mIntent.getAction() ;

        // An empty path list, from no EXTRA_STREAM entries or a non-image type, skips this branch
        // and leaves the activity open. Otherwise every path becomes an ImageItem carrying the
        // same timestamp.
        if(Intent.ACTION_SEND_MULTIPLE.equals(action)){
            List<String> imgpaths = getListPicPath(this, mIntent);

            if(imgpaths.size() > 0) {
                showDialogWithState(1000, getString(R.string.ablum_img_saving), null);

                List<ImageItem> fileList = new ArrayList<>();
                long now = System.currentTimeMillis() ;
                for(int i = 0 ; i < imgpaths.size() ; i++){
                    String imgPath = imgpaths.get(i);
                    fileList.add(new ImageItem(0, imgPath, imgPath, now));
                }

                showDialogWithState(1000, getString(R.string.ablum_img_saving), null);

                toMainActivity(fileList);
            }
        }else if(Intent.ACTION_SEND.equals(action)){
            String type = mIntent.getType() ;
            // EXTRA_STREAM is resolved before the type check, so the same path serves both the PDF
            // branch and the image branch below.
            final String path = getRealPathFromURI(this ,(Uri)(mIntent.getExtras().getParcelable(Intent.EXTRA_STREAM)));
            if (path != null && "application/pdf".equals(type)) {
                // Handle PDF
                if (mIntent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                    try {
                        showDialogWithState(1000, getString(R.string.pdf_decoding), null);

                        // dealPdf runs on a new Thread. Progress reaches the dialog through
                        // pdfProgress and mHandler, and the pages reach MainActivity through
                        // pdfFinish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PDForTXTUtils.dealPdf(ShareAcceptActivity.this, new File(path), ShareAcceptActivity.this);
                            }
                        }).start();

                    } catch (Exception e) {
                        Log.e(getClass().getName(), e.toString());
                        LogUtils.e("kkmErr", "Exception --- " + e.getMessage());
                    }
                }
            }else  if (path != null && (new String(path).toLowerCase().endsWith(".jpg") || new String(path).toLowerCase().endsWith(".png"))) {
                List<ImageItem> fileList = new ArrayList<>();
                // Only the path is set; the other ImageItem fields keep the values the no-argument
                // constructor gives them.
                ImageItem imageItem = new ImageItem() ;
                imageItem.setPath(path);
                fileList.add(imageItem);

                toMainActivity(fileList);

            }else {
                // Any other case, including a path that could not be resolved, shows an error
                // toast and closes.
                ToastUtils.showNormal(getString(R.string.invalid_image_file_case_type));
                finish();
                return ;
            }
        }else if(Intent.ACTION_VIEW.equals(action)){
            // ACTION_VIEW 模式过来的话 直接开始解析
            LogUtils.e("kkmErr","action --- Intent.ACTION_VIEW");

            String type = mIntent.getType() ;

            LogUtils.e("kkmErr","type --- " + type);

            // For VIEW only PDFs are handled; any other type leaves the activity open with nothing
            // done.
            if ("application/pdf".equals(type)){

                // VIEW carries the file in getData() rather than in EXTRA_STREAM.
                final String path = getPath(this, mIntent.getData());
                if (path == null) {
                    ToastUtils.showNormal(getString(R.string.invalid_image_file_case_type));
                    finish();
                    return;
                }

            showDialogWithState(1000, getString(R.string.pdf_decoding), null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    PDForTXTUtils.dealPdf(ShareAcceptActivity.this, new File(path), ShareAcceptActivity.this);
                }
            }).start();

        }
        }
    }

    /**
     * Tries four ways in order, moving on while the result is empty (TextUtils.isEmpty, so null or
     * ""): FileProvider reflection, managedQuery on the DATA column, a ContentResolver query, then
     * a copy into a temporary file. It can still return null, for example for a Uri without an
     * authority whose earlier steps all failed.
     */
    public String getPath (Activity context, Uri uri){
        String cropImagePath = getFPUriToPath(context, uri);
        if(TextUtils.isEmpty(cropImagePath)){
            cropImagePath = getFilePathFromContentUri(context, uri);
        }
        if(TextUtils.isEmpty(cropImagePath)){
            cropImagePath = getFilePathFromContentUri2(context, uri);
        }
        if(TextUtils.isEmpty(cropImagePath)){
            cropImagePath = createTempShareFile(context, uri);
        }
        return cropImagePath ;
    }


    public List<String> getListPicPath (Activity context, Intent intent){
        List<String> imagePaths = new ArrayList<String>();
        String action = intent.getAction();
        String type = intent.getType();
        if (! Intent.ACTION_SEND_MULTIPLE.equals(action) || ! type.startsWith("image/")) {
            return imagePaths;
        }
        List<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for(int i=0;i<imageUris.size();i++){
                imagePaths.add(getRealPathFromURI(this , imageUris.get(i)));
            }
        }
        return imagePaths;
    }


    /**
     * Converts an Uri to String path
     * @param contentUri
     * @return String representing file path
     */
    public  String getRealPathFromURI(Activity context, Uri contentUri) {
        // Uses the same four-step fallback chain as getPath.
        String cropImagePath = getFPUriToPath(context, contentUri);
        if(TextUtils.isEmpty(cropImagePath)){
            cropImagePath = getFilePathFromContentUri(context, contentUri);
        }
        if(TextUtils.isEmpty(cropImagePath)){
            cropImagePath = getFilePathFromContentUri2(context, contentUri);
        }
        if(TextUtils.isEmpty(cropImagePath)){
            cropImagePath = createTempShareFile(context, contentUri);
        }
        return cropImagePath ;
    }





    /**
     * Page numbers travel in arg1 and arg2. mHandler was created on the main thread, so the dialog
     * text is updated there; for example, page 3 of 10 shows the pdf_decoding text followed by " 3
     * / 10".
     */
    @Override
    public void pdfProgress(int pageIndex, int pageTotals) {
        Message message = this.mHandler.obtainMessage() ;
        message.what = HANDLER_DEALPROGRESS_PDF ;
        message.arg1 = pageIndex ;
        message.arg2 = pageTotals ;
        this.mHandler.sendMessage(message);

    }

    /**
     * Every rendered page path becomes an ImageItem with one shared timestamp, then the whole list
     * is forwarded to MainActivity.
     */
    @Override
    public void pdfFinish(int pageTotals, List<String> filePath) {
        List<ImageItem> fileList = new ArrayList<>();
        long now = System.currentTimeMillis() ;
        for(int i = 0 ; i < filePath.size() ; i++){
            String imgPath = filePath.get(i);
            fileList.add(new ImageItem(0, imgPath, imgPath, now));
        }
        showDialogWithState(1000, getString(R.string.ablum_img_saving), null);
        toMainActivity(fileList);

    }

    /**
     * The ArrayList copy selects the Serializable putExtra overload, which a plain List would not
     * match; finish then takes this screen off the back stack.
     */
    private void toMainActivity(List<ImageItem> fileList){
        Intent intent = new Intent(this , MainActivity.class) ;
        intent.putExtra("share_data_list" , new ArrayList<>(fileList));
        startActivity(intent);
        finish();
    }

    /**
     * Created by the field initialiser on the main thread, so messages posted from the PDF thread
     * are handled there; only HANDLER_DEALPROGRESS_PDF is acted on.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == HANDLER_DEALPROGRESS_PDF){
                updateDialogText(getString(R.string.pdf_decoding) + " " + msg.arg1 + " / " + msg.arg2 );
            }
        }
    } ;





    /**
     * Copies the content behind the Uri into a file named with the current millis plus the
     * extension from the Uri's last path segment. Returns null for a Uri without an authority, or
     * when opening or copying throws.
     */
    private String createTempShareFile(Activity context, Uri uri) {
        String cropImagePath = null;
        if (uri.getAuthority () != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver ().openInputStream (uri);

                //方便存储所以 获取到接受的格式之后 生成和当前时间一致的格式+当前毫秒值
                String fileSuffix = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
                // lastIndexOf keeps only the final extension: "a.b.pdf" gives ".pdf", and "doc"
                // gives "", so the file name is the millis alone.
                fileSuffix = fileSuffix.lastIndexOf(".") >= 0 ? fileSuffix.substring(fileSuffix.lastIndexOf(".")) : "";
                File file = createTemporalFileFrom (is , System.currentTimeMillis() + fileSuffix);

                cropImagePath = file.getPath ();

            } catch (Exception e) {
            } finally {
                try {
                    is.close ();
                } catch (Exception e) {
                }
            }
        }


        return cropImagePath;
    }

    /**
     * Returns null without creating anything when the stream is null.
     */
    private static File createTemporalFileFrom(InputStream inputStream , String fileName) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte [] buffer = new byte [8 * 1024];

            // The name must be a single path component; one containing a separator, or equal to
            // "." or "..", is rejected with an IOException before any file is touched.
            if (fileName == null || fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0
                    || ".".equals(fileName) || "..".equals(fileName)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // An existing file of the same name is deleted first, then the stream is copied in 8
            // KiB chunks until read returns -1.
            targetFile = new File(FileUtils.getMinuteTempFile() , fileName);
            if(targetFile.exists())
                targetFile.delete ();
            OutputStream outputStream = new FileOutputStream (targetFile);
            try {
                while ((read = inputStream.read (buffer)) != - 1) {
                    outputStream.write (buffer , 0 , read);
                }
                outputStream.flush ();
            } finally {
                try {
                    // Closing happens in finally, so the output file is released even if a read or
                    // write throws; the exception still reaches the caller.
                    outputStream.close ();
                } catch (IOException e) {
                    e.printStackTrace ();
                }
            }
        }
        return targetFile;
    }




    /**
     * return the absolute path of the FP uri
     */
    public String getFPUriToPath(Context context , Uri uri) {
        // Looks for an installed provider whose authority matches the Uri. If that provider's
        // class name is FileProvider's, it calls FileProvider's private getPathStrategy and then
        // PathStrategy.getFileForUri by reflection to reach the backing File. A match with any
        // other class ends the scan of that package only. Returns null when nothing resolves,
        // including when getAuthority is null and the resulting exception is caught.
        try {
            // GET_PROVIDERS fills pack.providers, which the inner loop scans by authority.
            List<PackageInfo> packs = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS);
            if(packs != null) {
                String fileProviderClassName = FileProvider.class.getName();
                for (PackageInfo pack : packs) {
                    ProviderInfo[] providers = pack.providers;
                    if(providers != null) {
                        for (ProviderInfo provider : providers) {
                            if (uri.getAuthority().equals(provider.authority)) {
                                if (provider.name.equalsIgnoreCase(fileProviderClassName)) {
                                    Method  mGetFileForUri = null;
                                    try {
                                        mGetFileForUri = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                        mGetFileForUri.setAccessible(true);

                                        // getPathStrategy is static, hence the null receiver.
                                        Object mStrategy = mGetFileForUri.invoke(null, context, uri.getAuthority());
                                        if(mStrategy != null) {
                                            // PathStrategy is a nested type, so its runtime name
                                            // is the outer class name joined with "$PathStrategy".
                                            Class<?> cd = Class.forName(FileProvider.class.getName() + "$PathStrategy");
                                            Method mftm = cd.getDeclaredMethod("getFileForUri", Uri.class);
                                            mftm.setAccessible(true);
                                            Object srctFile = mftm.invoke(mStrategy, uri);
                                            if(srctFile instanceof File) {
                                                File file = (File) srctFile;
                                                return file.getAbsolutePath();
                                            }
                                        }
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Reads the DATA column of the first row from managedQuery. An empty cursor or a missing
     * column throws inside the try, which leaves "" and sends getPath on to its next step.
     */
    public String getFilePathFromContentUri(Activity context , Uri uri) {

        String fullPath = "";
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor  = context.managedQuery(uri, projection,
                null, null, null);
        if(cursor != null)
        {
            try {

                cursor.moveToFirst();

                fullPath = cursor.getString(cursor.getColumnIndex(projection[0]));

                // Build.VERSION.SDK is the API level as a string. Below 14 the cursor is closed
                // here; otherwise it is left to the activity, which manages cursors obtained from
                // managedQuery.
                if(Integer.parseInt(Build.VERSION.SDK) < 14)
                    cursor.close();
            }catch (Exception e){
                Log.e("转换地址", "error:" + e);
            }
        }

        return fullPath;
    }

    /**
     * For content Uris, reads the DATA column of the first row through ContentResolver; for file
     * Uris, returns the Uri's path directly. Any other scheme, or any failure, yields "" so the
     * caller moves on.
     */
    private String getFilePathFromContentUri2(Activity context , Uri selectedVideoUri) {
        String filePath = "";
        if ("content".equalsIgnoreCase(selectedVideoUri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            try {
                Cursor cursor = context.getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);
                try {
                    // getColumnIndexOrThrow throws when the column is absent, and a null cursor
                    // throws here as well; both end in the outer catch, which returns "".
                    int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(colunm_index);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                return filePath;
            }
        } else if ("file".equalsIgnoreCase(selectedVideoUri.getScheme())) {
            return selectedVideoUri.getPath();
        }

        return filePath;
    }
}
