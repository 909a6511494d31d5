/*
 * Models one scanned page: stored paths for the source, result, thumbnail and signature images,
 * rotation, filter and scale settings, OCR state and text, card fields and a deletion time, plus
 * public working fields used while cropping and processing. Lazy getters supply defaults for
 * missing stored values. setOcrEntity and setOcrEntityStr keep ocrStr in step with the parsed OCR
 * object, getPoints and setPoints keep the corner points as a JSON string, and getUsefulImg picks
 * the best existing image file. Records are equal by id and creation time, or by creation time
 * alone when either id is missing. CardConverter turns the card item list into one delimited
 * string for the greenDAO column and back.
 */
package com.teltedor.gkscan.helper.daoHelper.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.model.TempPoint;
import com.teltedor.gkscan.model.entity.base.BaseEntity;
import com.teltedor.gkscan.netNew.entity.OCREntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;
import com.teltedor.gkscan.service.TaskName;
import com.teltedor.gkscan.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ImgDaoEntity extends BaseEntity{
    //区分普通图片和拼图
    public static final int TYPE_Img = 0;
    public static final int TYPE_Puzzle = 100;
    public static final int TYPE_HIGHT_IMG = 7;

    public static final int SELECT_ALL = 0;
    public static final int SELECT_CROP = 1;

    //证件照分类
    public static final int TYPE_HouseCard = 0;
    public static final int TYPE_IDCard = 1;
    public static final int TYPE_NameCard = 2;
    public static final int TYPE_DriverLicense = 3;
    public static final int TYPE_Bizlicense = 4;
    public static final int TYPE_Passport = 6;

    //网格类型
    public static final int TYPE_2x1 = 1001;
    public static final int TYPE_3x1 = 1002;
    public static final int TYPE_2x2 = 1003;
    public static final int TYPE_3x2 = 1004;
    public static final int TYPE_2x3 = 1005;
    public static final int TYPE_1x2 = 1000;
    public static final int TYPE_8x1 = 1006;

    //OCR状态
    public static final int OCR_STATE_NO_DETECTED = 0; //未检测
    public static final int OCR_STATE_DETECTED_HasCONTENT = 1; //已检测-包含文字
    public static final int OCR_STATE_DETECTED_NoCONTENT = 2; //已检测-未包含文字

    /**
     * CardConverter writes this separator after each card item's JSON. It contains no regex
     * metacharacters, so String.split treats it literally.
     */
    public static final String TAG_CUT = "-CUT_TAG-&-";

    /**
     * Parsed OCR result. None of the constructors set it, and setOcrEntity keeps ocrStr as its
     * JSON text.
     */
    private OCREntity ocrEntity;
    /**
     * The public fields from here down hold working state between processing steps. No constructor
     * sets them, so a new instance starts from these initial values, and updata copies most of
     * them between instances.
     */
    public TaskName mCurrentTask = TaskName.ServiceStart;
    public float tempScale = 1f;
    public int currentPointMaxLine = 0;
    public float multScale = 1;// 乘以图片大小正好得到原始图片坐标
    public TempPoint[] tempPoint;
    public boolean completePoint = false; //表示所有的点都已经确定
    public int cameraOrientation = 0; //用于矫正拍照照片的方向
    public int dataToFileRotate = 0;
    /**
     * Evaluated from the global config at every construction, including copies. An auto-trim
     * setting of 0 gives SELECT_ALL (0); any other value gives SELECT_CROP (1).
     */
    public int selectMode = GKConfigController.getInstance().getConfig()
      .getAutoTrim() == 0 ? SELECT_ALL : SELECT_CROP;
    public int paddingPointLeft = 0; //裁剪边框时多削掉的边距
    public int paddingPointTop = 0; //裁剪边框时多削掉的边距
    public float puzzleRatio = 1f; //记录拼图的宽高比
    /**
     * flag, isCropFinish, rotatePointInRotateCamera, rotateInCompress and rotateCrop are not
     * copied by updata, so the target keeps its own values.
     */
    public long flag; //标志是属于什么任务
    public boolean isCropFinish = false; //是否完成了裁剪
    public boolean rotatePointInRotateCamera = false;
    public boolean rotateInCompress = false;
    public String inputImgPath = ""; //多张图片拼接时获取输入的图片路径
    public boolean isFirst = false; //是否是处理的第一张图片

    /**
     * When this list is non-empty, getOcrTextResult builds its text from it instead of the plain
     * OCR text.
     */
    private ArrayList<NormalCardItemEntity> cardItemList;

    private Long id;

    public int rotateCrop = 0;
    /**
     * rotation, fliter and scale are boxed, so a stored null is possible. Their getters replace
     * null with 0, -1 and 1f and store that value.
     */
    private Integer rotation = 0;
    private Integer fliter = -1;
    private Float scale = 1f;

    /**
     * 是否处理完成
     */
    private Boolean isFinished = true;

    private Long parentProjId;

    private Long createDate;

    private Long updateDate;

    private String name;
    private String remake; //描述
    /**
     * Holds one of the OCR_STATE_* values. getOcrStates reads null as 0.
     */
    private Integer ocrStates = 0; //OCR识别状态

    private String ocrStr; //OCR结果

    private String resultPath;
    private String srcPath;
    private String thumbSrcPath;
    private String thumbCropPath;
    private String signImgPath; //签章图片路径
    private String signMaskImgPath; //电子签名蒙版图片路径

    /**
     * Corner points as JSON text, read and written through getPoints and setPoints.
     */
    private String point;

    private String waterStr; //水印内容

    private Integer cardType = 0; //证件分类
    private String idcardFrontPath; //身份证正面
    private String idcardBackPath; //身份证反面

    private Long delDate; // 图片删除时间 - 废弃日期


    public ImgDaoEntity() {
    }

    /**
     * Full constructor: assigns every stored field as given and keeps the caller's cardItemList
     * instance rather than copying it. The working fields keep their initial values.
     */
    public ImgDaoEntity(Integer rotation, Integer fliter,
                        Float scale, Long id, Boolean isFinished,
                        Long parentProjId, Long createDate,
                        Long updateDate, String name,
                        String remake, Integer ocrStates,
                        String ocrStr, String resultPath,
                        String srcPath, String thumbSrcPath,
                        String thumbCropPath,
                        String signImgPath, String signMaskImgPath,
                        String point, String waterStr,
                        Integer cardType,
                        ArrayList<NormalCardItemEntity> cardItemList,
                        String idcardFrontPath, String idcardBackPath, Long delDate) {
        this.rotation = rotation;
        this.fliter = fliter;
        this.scale = scale;
        this.id = id;
        this.isFinished = isFinished;
        this.parentProjId = parentProjId;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.name = name;
        this.remake = remake;
        this.ocrStates = ocrStates;
        this.ocrStr = ocrStr;
        this.resultPath = resultPath;
        this.srcPath = srcPath;
        this.thumbSrcPath = thumbSrcPath;
        this.thumbCropPath = thumbCropPath;
        this.signImgPath = signImgPath;
        this.signMaskImgPath = signMaskImgPath;
        this.point = point;
        this.waterStr = waterStr;
        this.cardType = cardType;
        this.cardItemList = cardItemList;
        this.idcardFrontPath = idcardFrontPath;
        this.idcardBackPath = idcardBackPath;
        this.delDate = delDate;
    }

    /**
     * Shorter constructor: rotation, fliter, scale and signMaskImgPath keep their field defaults
     * (0, -1, 1f, null). A given card list is copied into a new ArrayList, and both ID card paths
     * are set to empty strings.
     */
    public ImgDaoEntity(Long id,
                        boolean isFinished, Long parentProjId,
                        Long createDate, Long updateDate, String name,
                        String remake, Integer ocrStates, String ocrStr,
                        String resultPath, String srcPath,
                        String thumbSrcPath, String thumbCropPath,
                        String signImgPath,
                        String point, String waterStr,
                        Integer cardType,
                        ArrayList<NormalCardItemEntity> cardItemList) {
        this.id = id;
        this.isFinished = isFinished;
        this.parentProjId = parentProjId;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.name = name;
        this.remake = remake;
        this.ocrStates = ocrStates;
        this.ocrStr = ocrStr;
        this.resultPath = resultPath;
        this.srcPath = srcPath;
        this.thumbSrcPath = thumbSrcPath;
        this.thumbCropPath = thumbCropPath;
        this.signImgPath = signImgPath;
        this.point = point;
        this.cardType = cardType;
        this.waterStr = waterStr;
        if (cardItemList != null) {
            this.cardItemList = new ArrayList<NormalCardItemEntity>(cardItemList);
        }
        idcardFrontPath = "";
        idcardBackPath = "";
        cameraOrientation = cameraOrientation;

        delDate = delDate;
    }

    /**
     * Copies a record as a new unsaved one: the id is passed as null, the ID card paths become
     * empty and delDate becomes null. The card list comes from getCardItemList, which creates an
     * empty list on the source if it had none; the full constructor then shares that same list
     * with the copy.
     */
    public ImgDaoEntity(ImgDaoEntity tempImgDao) {
        this(tempImgDao.getRotation(),
                tempImgDao.getFliter(),
                tempImgDao.getScale(),
                null, tempImgDao.isFinished,
                tempImgDao.parentProjId, tempImgDao.createDate,
                tempImgDao.updateDate, tempImgDao.name, tempImgDao.remake,
                tempImgDao.ocrStates, tempImgDao.ocrStr,
                tempImgDao.resultPath, tempImgDao.srcPath,
                tempImgDao.thumbSrcPath, tempImgDao.thumbCropPath,
                tempImgDao.signImgPath, tempImgDao.signMaskImgPath,
                tempImgDao.point, tempImgDao.getWaterStr(),
                tempImgDao.getCardType(),
                tempImgDao.getCardItemList(),
                "", "", null);
    }

    /**
     * Overwrites this instance with the source's stored and working fields, keeping this
     * instance's id, and returns this for chaining. The tempPoint array, cardItemList and
     * ocrEntity are shared by reference, not copied.
     */
    public ImgDaoEntity updata(ImgDaoEntity tempImgDao) {
        this.ocrEntity = tempImgDao.ocrEntity;
        this.mCurrentTask = tempImgDao.mCurrentTask;
        this.tempScale = tempImgDao.tempScale;
        this.currentPointMaxLine = tempImgDao.currentPointMaxLine;
        this.multScale = tempImgDao.multScale;
        this.tempPoint = tempImgDao.tempPoint;
        this.completePoint = tempImgDao.completePoint;
        this.cameraOrientation = tempImgDao.cameraOrientation;
        this.dataToFileRotate = tempImgDao.dataToFileRotate;
        this.selectMode = tempImgDao.selectMode;
        this.paddingPointLeft = tempImgDao.paddingPointLeft;
        this.paddingPointTop = tempImgDao.paddingPointTop;
        this.puzzleRatio = tempImgDao.puzzleRatio;
        this.rotation = tempImgDao.rotation;
        this.fliter = tempImgDao.fliter;
        this.scale = tempImgDao.scale;
        this.inputImgPath = tempImgDao.inputImgPath;
        this.isFirst = tempImgDao.isFirst;
        this.isFinished = tempImgDao.isFinished;
        this.parentProjId = tempImgDao.parentProjId;
        this.createDate = tempImgDao.createDate;
        this.updateDate = tempImgDao.updateDate;
        this.name = tempImgDao.name;
        this.remake = tempImgDao.remake;
        this.ocrStates = tempImgDao.ocrStates;
        this.ocrStr = tempImgDao.ocrStr;
        this.resultPath = tempImgDao.resultPath;
        this.srcPath = tempImgDao.srcPath;
        this.thumbSrcPath = tempImgDao.thumbSrcPath;
        this.thumbCropPath = tempImgDao.thumbCropPath;
        this.signImgPath = tempImgDao.signImgPath;
        this.signMaskImgPath = tempImgDao.signMaskImgPath;
        this.point = tempImgDao.point;
        this.waterStr = tempImgDao.waterStr;
        this.cardType = tempImgDao.cardType;
        this.cardItemList = tempImgDao.cardItemList;
        this.idcardFrontPath = tempImgDao.idcardFrontPath;
        this.idcardBackPath = tempImgDao.idcardBackPath;

        this.delDate = tempImgDao.delDate;
        return this;
    }


    /**
     * 不需要比较文件，只根据ID和时间戳即可
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ImgDaoEntity)) {
            return false;
        }

        ImgDaoEntity _ImgDaoEntity = (ImgDaoEntity) obj;

        // When either side has no id yet, such as a copy made by the copy constructor, only
        // creation times are compared. An unsaved copy therefore equals its saved source whenever
        // their createDate values match.
        if (_ImgDaoEntity.getId() == null || getId() == null) {
            return _ImgDaoEntity.getCreateDate() - this.getCreateDate() == 0;
        }

        // With both ids present, both id and createDate must match. The values are unboxed and
        // subtracted.
        boolean isId = _ImgDaoEntity.getId() - this.getId() == 0;
        boolean isTime = _ImgDaoEntity.getCreateDate() - this.getCreateDate() == 0;
        return isId && isTime;
    }

    @Override
    public String toString() {
        // Prints raw values, so lazily defaulted fields show null until read. cameraOrientation,
        // the padding fields, puzzleRatio and the flag-style working fields are left out.
        return "ImgDaoEntity{" +
                "id=" + id +
                ", parentProjId=" + parentProjId +
                ", ocrEntity=" + ocrEntity +
                ", mCurrentTask=" + mCurrentTask +
                ", tempScale=" + tempScale +
                ", currentPointMaxLine=" + currentPointMaxLine +
                ", multScale=" + multScale +
                ", tempPoint=" + Arrays.toString(tempPoint) +
                ", completePoint=" + completePoint +
                ", dataToFileRotate=" + dataToFileRotate +
                ", selectMode=" + selectMode +
                ", rotation=" + rotation +
                ", fliter=" + fliter +
                ", scale=" + scale +
                ", inputImgPath='" + inputImgPath + '\'' +
                ", isFirst=" + isFirst +
                ", isFinished=" + isFinished +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                ", name='" + name + '\'' +
                ", remake='" + remake + '\'' +
                ", ocrStates=" + ocrStates +
                ", ocrStr='" + ocrStr + '\'' +
                ", resultPath='" + resultPath + '\'' +
                ", srcPath='" + srcPath + '\'' +
                ", thumbSrcPath='" + thumbSrcPath + '\'' +
                ", thumbCropPath='" + thumbCropPath + '\'' +
                ", signImgPath='" + signImgPath + '\'' +
                ", signMaskImgPath='" + signMaskImgPath + '\'' +
                ", point='" + point + '\'' +
                ", waterStr='" + waterStr + '\'' +
                ", cardType=" + cardType +
                ", cardItemList=" + cardItemList +
                ", idcardFrontPath='" + idcardFrontPath + '\'' +
                ", idcardBackPath='" + idcardBackPath + '\'' +
                ", delDate='" + delDate + '\'' +
                '}';
    }

    /**
     * 获取裁切缩略图-没有的话返回可用的图片
     */
    public String getUsefulImgWithThumb() {
        // The crop thumbnail is used only if its file exists. Otherwise the full-size choice from
        // getUsefulImg is returned.
        if (FileUtils.exists(thumbCropPath)) {
            return thumbCropPath;
        }

        return getUsefulImg();
    }

    /**
     * 依次获取签章图片、处理结果图片-都没有的话返回原图
     */
    public String getUsefulImg() {
        // Existence is checked only for the signed image and the result image. srcPath is returned
        // as the last resort without an existence check.
        if (FileUtils.exists(signImgPath)) {
            return signImgPath;
        } else if (FileUtils.exists(resultPath)) {
            return resultPath;
        } else {
            return srcPath;
        }
    }

    /**
     * Writes the default back into the field, so later raw reads, toString and updata see 0
     * instead of null.
     */
    public int getRotation() {
        if (rotation == null) {
            rotation = 0;
        }
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getFliter() {
        if (fliter == null) {
            fliter = -1;
        }
        return this.fliter;
    }

    public void setFliter(int fliter) {
        this.fliter = fliter;
    }

    public float getScale() {
        if (scale == null) {
            scale = 1f;
        }
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsFinished() {
        if (isFinished == null) {
            // A missing value counts as finished, and true is stored into the field.
            isFinished = new Boolean(true);
        }
        return this.isFinished;
    }


    public Long getParentProjId() {
        return this.parentProjId;
    }


    public void setParentProjId(Long parentProjId) {
        this.parentProjId = parentProjId;
    }


    public Long getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Long getUpdateDate() {
        return this.updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemake() {
        return this.remake;
    }

    public void setRemake(String remake) {
        this.remake = remake;
    }

    public Integer getOcrStates() {
        // Unlike the rotation, filter and scale getters, null is reported as 0
        // (OCR_STATE_NO_DETECTED) without being stored.
        return ocrStates == null ? 0 : ocrStates;
    }

    public void setOcrStates(Integer ocrStates) {
        this.ocrStates = ocrStates;
    }

    public String getOcrStr() {
        return this.ocrStr;
    }

    public void setOcrStr(String ocrStr) {
        this.ocrStr = ocrStr;
    }

    public String getResultPath() {
        return this.resultPath;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public String getSrcPath() {
        return this.srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getThumbSrcPath() {
        // Returns an empty string for null without storing it. getUsefulImgWithThumb reads the raw
        // thumbCropPath field, not this getter.
        return thumbSrcPath == null ? "" : thumbSrcPath;
    }

    public void setThumbSrcPath(String thumbSrcPath) {
        this.thumbSrcPath = thumbSrcPath;
    }

    public String getThumbCropPath() {
        return thumbCropPath == null ? "" : thumbCropPath;
    }

    public void setThumbCropPath(String thumbCropPath) {
        this.thumbCropPath = thumbCropPath;
    }

    public String getSignImgPath() {
        return this.signImgPath;
    }

    public void setSignImgPath(String signImgPath) {
        this.signImgPath = signImgPath;
    }

    public String getPoint() {
        return this.point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public Integer getCardType() {
        return this.cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public ArrayList<NormalCardItemEntity> getCardItemList() {
        // Creates and stores an empty list on first read, so callers and the copy constructor get
        // a list they can add to.
        if (cardItemList == null) {
            cardItemList = new ArrayList<NormalCardItemEntity>();
        }
        return this.cardItemList;
    }

    public void setCardItemList(ArrayList<NormalCardItemEntity> cardItemList) {
        this.cardItemList = cardItemList;
    }

    public String getIdcardFrontPath() {
        return this.idcardFrontPath;
    }

    public void setIdcardFrontPath(String idcardFrontPath) {
        this.idcardFrontPath = idcardFrontPath;
    }

    public String getIdcardBackPath() {
        return this.idcardBackPath;
    }

    public void setIdcardBackPath(String idcardBackPath) {
        this.idcardBackPath = idcardBackPath;
    }

    public TempPoint[] getPoints() {
        // Parses the JSON in point into a TempPoint array with fastjson. A null or empty string
        // gives null, not an empty array.
        if (!TextUtils.isEmpty(point)) {
            return JSON.parseObject(point, TempPoint[].class);
        }
        return null;
    }

    public void setPoints(TempPoint[] tempPoints) {
        // Stores the array as JSON text only. The public tempPoint working field is a separate
        // value and is not touched.
        this.point = JSON.toJSONString(tempPoints);
    }

    /**
     * 获取文字识别结果-全. Left out of fastjson output: a page without OCR has no ocrEntity.
     */
    @JSONField(serialize = false)
    public String getOcrTextResult() {
        StringBuilder stringBuilder = new StringBuilder();
        //检测名片
        if (cardItemList != null && cardItemList.size() > 0) {
            // When any card items exist, each becomes one "item : value" line ended by CRLF, so
            // two items give two lines. The plain OCR text is then ignored.
            for (NormalCardItemEntity cardItemEntity : cardItemList) {
                stringBuilder.append(cardItemEntity.getItem() + " : " + cardItemEntity.getItemstring());
                stringBuilder.append("\r\n");
            }
        } else {
            // The plain path uses the first result's text of ocrEntity; a text given through
            // setOcrEntityStr (or read from the database) leaves ocrEntity null and is used as is.
            OCREntity ocrEntity = getOcrEntity();
            //普通模式-处理一般证件文档
            stringBuilder.append(ocrEntity == null ? getOcrStr() : ocrEntity.getOcrresult().get(0).getOcrtext());
        }
        return stringBuilder.toString();
    }

    /**
     * 是否识别过
     */
    public boolean hasOcred() {
        // State 2 (detected, no text) also counts as recognized. Only state 0, or a null state
        // read as 0, returns false.
        return (getOcrStates() != OCR_STATE_NO_DETECTED);
    }

    public OCREntity getOcrEntity() {
        return ocrEntity;
    }

    public void setOcrEntity(OCREntity ocrEntity) {
        // Keeps ocrStr as the JSON form of the object so the stored text matches it. Passing null
        // clears both.
        if (ocrEntity != null) {
            this.ocrStr = JSON.toJSONString(ocrEntity);
        } else {
            this.ocrStr = null;
        }
        this.ocrEntity = ocrEntity;
    }

    /**
     * Sets the text only and drops any parsed object, so getOcrTextResult then returns this text
     * unchanged.
     */
    public void setOcrEntityStr(String ocrStr) {
        this.ocrStr = ocrStr;
        this.ocrEntity = null;
    }


    /**
     * The boxed overloads accept null, which the matching getters later turn into their defaults.
     */
    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public void setFliter(Integer fliter) {
        this.fliter = fliter;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    public void setIsFinished(Boolean isFinished) {
        this.isFinished = isFinished;
    }

    public String getWaterStr() {
        return this.waterStr;
    }

    public void setWaterStr(String waterStr) {
        this.waterStr = waterStr;
    }

    public String getSignMaskImgPath() {
        return this.signMaskImgPath;
    }

    public void setSignMaskImgPath(String signMaskImgPath) {
        this.signMaskImgPath = signMaskImgPath;
    }

    public Long getDelDate() {
        return delDate;
    }

    public void setDelDate(Long delDate) {
        this.delDate = delDate;
    }

    public void setInputImgPath(String inputImgPath) {
        this.inputImgPath = inputImgPath;
    }

    public void setCameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }

    public int getDataToFileRotate() {
        return dataToFileRotate;
    }

    public void setDataToFileRotate(int dataToFileRotate) {
        this.dataToFileRotate = dataToFileRotate;
    }

    public void setRotatePointInRotateCamera(boolean rotatePointInRotateCamera) {
        this.rotatePointInRotateCamera = rotatePointInRotateCamera;
    }

    public void setTempScale(float tempScale) {
        this.tempScale = tempScale;
    }

    public void setPuzzleRatio(float puzzleRatio) {
        this.puzzleRatio = puzzleRatio;
    }

    public void setPaddingPointTop(int paddingPointTop) {
        this.paddingPointTop = paddingPointTop;
    }

    public void setPaddingPointLeft(int paddingPointLeft) {
        this.paddingPointLeft = paddingPointLeft;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setCurrentPointMaxLine(int currentPointMaxLine) {
        this.currentPointMaxLine = currentPointMaxLine;
    }

    public void setCompletePoint(boolean completePoint) {
        this.completePoint = completePoint;
    }

    /**
     * greenDAO converter for the card item list. Each item is written as fastjson JSON followed by
     * TAG_CUT, and reading splits the string on TAG_CUT and parses each piece back.
     */
    public static class CardConverter implements PropertyConverter<ArrayList<NormalCardItemEntity>, String> {
        @Override
        public ArrayList<NormalCardItemEntity> convertToEntityProperty(String cardStr) {
            ArrayList<NormalCardItemEntity> cardList = new ArrayList<NormalCardItemEntity>();

            // A null or empty column reads back as an empty list, not null.
            if (TextUtils.isEmpty(cardStr)) {
                return cardList;
            }

            // The separator written after the last item leaves an empty trailing piece, which
            // String.split drops. For example, "A" + TAG_CUT + "B" + TAG_CUT yields exactly the
            // two items A and B.
            List<String> cardStrList = Arrays.asList(cardStr.split(TAG_CUT));
            for (String cardItemStr : cardStrList) {
                NormalCardItemEntity cardItemEntity = JSON.parseObject(cardItemStr, NormalCardItemEntity.class);
                cardList.add(cardItemEntity);
            }
            return cardList;
        }

        @Override
        public String convertToDatabaseValue(ArrayList<NormalCardItemEntity> cardList) {
            // A null or empty list is stored as an empty string, which convertToEntityProperty
            // turns back into an empty list.
            if (cardList == null || cardList.size() <= 0) {
                return "";
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (NormalCardItemEntity cardItemEntity : cardList) {
                String cardItemStr = JSON.toJSONString(cardItemEntity);
                // An item that serializes to the text null, or to blank text, is skipped. Such
                // items vanish on the round trip, so the list read back can be shorter than the
                // one written.
                if ("null".equals(cardItemStr) || TextUtils.isEmpty(cardItemStr.trim())) {
                    continue;
                }
                stringBuilder.append(cardItemStr);
                stringBuilder.append(TAG_CUT);
            }
            String result = stringBuilder.toString();
            return result;
        }
    }

}
