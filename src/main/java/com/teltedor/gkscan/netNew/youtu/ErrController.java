/*
 * Maps OCR error codes to a symbolic name and a Chinese message, held in one lazily created
 * singleton. The private constructor fills the table once, so every instance returned by
 * getInstance already holds the complete map. Callers look codes up in the public mErrMap, and
 * getDefaultErr returns the generic entry stored under -1.
 */
package com.teltedor.gkscan.netNew.youtu;

import java.util.HashMap;
import java.util.Map;

public class ErrController {
    private static volatile ErrController instance;
    /**
     * The success code has no entry in mErrMap, so looking up 0 there returns null.
     */
    public static final int OCR_OK = 0;


    /**
     * A non-static inner class, so creating one needs an ErrController instance; init builds them
     * all. errDes holds the symbolic name and errMessage the message text.
     */
    public class ErrEntity {
        int errCode;
        String errDes;
        String errMessage;

        public ErrEntity(int errCode, String errDes, String errMessage) {
            this.errCode = errCode;
            this.errDes = errDes;
            this.errMessage = errMessage;
        }

        public int getErrCode() {
            return errCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public String getErrDes() {
            return errDes;
        }

        public void setErrDes(String errDes) {
            this.errDes = errDes;
        }

        public String getErrMessage() {
            return errMessage;
        }

        public void setErrMessage(String errMessage) {
            this.errMessage = errMessage;
        }
    }

    /**
     * Public and mutable, so entries changed elsewhere affect every later lookup; any code not put
     * in init returns null from get.
     */
    public Map<Integer, ErrEntity> mErrMap;

    /**
     * The map is filled before getInstance publishes the object, so no caller sees a partly built
     * table.
     */
    private ErrController() {
        init();
    }

