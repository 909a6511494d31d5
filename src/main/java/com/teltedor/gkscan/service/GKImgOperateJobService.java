/*
 * Runs a single background worker that pulls image-processing tasks from the shared
 * GKServiceOperateManager queue and runs each one on the JobIntentService thread, strictly one at
 * a time in pop order. Tasks compress, crop, filter, rotate and edge-detect scanned images through
 * the native ScannerHelper and BitmapFactory, or launch OCR, persist finished images and clean
 * stale database rows and temp files. Each task mutates the ImgDaoEntity it was given and then
 * posts an ImgServiceStateEntity on the default EventBus, so listeners follow progress by task
 * name. Later tasks read fields written by earlier ones (points, scale, result path), so queue
 * order matters, and only a CloseService task ends the loop.
 */
package com.teltedor.gkscan.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.teltedor.gkscan.ScannerHelper;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.FliterHelper;
import com.teltedor.gkscan.helper.PngConverter;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.ImgServiceStateEntity;
import com.teltedor.gkscan.model.EventBusEntity.ScanLocalImgUseSpaceEntity;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.service.helper.GKServiceOperateManager;
import com.teltedor.gkscan.utils.BitmapRotateUtils;
import com.teltedor.gkscan.utils.BitmapUtils;
import com.teltedor.gkscan.utils.CompressorUtils;
import com.teltedor.gkscan.utils.FileCleanUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.utils.PointUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no per-image state of its own beyond the loop flag and the scanner helper reference; all
 * image data travels inside the ImgDaoEntity carried by each queued TaskHolder.
 */
public class GKImgOperateJobService extends JobIntentService {
  /** Unique job ID for this service. */
  static final int JOB_ID = 1000;

  /**
   * Re-fetched from GKAppLication at the start of every scanner-based task, and each of those
   * tasks creates and destroys its own scanner thread handle rather than keeping one across tasks.
   */
  private ScannerHelper mScannerHelper;
  /**
   * Loop flag for onHandleWork: set true on entry and cleared only by closeService.
   */
  private boolean needRunning = true;
  public final static String TAG = "GKImgOperateService";
  /**
   * Static defaults that onHandleWork overwrites with half the screen size before any task runs.
   */
  public static int mThumb_w = 1300;
  public static int mThumb_h = 1300;

  /** Convenience method for enqueuing work in to this service. */
  public static void enqueueWork(Context context, Intent work) {
    // Every caller enqueues under the same JOB_ID and class, so JobIntentService serializes the
    // work onto this one service.
    enqueueWork(context, GKImgOperateJobService.class, JOB_ID, work);
  }

