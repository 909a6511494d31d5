/*
 * An image grid for RxPicker that reads the device's images from MediaStore on an io thread,
 * newest first, and shows them in a four-column RecyclerView. It reads RxPicker's static sSingle
 * and sCamera flags for single choice and for a leading camera cell. Every result passes through
 * deliver, which hands a list to RxPicker.finish and closes the screen. If the activity is
 * finishing without a delivery, onDestroy ends the pick empty instead. The path of a pending
 * camera photo is kept across recreation so that the camera result can still be matched to its
 * file.
 */
package com.teltedor.gkscan.view.picker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltedor.gkscan.R;
import com.teltedor.gkscan.view.picker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * {@link RxPicker} 的相册页：按添加时间倒序列出 MediaStore 中的图片。单选时点一张即返回；多选时点选
 * 并按顺序编号，“完成”返回所选。With camera on, the first cell takes a new photo and returns it.
 */
public class RxPickerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int SPAN_COUNT = 4;
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Bundle key for mCameraFile, since the activity may be destroyed and recreated while the
     * camera app is in front.
     */
    private static final String KEY_CAMERA_FILE = "camera_file";

    private final List<ImageItem> mImages = new ArrayList<>();
    /**
     * Selection in tap order; an item's badge number is its index here plus one.
     */
    private final List<ImageItem> mSelected = new ArrayList<>();
    private PickerAdapter mAdapter;
    private TextView mTvOk;
    private View mVEmpty;
    private File mCameraFile;
    private Disposable mLoadDisposable;
    /**
     * Marks that a result was handed over, so onDestroy does not end the pick again; this matters
     * if a newer pick was started from the subscriber meanwhile.
     */
    private boolean mDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString(KEY_CAMERA_FILE);
            if (cameraPath != null) {
                mCameraFile = new File(cameraPath);
            }
        }
        setContentView(R.layout.activity_rxpicker);
        findViewById(R.id.tv_rxpicker_back).setOnClickListener(this);
        mTvOk = findViewById(R.id.tv_rxpicker_ok);
        mTvOk.setOnClickListener(this);
        // In single mode a tap returns at once, so the confirm button is hidden.
        mTvOk.setVisibility(RxPicker.sSingle ? View.GONE : View.VISIBLE);
        mVEmpty = findViewById(R.id.tv_rxpicker_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_rxpicker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mAdapter = new PickerAdapter();
        recyclerView.setAdapter(mAdapter);
        refreshOk();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Loads whether or not the permission was granted; on refusal the query's
            // SecurityException yields an empty list and the empty view shows.
            loadImages();
        }
    }

    /**
     * Reads the images off the main thread; without the permission the list stays empty.
     */
    private void loadImages() {
        mLoadDisposable = Observable.create(new ObservableOnSubscribe<List<ImageItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImageItem>> emitter) {
                // Runs on Schedulers.io; the result is applied to the lists and adapter only on
                // the main thread.
                emitter.onNext(queryImages());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ImageItem>>() {
                    @Override
                    public void accept(List<ImageItem> items) {
                        mImages.clear();
                        mImages.addAll(items);
                        mVEmpty.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private List<ImageItem> queryImages() {
        List<ImageItem> items = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // Column indices follow the projection order: 0 id, 1 file path, 2 display name, 3
                // date added.
                String path = cursor.getString(1);
                // Rows whose file is gone or has no path are skipped, so Glide is never handed a
                // missing file.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                items.add(new ImageItem(cursor.getInt(0), path, cursor.getString(2), cursor.getLong(3)));
            }
        } catch (SecurityException e) {
            // Drops any rows read before the exception, so the result is all or nothing.
            items.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_rxpicker_back) {
            // Leaves without a result; onDestroy then completes the subscriber's Observable empty.
            finish();
        } else if (id == R.id.tv_rxpicker_ok) {
            if (!mSelected.isEmpty()) {
                // A copy is handed over so later changes to mSelected do not reach the subscriber.
                deliver(new ArrayList<>(mSelected));
            }
        }
    }

    private void onItemClick(ImageItem item) {
        if (RxPicker.sSingle) {
            deliver(Collections.singletonList(item));
            return;
        }
        // Toggle: a tapped item that was selected is removed, otherwise it is appended. With A, B
        // and C picked in that order, removing A renumbers B to 1 and C to 2.
        if (!mSelected.remove(item)) {
            mSelected.add(item);
        }
        refreshOk();
        // Refreshes the whole grid because removing an item shifts the numbers of every item
        // picked after it.
        mAdapter.notifyDataSetChanged();
    }

    private void refreshOk() {
        mTvOk.setText(getString(R.string.rxpicker_ok, mSelected.size()));
        // A confirm with nothing selected is also ignored in onClick.
        mTvOk.setEnabled(!mSelected.isEmpty());
    }

    private void openCamera() {
        File dir = new File(getExternalFilesDir(null), "picker");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Named by the current time in milliseconds; kept in a field and saved in
        // onSaveInstanceState for onActivityResult.
        mCameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, "com.teltedor.gkscan.scannerProvider", mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // With no app to handle the capture, nothing starts and the tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A zero-length file means the camera wrote nothing, so nothing is delivered and the
        // picker stays open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null && mCameraFile.length() > 0) {
            String path = mCameraFile.getAbsolutePath();
            // Id 0 because the new photo has no MediaStore row.
            deliver(Collections.singletonList(new ImageItem(0, path, mCameraFile.getName(), System.currentTimeMillis())));
        }
    }

    private void deliver(List<ImageItem> items) {
        mDelivered = true;
        RxPicker.finish(items);
        finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadDisposable != null) {
            mLoadDisposable.dispose();
        }
        // isFinishing is false when the activity is recreated for a configuration change, so
        // rotation does not end the pick.
        if (!mDelivered && isFinishing()) {
            RxPicker.finish(null);
        }
        super.onDestroy();
    }

    private class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.Holder> {

        /**
         * With camera on, grid position 0 is the camera cell and image i sits at position i + 1.
         */
        private int cameraCount() {
            return RxPicker.sCamera ? 1 : 0;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rxpicker_image, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Square cells: the height is a quarter of the grid's width, so a 1080-pixel-wide grid
            // gives 270-pixel rows.
            lp.height = parent.getMeasuredWidth() / SPAN_COUNT;
            view.setLayoutParams(lp);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            if (position < cameraCount()) {
                // A recycled holder may still have an image request running; clearing it keeps a
                // late image from landing on the camera cell.
                Glide.with(RxPickerActivity.this).clear(holder.ivImg);
                holder.ivImg.setImageDrawable(null);
                holder.tvCamera.setVisibility(View.VISIBLE);
                holder.tvCheck.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCamera();
                    }
                });
                return;
            }
            final ImageItem item = mImages.get(position - cameraCount());
            holder.tvCamera.setVisibility(View.GONE);
            Glide.with(RxPickerActivity.this).load(new File(item.getPath()))
                    .apply(new RequestOptions().centerCrop().override(300, 300))
                    .into(holder.ivImg);
            int index = mSelected.indexOf(item);
            holder.tvCheck.setVisibility(RxPicker.sSingle ? View.GONE : View.VISIBLE);
            // Unselected cells show an empty badge with the unchecked background.
            holder.tvCheck.setText(index >= 0 ? String.valueOf(index + 1) : "");
            holder.tvCheck.setBackgroundResource(index >= 0 ? R.drawable.shape_rxpicker_checked : R.drawable.shape_rxpicker_check);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size() + cameraCount();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView ivImg;
            TextView tvCheck;
            TextView tvCamera;

            Holder(View itemView) {
                super(itemView);
                ivImg = itemView.findViewById(R.id.iv_rxpicker_item);
                tvCheck = itemView.findViewById(R.id.tv_rxpicker_item_check);
                tvCamera = itemView.findViewById(R.id.tv_rxpicker_item_camera);
            }
        }
    }
}