    /**
     * Double-checked locking on the class object; the volatile field stops another thread from
     * seeing a half-built instance.
     */
    public static ErrController getInstance() {
        if (instance == null) {
            synchronized (ErrController.class) {
                if (instance == null) {
                    instance = new ErrController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the catch-all entry, whose message asks the user to retry because the network is
     * unstable or the image content does not match; null only if -1 is removed from the public
     * map.
     */
    public ErrEntity getDefaultErr() {
        return mErrMap.get(-1);
    }

    /**
     * Each entry repeats its key as errCode, so a lookup by code yields an entity with that same
     * code. All keys are negative, and their names group them by card kind, such as -52xx for
     * business cards and -70xx for ID card scanning.
     */
    private void init() {
        mErrMap = new HashMap<>();
        mErrMap.put(-1, new ErrEntity(-1, "err", "网络不稳定 或 图片内容不符，请稍后重试"));
        mErrMap.put(-1300, new ErrEntity(-1300, "ERROR_IMAGE_EMPTY", "图片为空"));
        mErrMap.put(-1400, new ErrEntity(-1400, "ERROR_IMAGE_FORMAT_INVALID", "无效的图片格式"));
        mErrMap.put(-1409, new ErrEntity(-1409, "ERROR_IMAGE_UNSATISFACTORY", "图片不满足检测要求"));
        mErrMap.put(-2000, new ErrEntity(-2000, "TEXT_EMPTY", "文本为空"));
        mErrMap.put(-2001, new ErrEntity(-2001, "TEXT_TOO_LONG", "文本过长"));
        mErrMap.put(-5101, new ErrEntity(-5101, "OCR_BUF_EMPTY", "识别照片为空"));
        // This code and -9002, -9003, -9011 and -9016 share one message asking for a clearer
        // photo, so only errCode or errDes tells them apart.
        mErrMap.put(-5103, new ErrEntity(-5103, "OCR_RECOG_FAILED", "注意照片清晰度，请选择合适的照片重试"));
        mErrMap.put(-5106, new ErrEntity(-5106, "OCR_CORNER_INCOMPLETE", "身份证边框不完整"));
        mErrMap.put(-5107, new ErrEntity(-5107, "OCR_NOT_IDCARD", "输入图片不是身份证"));
        mErrMap.put(-5108, new ErrEntity(-5108, "OCR_IDCARD_ILLEGAL", "身份证信息不合规范"));
        mErrMap.put(-5109, new ErrEntity(-5109, "OCR_IMAGE_BLUR", "照片模糊"));
        mErrMap.put(-5201, new ErrEntity(-5201, "OCR_NOT_ENOUGH_TEXTLINES", "名片无足够文本"));
        mErrMap.put(-5202, new ErrEntity(-5202, "OCR_TEXTLINES_SKEWED", "名片文本行倾斜角度太大"));
        mErrMap.put(-5203, new ErrEntity(-5203, "OCR_TEXTLINES_FUZZY", "名片模糊"));
        mErrMap.put(-5204, new ErrEntity(-5204, "OCR_UNRECOG_NAME", "名片姓名识别失败"));
        mErrMap.put(-5205, new ErrEntity(-5205, "OCR_UNRECOG_TEL", "名片电话识别失败"));
        mErrMap.put(-5206, new ErrEntity(-5206, "OCR_NOT_A_NAMECARD", "图像为非名片图像"));
        mErrMap.put(-5207, new ErrEntity(-5207, "DETECT_AND_RECONG_FAILED", "检测或者识别失败"));
        mErrMap.put(-7001, new ErrEntity(-7001, "NOT_CARD", "未检测到身份证，请对准边框(请避免拍摄时倾角和旋转角过大、摄像头)"));
        mErrMap.put(-7002, new ErrEntity(-7002, "NOT_SECOND_IDCARD", "请使用第二代身份证件进行扫描"));
        mErrMap.put(-7003, new ErrEntity(-7003, "NOT_FRONT_IDCARD", "不是身份证正面照片(请使用带证件照的一面进行扫描)"));
        mErrMap.put(-7004, new ErrEntity(-7004, "NOT_BACK_IDCARD", "不是身份证反面照片(请使用身份证反面进行扫描)"));
        mErrMap.put(-7005, new ErrEntity(-7005, "IDCARD_FUZZY", "确保扫描证件图像清晰"));
        mErrMap.put(-7006, new ErrEntity(-7006, "IDCARD_LIGHT_NOT_BLANCE", "请避开灯光直射在证件表面"));
        mErrMap.put(-9002, new ErrEntity(-9002, "DLOCR_RECONG_FAILED", "注意照片清晰度，请选择合适的照片重试"));
        mErrMap.put(-9003, new ErrEntity(-9003, "GLOCR_RECONG_FAILED", "注意照片清晰度，请选择合适的照片重试"));
        mErrMap.put(-9005, new ErrEntity(-9005, "DLOCR_INVALID_IMAGE", "图片无效"));
        mErrMap.put(-9006, new ErrEntity(-9006, "DLOCR_PREPROCESS_ERROR", "预处理失败"));
        mErrMap.put(-9010, new ErrEntity(-9010, "CREDITCARD_OCR_PREPROCESS_ERROR", "银行卡OCR预处理错误"));
        mErrMap.put(-9011, new ErrEntity(-9011, "CREDITCARD_OCR_RECOG_FAILED", "注意照片清晰度，请选择合适的照片重试"));
        mErrMap.put(-9012, new ErrEntity(-9012, "CREDITCARD_OCR_IMAGE_BLUR", "银行卡图片模糊"));
        mErrMap.put(-9013, new ErrEntity(-9013, "ERROR_NOT_A_CREDITCARD", "不是银行卡"));
        mErrMap.put(-9014, new ErrEntity(-9014, "ERROR_CREDITCARD_ILLEGAL", "卡号为空或不符合规范"));
        mErrMap.put(-9016, new ErrEntity(-9016, "JAPOCR_RECONG_FAILED", "注意照片清晰度，请选择合适的照片重试"));
        mErrMap.put(-9020, new ErrEntity(-9020, "PASSPORTOCR_RECONG_FAILED", "注意照片清晰度，请选择合适的护照照片重试"));
        mErrMap.put(-9501, new ErrEntity(-9501, "BIZLICENSE_OCR_PREPROCESS_FAILED", "营业执照OCR预处理失败"));
        mErrMap.put(-9502, new ErrEntity(-9502, "BIZLICENSE_OCR_RECOG_FAILED", "注意照片清晰度，请选择合适的营业执照照片重试"));
        mErrMap.put(-9801, new ErrEntity(-9801, "WORD_DETECT_PREPROCESS_ERROR", "图片预处理失败"));
        mErrMap.put(-9802, new ErrEntity(-9802, "WORD_DETECT_RECOG_FAILED", "识别失败"));
    }


}
