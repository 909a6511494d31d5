/*
 * Takes one photo with the device camera app for a ParentInfo passed in the intent, queues the
 * image for processing and hands it to the crop screen. onCreate checks camera and storage
 * permission. If both are held, it starts the capture, or after recreation it only restores the
 * fixed temp file URI. If not, a dialog asks to request them, and a refusal closes the screen with
 * a toast. The camera writes to a fixed temp file through a FileProvider URI. onActivityResult
 * builds an entity from that path, queues FileToFile and RotateCamera tasks, opens the crop screen
 * and always finishes.
 */
package com.teltedor.gkscan.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.PermissionCompat;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.ParentInfo;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import pub.devrel.easypermissions.EasyPermissions;

public class CameraSystemActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code given to the camera intent and matched in onActivityResult.
     */
    public static final int CAMERA_REQUEST_CODE = 1000;
    public static final int Permissions_Code = 1001;

    public static final String PROJECT_PARENTINFO = "parentInfo";
    private ParentInfo mParentInfo;

    /**
     * ParentInfo must be serializable, since onCreate reads it back with getSerializableExtra and
     * finishes if it is missing.
     */
    public static void startCameraSystemActivity(BaseActivity activity, ParentInfo parentInfo) {
        Intent intent = new Intent(activity, CameraSystemActivity.class);
        intent.putExtra(PROJECT_PARENTINFO, parentInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> permissionList = new ArrayList<>();
        // The list holds only the camera permission; it is handed to PermissionCompat's storage
        // request below.
        permissionList.add(Manifest.permission.CAMERA);

        boolean hasCamera = new RxPermissions(this).isGranted(Manifest.permission.CAMERA);
        boolean hasStorage = PermissionCompat.INSTANCE.checkStorePermission(this);
        if (hasCamera && hasStorage) {
            // A null state means a fresh start, so the camera is launched. On recreation, for
            // example after the system killed the activity while the camera app was open, only
            // fileUri is rebuilt so that onActivityResult can still read the picture.
            if (savedInstanceState == null) {
                startSystemCamera();
            } else {
                fileUri = Uri.fromFile(new File(FileUtils.LocalPath + "tempSystemPicture.jpg"));
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("需要请求相机与本地存储权限进行扫描");
            builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                // Runs only after the user confirms. The callback starts the camera on a grant,
                // otherwise it shows a toast and closes.
                PermissionCompat.INSTANCE.requestStorePermission(this, permissionList, new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            startSystemCamera();
                        } else {
                            ToastUtils.showNormal(getString(R.string.permissionMiss));
                            finish();
                        }
                    }
                });
            });
            builder.setNegativeButton("取消", (DialogInterface dialog, int which) -> {
                ToastUtils.showNormal(getString(R.string.permissionMiss));
                finish();
            });
            builder.show();
        }

        // With no ParentInfo the capture has no parent to be filed under, so the activity closes.
        mParentInfo = (ParentInfo) getIntent().getSerializableExtra(PROJECT_PARENTINFO);
        if (mParentInfo == null) {
            finish();
        }
    }

    /**
     * EasyPermissions callbacks: any grant starts the camera and any denial closes with a toast.
     * The request code is not checked.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        startSystemCamera();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        ToastUtils.showNormal(getString(R.string.permissionMiss));
        finish();
    }

    /**
     * Set in startSystemCamera or when the activity is recreated; onActivityResult reads its path.
     */
    private Uri fileUri;

    final void startSystemCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(FileUtils.LocalPath + "tempSystemPicture.jpg");
        // Creates the folder under FileUtils.LocalPath so the camera app has a place to write the
        // file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Kept in a field because, with EXTRA_OUTPUT set, the result intent need not carry the
        // image location. The camera app gets a content URI with write access to the same file.
        fileUri = Uri.fromFile(file);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.teltedor.gkscan.scannerProvider", file));
        // Gives the camera app write access through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                try {
                    // Builds the image record under mParentInfo and makes it the manager's current
                    // parent before any tasks are queued.
                    ImgDaoEntity entity = GKServiceOperateManager.getInstance().createEntity(mParentInfo);
                    GKServiceOperateManager.getInstance().setParentInfo(mParentInfo);
                    // fileUri is a file URI, so getPath returns the plain file-system path of the
                    // temp picture.
                    entity.inputImgPath = fileUri.getPath();

                    //放入任务队列
                    GKServiceOperateManager.getInstance().putTaskList(true, new GKServiceOperateManager.TaskListBuilder()
                            .add(TaskName.FileToFile, entity)
                            .add(TaskName.RotateCamera, entity)
                            .bulider());

                    ImgOperateActivity.startImgCropActivityWithImgDaoEntity(CameraSystemActivity.this, entity, false);
                } catch (Exception e) {
                    // Any failure while building or queueing the entity shows the take-photo error
                    // toast instead of crashing.
                    e.printStackTrace();
                    ToastUtils.showNormal(getString(R.string.takePhotoErr));
                }
            }
        }
        // Runs for every result code, including a cancel, so this screen closes after one capture
        // attempt.
        finish();
    }
}