  @Override
  protected void onHandleWork(Intent intent) {
    // Integer halves of the screen size, e.g. a 1080x2340 screen gives 540x1170.
    mThumb_w = GKAppLication.mScreenWidth / 2;
    mThumb_h = GKAppLication.mScreenHeight / 2;

    needRunning = true;
    // Posted once per handled intent, before any task runs; the Intent itself is never read, since
    // all work comes from the singleton queue.
    sendImgEvent(new ImgServiceStateEntity(TaskName.ServiceStart, null));//冷启动发送服务启动事件
    // Keeps polling the queue until CloseService clears needRunning; when the queue is empty the
    // loop simply checks again.
    while (needRunning) {
      if (!GKServiceOperateManager.getInstance().isEmpty()) {
        TaskHolder holder = GKServiceOperateManager.getInstance().popTask();
        // A null pop is skipped and the emptiness check repeats.
        if (holder == null) {
          continue;
        }
        // Tasks run in the order they were queued, so a task that reads points or paths (CropFile
        // reading points set by FindEdge, Fliter and Youtu reading the result path set by
        // CropFile) relies on the producer being queued first.
        switch (holder.taskName) {
          case CropFile:
            //裁剪原图
            cropFileTask(holder.imgDaoEntity);
            break;
          case Crop_Thumb:
            //裁剪缩略图
            cropThumbTask(holder.imgDaoEntity);
            break;
          case Fliter:
            //滤镜处理
            fliterTask(holder.imgDaoEntity);
            break;
          case Rotate:
            //旋转处理
            rotateTask(holder.imgDaoEntity);
            break;
          case RotateCamera:
            //旋转原始数据图片处理    原图旋转
            rotateCameraTask(holder.imgDaoEntity);
            break;
          case FindEdge:
            //查找边缘处理
            findEdgeTask(holder.imgDaoEntity);
            break;
          case CompressFile_FindEdge:
            //压缩数据图片文件,同时坐标查找处理
            compressFileTask_findedge(holder.imgDaoEntity);
            break;
          case CompressFile:
            //压缩数据图片文件，旋转处理
            compressFileTask(holder.imgDaoEntity);
            break;
          case FileToFile: //压缩图片文件输出到新的文件
            fileToFileTask(holder.imgDaoEntity);
            break;
          case Save: //识别后要保存
            saveTask(holder.imgDaoEntity);
            break;
          case CloseService: //关闭服务
            closeService(holder.imgDaoEntity);
            break;
          case Youtu: //腾讯OCR识别
            youtuTask(holder.imgDaoEntity);
            break;
          case CleanTempFloder: //清理临时文件
            cleanTempFloderTask();
            break;
          case CleanInvalidDaoEntity:
            cleanInvalidDaoEntityTask();
            break;
          // Task names that serve only as event states, such as EdgeFinded or FileToFile_SRC, land
          // here and do nothing.
          default:
            break;
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /** 清理无效的数据对象 */
  private void cleanInvalidDaoEntityTask() {
    // Runs four passes in order: drop folder references to projects that no longer exist, delete
    // projects no folder reaches, delete projects without a parent folder or images, then delete
    // images no remaining project or recycler entry reaches, and finally clean files.
    LogUtils.e(TAG, "cleanInvalidDaoEntityTask");
    //清理无效ImgProj
    List<FloderDaoEntity> floderDaoEntityList = DaoDataOperateHelper.getInstance().querryAllFloder();
    //删除无效的ProjId
    List<Long> needDelList = new ArrayList<>();
    // needRest is reset per folder, but needDelList keeps ids from earlier folders; every id in it
    // has no project row, so removing it from a later folder only drops dangling references.
    boolean needRest = false;
    for (FloderDaoEntity floderDaoEntity : floderDaoEntityList) {
      needRest = false;
      if (floderDaoEntity == null) continue;
      if (floderDaoEntity.getImgProjList() != null && floderDaoEntity.getImgProjList().size() > 0) {
        for (Long id : floderDaoEntity.getImgProjList()) {
          // A null lookup means the folder lists an id whose project row is gone.
          if (DaoDataOperateHelper.getInstance().querryImgProjByID(id) == null) {
            needDelList.add(id);
            needRest = true;
          }
        }
      }
      if (needRest) {
        //需要更新Floder
        floderDaoEntity.getImgProjList().removeAll(needDelList);
        DaoDataOperateHelper.getInstance().updateFloder(floderDaoEntity);
      }
    }
    // Folders are re-queried after the updates above so the reachable set is built from the pruned
    // lists.
    List<FloderDaoEntity> floderList = DaoDataOperateHelper.getInstance().querryAllFloder();
    Set<ImgProjDaoEntity> projDaoEntitySet = scanImgProjDaoEntity(floderList);
    List<ImgProjDaoEntity> allImgProjDaoEntityList = DaoDataOperateHelper.getInstance().querryAllImgProj();
    // After this block allImgProjDaoEntityList holds only projects no folder reaches; if no folder
    // reaches any project the set is empty, nothing is removed, and every project is deleted
    // below.
    if (allImgProjDaoEntityList != null
        && allImgProjDaoEntityList.size() > 0
        && projDaoEntitySet != null
        && projDaoEntitySet.size() > 0) {
      Iterator<ImgProjDaoEntity> iterator = projDaoEntitySet.iterator();
      while (iterator.hasNext()) {
        ImgProjDaoEntity entity = iterator.next();
        // Matching uses the entity's equals, as does the HashSet built in scanImgProjDaoEntity.
        if (allImgProjDaoEntityList.contains(entity)) allImgProjDaoEntityList.remove(entity);
      }
    }
    if (allImgProjDaoEntityList.size() > 0) {
      for (ImgProjDaoEntity entity : allImgProjDaoEntityList) {
        DaoDataOperateHelper.getInstance().delImgProj(entity);
      }
    }
    // Re-queried so projects already deleted above are not processed again.
    List<ImgProjDaoEntity> projDaoEntityList = DaoDataOperateHelper.getInstance().querryAllImgProj();
    for (ImgProjDaoEntity entity : projDaoEntityList) {
      // A project is removed when its parent id is null or below 1 or it has no images; e.g.
      // parentFloderId 0 deletes it even if it lists images.
      if (entity.getParentFloderId() == null || entity.getParentFloderId() < 1 || entity.getImgList().size() <= 0) {
        //无归属文件夹或图片列表为空
        DaoDataOperateHelper.getInstance().delImgProj(entity);
      }
    }
    DaoDataOperateHelper.getInstance().refresfTagData(); //整理数据
    //清理无效ImgDaoEntity
    Set<ImgDaoEntity> imgDaoEntitySet = scanImgDaoEntity(DaoDataOperateHelper.getInstance().querryAllImgProj());
    List<ImgDaoEntity> allImgDaoEntityList = DaoDataOperateHelper.getInstance().querryAllImg();
    if (allImgDaoEntityList != null
        && allImgDaoEntityList.size() > 0
        && imgDaoEntitySet != null
        && imgDaoEntitySet.size() > 0) {
      Iterator<ImgDaoEntity> imgDaoEntityIterator = imgDaoEntitySet.iterator();
      while (imgDaoEntityIterator.hasNext()) {
        ImgDaoEntity entity = imgDaoEntityIterator.next();
        if (allImgDaoEntityList.contains(entity)) allImgDaoEntityList.remove(entity);
      }
    }
    // Whatever is left in allImgDaoEntityList is unreachable and is deleted row by row.
    if (allImgDaoEntityList.size() > 0) {
      for (ImgDaoEntity imgDaoEntity : allImgDaoEntityList) {
        DaoDataOperateHelper.getInstance().delImg(imgDaoEntity, false);
      }
    }
    // File cleanup runs last, after all row deletions.
    FileCleanUtils.cleadFile();
  }


  //清理临时文件夹
  private void cleanTempFloderTask() {
    LogUtils.e(TAG, "cleanTempFloderTask");
    // Empties the share and local temp folders before the EventBus post, so the space rescan
    // triggered by ScanLocalImgUseSpaceEntity sees them emptied.
    FileUtils.cleanFloder(FileUtils.Path_Share);
    FileUtils.cleanFloder(FileUtils.LocalPath_TEMP);
    FileUtils.cleanTempFloder();
    EventBus.getDefault().post(new ScanLocalImgUseSpaceEntity()); //扫描手机本地图库
  }

  //识别文字
  private void youtuTask(ImgDaoEntity imgDaoEntity) {
    // Hands the image and its result path to YoutuService and posts Youtu at once; the OCR result
    // is not awaited on this thread.
    LogUtils.e(TAG, "youtuTask");
    YoutuService.startYoutuService(this, imgDaoEntity, imgDaoEntity.getResultPath(), "");
    imgDaoEntity.mCurrentTask = TaskName.Youtu;
    sendImgEvent(new ImgServiceStateEntity(TaskName.Youtu, imgDaoEntity));
  }

  //压缩file文件输出成新文件并查找边缘
  private void fileToFileTask(ImgDaoEntity imgDaoEntity) {
    // Converts an external file into the entity's source JPEG, then finds document edges on the
    // input and maps them into source-image coordinates, posting FileToFile_SRC and then
    // EdgeFinded.
    LogUtils.e(TAG, "fileToFileTask");
    String inputImgPath = imgDaoEntity.inputImgPath;
    // With no input path nothing is produced: only FileToFile is posted and points stay untouched.
    if (TextUtils.isEmpty(inputImgPath)) {
      imgDaoEntity.mCurrentTask = TaskName.FileToFile;
      sendImgEvent(new ImgServiceStateEntity(TaskName.FileToFile, imgDaoEntity));
      return;
    }
    LogUtils.e(TAG, "fileToFileTask   1");
    // A PNG input is replaced by a JPEG copy in the minute temp folder, and that copy is also what
    // edge finding loads below.
    if (inputImgPath.endsWith(".png")) { //若文件为.png文件则开始转为jpg文件
      inputImgPath = PngConverter.convertToJpg(inputImgPath, FileUtils.getMinuteTempFile() + "/" + System.currentTimeMillis() + ".jpg");
    }
    // FileToFile_SRC is posted before edge finding so listeners can use the source file while
    // detection still runs.
    CompressorUtils.compressor_srcPath2destPath_jpg(this, inputImgPath, imgDaoEntity.getSrcPath());//压缩文件为原图，无旋转数据
    imgDaoEntity.mCurrentTask = TaskName.FileToFile_SRC;
    sendImgEvent(new ImgServiceStateEntity(TaskName.FileToFile_SRC, imgDaoEntity));//发送压缩文件成功事件
    //进行边缘查找处理
    int buffer[] = new int[2];
    mScannerHelper = GKAppLication.getScannerHelper();
    // Both handles are released after detection; a 0 from loadImg4Path means the load failed and
    // no bounds are searched.
    int scanner = mScannerHelper.createGKImgThread();
    int intParameter = mScannerHelper.loadImg4Path(inputImgPath);
    int[] boundsF = null;
    if (intParameter != 0) {
      boundsF = mScannerHelper.findFromLoad(scanner, intParameter);
      buffer = BitmapUtils.getImageSizeBound(inputImgPath);
      boundsF = BitmapUtils.getScanBoundF(buffer, boundsF);
      //原图边长大于4000的生成的坐标在边缘处理时因为生成部分比例大了,会导致结果不准确,所以直接在这边进行压缩调整
      if (buffer[0] > 4000 || buffer[1] > 4000) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgDaoEntity.getSrcPath(), options);
        imgDaoEntity.setScale(buffer[0] * 1.0f / options.outWidth);
      }
    }
    mScannerHelper.recyclerImage(intParameter);//释放intParameter缓存
    mScannerHelper.destroyGKImageThread(scanner);
    // Four corners need eight ints; each is divided by scale into source coordinates, e.g. x 4000
    // with scale 2.0 becomes 2000. Fewer values, or a failed load, store null points.
    TempPoint[] gkPoints = intParameter != 0 && boundsF != null && boundsF.length >= 8 ?
        new TempPoint[]{new TempPoint((int) (boundsF[0] / imgDaoEntity.getScale()), (int) (boundsF[1] / imgDaoEntity.getScale())),
            new TempPoint((int) (boundsF[2] / imgDaoEntity.getScale()), (int) (boundsF[3] / imgDaoEntity.getScale())),
            new TempPoint((int) (boundsF[4] / imgDaoEntity.getScale()), (int) (boundsF[5] / imgDaoEntity.getScale())),
            new TempPoint((int) (boundsF[6] / imgDaoEntity.getScale()), (int) (boundsF[7] / imgDaoEntity.getScale()))} : null;
    imgDaoEntity.setPoints(gkPoints);
    // Longer side in source coordinates, e.g. 5000x3750 with scale 2.0 gives 2500.
    imgDaoEntity.currentPointMaxLine = Math.max((int) (buffer[0] / imgDaoEntity.getScale()), (int) (buffer[1] / imgDaoEntity.getScale()));
    //查找边缘完毕后发送识别完成事件
    imgDaoEntity.mCurrentTask = TaskName.EdgeFinded;
    sendImgEvent(new ImgServiceStateEntity(TaskName.EdgeFinded, imgDaoEntity));
  }

  //裁剪缩略图
  private void cropThumbTask(ImgDaoEntity imgDaoEntity) {
    // Crops the thumbnail to the selected corners and applies the entity's rotation to the result,
    // posting Crop_Thumb.
    LogUtils.e(TAG, "cropThumbTask");
    int[] imgBounds = new int[8];
    TempPoint[] gkPoints = imgDaoEntity.getPoints();
    // Without four points, or when selectMode is not 1, the thumbnail is copied uncropped to the
    // crop path.
    if (gkPoints == null || gkPoints.length < 4 || imgDaoEntity.selectMode != 1) {
      FileUtils.copyFile(imgDaoEntity.getThumbSrcPath(), imgDaoEntity.getThumbCropPath());
    } else {
      // Each point is multiplied by scale and stored as x,y pairs, e.g. (100,200) at scale 0.5
      // gives 50,100; only four points fit the eight slots.
      for (int i = 0; i < gkPoints.length; i++) {
        int j = i * 2;
        imgBounds[j] = (int) (gkPoints[i].x * imgDaoEntity.getScale());
        imgBounds[j + 1] = (int) (gkPoints[i].y * imgDaoEntity.getScale());
      }
      // The helper is fetched here so this task does not depend on an earlier task assigning it.
      mScannerHelper = GKAppLication.getScannerHelper();
      int scanner = mScannerHelper.createGKImgThread();
      int intParameter = mScannerHelper.loadImg4Path(imgDaoEntity.getThumbSrcPath());//try to use thumbnail
      // If the thumbnail cannot be loaded natively, the uncropped file is copied instead so the
      // crop path still exists.
      if (intParameter != 0) {
        mScannerHelper.clipTheImg(scanner, intParameter, imgBounds, 0);
        mScannerHelper.saveImg2Path(intParameter, imgDaoEntity.getThumbCropPath(), 77);
      } else {
        FileUtils.copyFile(imgDaoEntity.getThumbSrcPath(), imgDaoEntity.getThumbCropPath());
      }
      mScannerHelper.recyclerImage(intParameter);

      mScannerHelper.destroyGKImageThread(scanner);
    }
    // Rotation is applied after cropping by decoding the crop file, rotating it and overwriting
    // the same path.
    if (imgDaoEntity.getRotation() != 0) {
      Bitmap destBitmap = BitmapFactory.decodeFile(imgDaoEntity.getThumbCropPath());
      Bitmap destResult = BitmapRotateUtils.adjustBitmapRotation(destBitmap, imgDaoEntity.getRotation());
      FileUtils.saveImgBitmapToPath(destResult, imgDaoEntity.getThumbCropPath(), 77);
      BitmapUtils.destroyBitmap(destBitmap);
      BitmapUtils.destroyBitmap(destResult);
    }
    imgDaoEntity.mCurrentTask = TaskName.Crop_Thumb;
    sendImgEvent(new ImgServiceStateEntity(TaskName.Crop_Thumb, imgDaoEntity));
  }

  //关闭服务
  private void closeService(ImgDaoEntity imgDaoEntity) {
    // Clearing needRunning ends the loop once this method returns; tasks still queued are not run
    // by this pass.
    LogUtils.e(TAG, "closeService");
    needRunning = false;
    this.stopSelf();
    sendImgEvent(new ImgServiceStateEntity(TaskName.CloseService, imgDaoEntity));
  }

  //OCR识别后要进行的保存操作
  private void saveTask(ImgDaoEntity imgDaoEntity) {
    // Finalizes an image after OCR: deletes the sign mask and both thumbnails, blanks their paths
    // so no later step reuses deleted files, marks it finished and persists it before posting Save
    // and then the entity itself.
    LogUtils.e(TAG, "save " + imgDaoEntity.hashCode());
    if (!TextUtils.isEmpty(imgDaoEntity.getSignMaskImgPath())) {
      FileUtils.deleteFile(imgDaoEntity.getSignMaskImgPath());//删除原始印章蒙层图片
      imgDaoEntity.setSignMaskImgPath("");
    }
    imgDaoEntity.setIsFinished(true);//设置为识别完成状态
    FileUtils.deleteFile(imgDaoEntity.getThumbCropPath());
    imgDaoEntity.setThumbCropPath("");
    FileUtils.deleteFile(imgDaoEntity.getThumbSrcPath());
    imgDaoEntity.setThumbSrcPath("");
    //更新数据
    DaoDataOperateHelper.getInstance().updateImg(imgDaoEntity);
    imgDaoEntity.mCurrentTask = TaskName.Save;
    sendImgEvent(new ImgServiceStateEntity(TaskName.Save, imgDaoEntity));
    sendImgEvent(imgDaoEntity);
    LogUtils.e("mImgDaoEntityOCR", "save --- mImgDaoEntity 1 :" + imgDaoEntity.getOcrStates() + "   " + imgDaoEntity.hashCode());
  }

  //裁剪原图
  private void cropFileTask(ImgDaoEntity imgDaoEntity) {
    // Crops the source image to the selected corners into the result path, which is named from the
    // create date plus "_crop" when empty, in every branch.
    LogUtils.e(TAG, "cropFileTask");
    mScannerHelper = GKAppLication.getScannerHelper();
    TempPoint[] gkPoints = imgDaoEntity.getPoints();
    LogUtils.e("rotatePoints", "cropFileTask --- " + PointUtils.pointToString(gkPoints));
    int[] imgBounds = new int[8];
    // Points are used as-is, in source coordinates, unlike cropThumbTask which scales them; the
    // same four-point and selectMode 1 rule applies.
    if (gkPoints != null && gkPoints.length >= 4 && imgDaoEntity.selectMode == 1) {
      for (int i = 0; i < gkPoints.length; i++) {
        int j = i * 2;
        imgBounds[j] = gkPoints[i].x;
        imgBounds[j + 1] = gkPoints[i].y;
      }
      int scanner = mScannerHelper.createGKImgThread();
      int intParameter = mScannerHelper.loadImg4Path(imgDaoEntity.getSrcPath());//try to use origin
      if (intParameter != 0) {
        mScannerHelper.clipTheImg(scanner, intParameter, imgBounds, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgDaoEntity.getSrcPath(), options);
        if (TextUtils.isEmpty(imgDaoEntity.getResultPath())) {
          imgDaoEntity.setResultPath(FileUtils.getCommonImgFileName(imgDaoEntity.getCreateDate() + "_crop"));
        }
        mScannerHelper.saveImg2Path(intParameter, imgDaoEntity.getResultPath(), 77);
      } else {
        if (TextUtils.isEmpty(imgDaoEntity.getResultPath())) {
          imgDaoEntity.setResultPath(FileUtils.getCommonImgFileName(imgDaoEntity.getCreateDate() + "_crop"));
        }
        FileUtils.copyFile(imgDaoEntity.getSrcPath(), imgDaoEntity.getResultPath());
      }
      mScannerHelper.recyclerImage(intParameter);
      mScannerHelper.destroyGKImageThread(scanner);
    } else {
      if (TextUtils.isEmpty(imgDaoEntity.getResultPath())) {
        imgDaoEntity.setResultPath(FileUtils.getCommonImgFileName(imgDaoEntity.getCreateDate() + "_crop"));
      }
      FileUtils.copyFile(imgDaoEntity.getSrcPath(), imgDaoEntity.getResultPath());
    }
    imgDaoEntity.mCurrentTask = TaskName.CropFile;
    sendImgEvent(new ImgServiceStateEntity(TaskName.CropFile, imgDaoEntity));
    LogUtils.e(TAG, "cropFileTask --- end");
  }

  //滤镜处理
  private void fliterTask(ImgDaoEntity imgDaoEntity) {
    // A filter value of -1 means none; otherwise the result file is filtered in place, and Fliter
    // is posted either way.
    LogUtils.e(TAG, "fliterTask  " + imgDaoEntity.getFliter());
    if (imgDaoEntity.getFliter() == -1) {
      imgDaoEntity.mCurrentTask = TaskName.Fliter;
      sendImgEvent(new ImgServiceStateEntity(TaskName.Fliter, imgDaoEntity));
    } else {
      FliterHelper.getInstance().doFileFliter(imgDaoEntity.getResultPath(), imgDaoEntity.getFliter());
      imgDaoEntity.mCurrentTask = TaskName.Fliter;
      sendImgEvent(new ImgServiceStateEntity(TaskName.Fliter, imgDaoEntity));
    }
  }

  //旋转处理
  private void rotateTask(ImgDaoEntity imgDaoEntity) {
    // Rotates the result file in place; a pending rotateCrop takes precedence over getRotation and
    // is consumed.
    LogUtils.e(TAG, "rotateTask  rotateCrop:" + imgDaoEntity.rotateCrop + "  Rotation:" + imgDaoEntity.getRotation());
    // Skipped only when no crop rotation is pending and the rotation is a multiple of 360, e.g. 0
    // or 360.
    if (imgDaoEntity.rotateCrop == 0 && imgDaoEntity.getRotation() % 360 == 0) {
      imgDaoEntity.mCurrentTask = TaskName.Rotate;
      sendImgEvent(new ImgServiceStateEntity(TaskName.Rotate, imgDaoEntity));
    } else {
      int num = 0;
      // Resetting rotateCrop to 0 means a repeated Rotate task falls back to getRotation, e.g.
      // rotateCrop 90 with rotation 180 rotates 90 now and 180 next time.
      if (imgDaoEntity.rotateCrop != 0) {
        num = imgDaoEntity.rotateCrop;
        imgDaoEntity.rotateCrop = 0;
      } else {
        num = imgDaoEntity.getRotation();
      }
      Bitmap destBitmap = BitmapFactory.decodeFile(imgDaoEntity.getResultPath());
      Bitmap destResult = BitmapRotateUtils.adjustBitmapRotation(destBitmap, num);
      FileUtils.saveImgBitmapToPath(destResult, imgDaoEntity.getResultPath(), 77);
      BitmapUtils.destroyBitmap(destBitmap);
      BitmapUtils.destroyBitmap(destResult);
      imgDaoEntity.mCurrentTask = TaskName.Rotate;
      sendImgEvent(new ImgServiceStateEntity(TaskName.Rotate, imgDaoEntity));
    }
  }

  //旋转原始数据图片处理    原图旋转
  private void rotateCameraTask(ImgDaoEntity imgDaoEntity) {
    // Rotates the source image by the camera orientation, first rebuilding a missing source from
    // the input file and then from the bytes held by GKAppLication.
    LogUtils.e(TAG, "RotateCamera  " + imgDaoEntity.cameraOrientation+Thread.currentThread());
    if (imgDaoEntity.cameraOrientation % 360 == 0) {
      imgDaoEntity.mCurrentTask = TaskName.RotateCamera;
      sendImgEvent(new ImgServiceStateEntity(TaskName.RotateCamera, imgDaoEntity));
    } else {
      String originPath = imgDaoEntity.getSrcPath();
      if (!FileUtils.exists(originPath)) {//走到这一步说明压缩文件压缩失败了或者原始文件被删除了,进行补救措施
        originPath = imgDaoEntity.inputImgPath;
        if (!TextUtils.isEmpty(originPath) && FileUtils.exists(originPath)) {
          CompressorUtils.compressor_srcPath2destPath_jpg(this, originPath, imgDaoEntity.getSrcPath());
          imgDaoEntity.mCurrentTask = TaskName.FileToFile_SRC;
          sendImgEvent(new ImgServiceStateEntity(TaskName.FileToFile_SRC, imgDaoEntity));
          originPath = imgDaoEntity.getSrcPath();
        }
      }
      if (!FileUtils.exists(originPath)) {
        //再走到这一步说明原始数据文件已经被系统删除了
        byte[] data = GKAppLication.getBytes();
        if (data != null && data.length > 0) {
          String path = FileUtils.Path_Temp + System.currentTimeMillis() + "src_temp.jpg";
          FileUtils.saveDataToPath(data, path);
          imgDaoEntity.inputImgPath = path;
          originPath = imgDaoEntity.inputImgPath;
          if (!TextUtils.isEmpty(originPath) && FileUtils.exists(originPath)) {
            CompressorUtils.compressor_srcPath2destPath_jpg(this, originPath, imgDaoEntity.getSrcPath());
            imgDaoEntity.mCurrentTask = TaskName.FileToFile_SRC;
            sendImgEvent(new ImgServiceStateEntity(TaskName.FileToFile_SRC, imgDaoEntity));
            originPath = imgDaoEntity.getSrcPath();
          }
        }
      }

      // If no source could be decoded nothing is rotated, but RotateCamera is still posted.
      Bitmap destBitmap = BitmapFactory.decodeFile(originPath);
      if (destBitmap != null && !destBitmap.isRecycled()) {
        // Points are rotated with the pre-rotation width and height, and the flag is cleared so
        // they are rotated only once.
        if(imgDaoEntity.rotatePointInRotateCamera) {
          imgDaoEntity.setPoints(PointUtils.rotatePoints(imgDaoEntity.getPoints(), imgDaoEntity.cameraOrientation, destBitmap.getWidth(), destBitmap.getHeight()));
          imgDaoEntity.rotatePointInRotateCamera = false;
        }
        Bitmap destResult = BitmapRotateUtils.adjustBitmapRotation(destBitmap, imgDaoEntity.cameraOrientation);
        FileUtils.saveImgBitmapToPath(destResult, imgDaoEntity.getSrcPath(), 77);
        // An existing thumbnail is decoded and saved back unchanged; only a missing one is rebuilt
        // from the rotated image scaled with 1300 bounds.
        Bitmap thumbBitmap = BitmapFactory.decodeFile(imgDaoEntity.getThumbSrcPath());
        if(thumbBitmap!=null&&!thumbBitmap.isRecycled()) {
          FileUtils.saveImgBitmapToPath(thumbBitmap, imgDaoEntity.getThumbSrcPath(), 77);
          BitmapUtils.destroyBitmap(thumbBitmap);
        }else{
          Bitmap zoomImage=BitmapUtils.getZoomImage(destResult,1300.0,1300.0);
          FileUtils.saveImgBitmapToPath(zoomImage, imgDaoEntity.getThumbSrcPath(), 77);
          BitmapUtils.destroyBitmap(zoomImage);
        }
        BitmapUtils.destroyBitmap(destBitmap);
        BitmapUtils.destroyBitmap(destResult);

      }
      imgDaoEntity.mCurrentTask = TaskName.RotateCamera;
      sendImgEvent(new ImgServiceStateEntity(TaskName.RotateCamera, imgDaoEntity));
    }
  }

  //已经生成原始数据图片的文件寻边处理
  private void findEdgeTask(ImgDaoEntity imgDaoEntity) {
    // Finds corners on the source file and stores them unscaled, in source coordinates;
    // currentPointMaxLine is not updated here.
    LogUtils.e(TAG, "findEdgeTask");
    String filename = imgDaoEntity.getSrcPath();
    mScannerHelper = GKAppLication.getScannerHelper();
    int scanner = mScannerHelper.createGKImgThread();
    int[] boundsF = null;

    int intParameter = mScannerHelper.loadImg4Path(filename);
    if (intParameter != 0) {
      boundsF = mScannerHelper.findFromLoad(scanner, intParameter);
      int[] buffer = BitmapUtils.getImageSizeBound(filename);
      boundsF = BitmapUtils.getScanBoundF(buffer, boundsF);

    }
    mScannerHelper.recyclerImage(intParameter);
    mScannerHelper.destroyGKImageThread(scanner);
    TempPoint[] gkPoints =
        intParameter != 0 && boundsF != null && boundsF.length >= 8 ?
            new TempPoint[]{new TempPoint((int) (boundsF[0]), (int) (boundsF[1])),
                new TempPoint((int) (boundsF[2]), (int) (boundsF[3])),
                new TempPoint((int) (boundsF[4]), (int) (boundsF[5])),
                new TempPoint((int) (boundsF[6]), (int) (boundsF[7]))}
            : null;
    imgDaoEntity.setPoints(gkPoints);
    imgDaoEntity.mCurrentTask = TaskName.FindEdge;
    sendImgEvent(new ImgServiceStateEntity(TaskName.FindEdge, imgDaoEntity));

  }

  //压缩数据图片 查找边缘
  private void compressFileTask_findedge(ImgDaoEntity imgDaoEntity) {
    // Edge detection reads the in-memory bytes from GKAppLication, so they must still be held when
    // this task starts; EdgeFinded is posted before the file work.
    LogUtils.e(TAG, "compressFileTask_findedge "+Thread.currentThread());
    int[] buffer = null;
    mScannerHelper = GKAppLication.getScannerHelper();
    int scanner = mScannerHelper.createGKImgThread();
    int intParameter = mScannerHelper.loadImage4Data(GKAppLication.getBytes());//查找边缘会耗时间
    int[] boundsF = null;
    if (intParameter != 0) {
      boundsF = mScannerHelper.findFromLoad(scanner, intParameter);//耗时操作,耗时间
      buffer = BitmapUtils.getImageSizeBound(GKAppLication.getBytes()); //查看图片数据获取宽高把
      boundsF = BitmapUtils.getScanBoundF(buffer, boundsF);
    }
    mScannerHelper.recyclerImage(intParameter);
    mScannerHelper.destroyGKImageThread(scanner);
    imgDaoEntity.setPoints(PointUtils.intArrToPointArr(boundsF));
    // buffer stays null when the bytes failed to load, leaving currentPointMaxLine unchanged.
    if (buffer != null) {
      imgDaoEntity.currentPointMaxLine = Math.max(buffer[0], buffer[1]);
    }
    imgDaoEntity.mCurrentTask = TaskName.EdgeFinded;
    sendImgEvent(new ImgServiceStateEntity(TaskName.EdgeFinded, imgDaoEntity));

    // When the input file is missing the bytes are written to a temp file and then released, so no
    // later task can read them again.
    if (!FileUtils.exists(imgDaoEntity.inputImgPath)) {
      String path = FileUtils.Path_Temp + System.currentTimeMillis() + "src_temp.jpg";
      FileUtils.saveDataToPath(GKAppLication.getBytes(), path);
      GKAppLication.releaseBytes();
      imgDaoEntity.inputImgPath = path;
    }
    // Compresses the input into the source path, then posts DataToFile_SRC.
    CompressorUtils.compressJPG_destPath(this, imgDaoEntity.inputImgPath, imgDaoEntity.getSrcPath());

    imgDaoEntity.mCurrentTask = TaskName.DataToFile_SRC;
    sendImgEvent(new ImgServiceStateEntity(TaskName.DataToFile_SRC, imgDaoEntity));
  }

  //压缩数据图片文件，旋转处理
  private void compressFileTask(ImgDaoEntity imgDaoEntity) {
    // Like compressFileTask_findedge without edge detection, but passes dataToFileRotate to the
    // compressor and posts DataToFile_SRC then CompressFile.
    LogUtils.e(TAG, "compressFileTask  ---  " + imgDaoEntity.dataToFileRotate);

    if (!FileUtils.exists(imgDaoEntity.inputImgPath)) {
      String path = FileUtils.Path_Temp + System.currentTimeMillis() + "src_temp.jpg";
      FileUtils.saveDataToPath(GKAppLication.getBytes(), path);
      GKAppLication.releaseBytes();
      imgDaoEntity.inputImgPath = path;
    }
    CompressorUtils.compressJPG_destPath(this, imgDaoEntity.dataToFileRotate, imgDaoEntity.inputImgPath, imgDaoEntity.getSrcPath());
    imgDaoEntity.mCurrentTask = TaskName.DataToFile_SRC;
    sendImgEvent(new ImgServiceStateEntity(TaskName.DataToFile_SRC, imgDaoEntity));

    imgDaoEntity.mCurrentTask = TaskName.CompressFile;
    sendImgEvent(new ImgServiceStateEntity(TaskName.CompressFile, imgDaoEntity));
  }


  /**
   * Posts on the default EventBus from the worker thread; each subscriber's thread mode decides
   * where it is delivered.
   */
  protected void sendImgEvent(ImgServiceStateEntity imgEvent) {
    LogUtils.e(TAG, "sendImgEvent  " + Thread.currentThread() + "  " + imgEvent);
    EventBus.getDefault().post(imgEvent);
  }

  /**
   * Posts the entity itself rather than a state wrapper; saveTask uses this after its Save state
   * event.
   */
  protected void sendImgEvent(ImgDaoEntity imgDaoEntity) {
    EventBus.getDefault().post(imgDaoEntity);
  }

  private void createThumbTask(ImgDaoEntity imgDaoEntity) {
  }

  /**
   * Returns the folder plus all folders below it, collected recursively.
   */
  public List<FloderDaoEntity> scanFloderDaoEntity(FloderDaoEntity floderDaoEntity) {
    List<FloderDaoEntity> floderDaoEntities = new ArrayList<>();
    floderDaoEntities.add(floderDaoEntity);
    // Resolves the child id list into folder entities, one level deep.
    List<FloderDaoEntity> floderDaoEntityList = DaoDataOperateHelper.getInstance().getFloderList(floderDaoEntity.getChildFloderList());
    if (floderDaoEntityList.size() > 0) {
      Iterator<FloderDaoEntity> it = floderDaoEntityList.iterator();
      while (it.hasNext()) {
        FloderDaoEntity next = it.next();
        floderDaoEntities.add(next);
        if (next.getChildFloderList() != null && next.getChildFloderList().size() > 0) {
          List<FloderDaoEntity> subList = scanFloderDaoEntity(next);
          // The recursive result starts with next itself, already added above, so subList(1, …)
          // skips it to avoid a duplicate.
          floderDaoEntities.addAll(subList.subList(1, subList.size()));
        }
      }
    }
    return floderDaoEntities;
  }

  public Set<ImgProjDaoEntity> scanImgProjDaoEntity(List<FloderDaoEntity> entityList) {
    // A HashSet removes projects listed by more than one folder.
    Set<ImgProjDaoEntity> imgProjDaoEntities = new HashSet<>();
    for (FloderDaoEntity floderDaoEntity : entityList) {
      List<ImgProjDaoEntity> itemList = DaoDataOperateHelper.getInstance().getImgProjItems(floderDaoEntity.getImgProjList());
      imgProjDaoEntities.addAll(itemList);
    }
    return imgProjDaoEntities;
  }

  public Set<ImgDaoEntity> scanImgDaoEntity(List<ImgProjDaoEntity> entityList) {
    Set<ImgDaoEntity> imgDaoEntities = new HashSet<>();
    for (ImgProjDaoEntity imgProjDaoEntity : entityList) {
      imgDaoEntities.addAll(DaoDataOperateHelper.getInstance().getProjImg(imgProjDaoEntity));
    }
    // Recycler entries count as reachable, so cleanup keeps images that are only in the recycler.
    imgDaoEntities.addAll(RecyclerHelper.getRecyclerList());
    return imgDaoEntities;
  }

  private void compressTask(ImgDaoEntity imgDaoEntity) {
  }
}
