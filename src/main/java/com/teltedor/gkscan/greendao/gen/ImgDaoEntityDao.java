/*
 * Maps ImgDaoEntity objects to rows of one SQLite table through greenDAO's AbstractDao, which
 * calls the methods here. Writes go through bindValues, which copies each non-null getter value
 * into the statement parameter at that column's position, turning the card item list into text and
 * booleans into 0 or 1. Reads go the other way: readEntity builds or refills an entity from a
 * cursor row, starting at a given column offset, and readKey pulls out only the id. Four things
 * must stay in step: the column order in createTable, the Property ordinals, the bind indexes and
 * the cursor offsets. Adding or moving a column means changing all of them together, and after an
 * insert the SQLite row id becomes the entity's id.
 */
package com.teltedor.gkscan.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IMG_DAO_ENTITY".
*/
public class ImgDaoEntityDao extends AbstractDao<ImgDaoEntity, Long> {

    /**
     * createTable and dropTable write this same name out literally, so renaming the table means
     * changing those strings as well.
     */
    public static final String TABLENAME = "IMG_DAO_ENTITY";

    /**
     * Column properties of ImgDaoEntity, usable in queries.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal equals the column's position in createTable, so the bind index is
         * ordinal + 1 and the cursor position is offset + ordinal. For example, Scale has ordinal
         * 2, binds at parameter 3 and is read at offset + 2.
         */
        public static final Property Rotation = new Property(0, Integer.class, "rotation", false, "ROTATION");
        public static final Property Fliter = new Property(1, Integer.class, "fliter", false, "FLITER");
        public static final Property Scale = new Property(2, Float.class, "scale", false, "SCALE");
        /**
         * Id is the only property flagged as primary key, and it sits at ordinal 3 rather than 0,
         * which is why readKey reads offset + 3.
         */
        public static final Property Id = new Property(3, Long.class, "id", true, "_id");
        /**
         * Column names here differ from the property names, for example ISFINISH for isFinished.
         * Query conditions built from these Property objects use the column name, so it must match
         * createTable exactly.
         */
        public static final Property IsFinished = new Property(4, Boolean.class, "isFinished", false, "ISFINISH");
        public static final Property ParentProjId = new Property(5, Long.class, "parentProjId", false, "PARENTPROJ_ID");
        public static final Property CreateDate = new Property(6, Long.class, "createDate", false, "DATE_CREATE");
        public static final Property UpdateDate = new Property(7, Long.class, "updateDate", false, "DATE_UPDATE");
        public static final Property Name = new Property(8, String.class, "name", false, "DATE_NAME");
        public static final Property Remake = new Property(9, String.class, "remake", false, "DATE_REMAKE");
        public static final Property OcrStates = new Property(10, Integer.class, "ocrStates", false, "DATE_OCR_STATES");
        public static final Property OcrStr = new Property(11, String.class, "ocrStr", false, "DATE_OCR");
        public static final Property ResultPath = new Property(12, String.class, "resultPath", false, "DATE_RESULT");
        public static final Property SrcPath = new Property(13, String.class, "srcPath", false, "DATE_SRC");
        public static final Property ThumbSrcPath = new Property(14, String.class, "thumbSrcPath", false, "DATE_THUMB_SRC");
        public static final Property ThumbCropPath = new Property(15, String.class, "thumbCropPath", false, "DATE_THUMB_CROP");
        public static final Property SignImgPath = new Property(16, String.class, "signImgPath", false, "DATE_SIGN_IMG");
        public static final Property SignMaskImgPath = new Property(17, String.class, "signMaskImgPath", false, "DATE_SIGN_MASK");
        public static final Property Point = new Property(18, String.class, "point", false, "DATE_POINT");
        public static final Property WaterStr = new Property(19, String.class, "waterStr", false, "WATER_TYPE");
        public static final Property CardType = new Property(20, Integer.class, "cardType", false, "CARD_TYPE");
        /**
         * Declared with String.class because the column holds the converter's text, not the list
         * itself.
         */
        public static final Property CardItemList = new Property(21, String.class, "cardItemList", false, "CARD_List");
        public static final Property IdcardFrontPath = new Property(22, String.class, "idcardFrontPath", false, "DATE_IDCARD_FRONT");
        public static final Property IdcardBackPath = new Property(23, String.class, "idcardBackPath", false, "DATE_IDCARD_BACK");
        public static final Property DelDate = new Property(24, Long.class, "delDate", false, "DATE_DEL");
    }

    /**
     * One converter instance serves both directions: bindValues turns the list into a string, and
     * both readEntity methods turn that string back, so the two conversions must round-trip.
     */
    private final ImgDaoEntity.CardConverter cardItemListConverter = new ImgDaoEntity.CardConverter();
    /**
     * The DaoConfig handed to AbstractDao supplies the table metadata and the statements whose
     * parameters bindValues fills.
     */
    public ImgDaoEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as above, but also passes the owning DaoSession to AbstractDao.
     */
    public ImgDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts "CREATE TABLE IF NOT EXISTS \"IMG_DAO_ENTITY\" (",
        // so running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here is the contract for the rest of the class: _id is declared fourth,
        // so it is bind parameter 4 and cursor position offset + 3. Declaring _id as INTEGER
        // PRIMARY KEY makes it SQLite's row id alias, so an insert with a null id gets a generated
        // value.
        db.execSQL("CREATE TABLE " + constraint + "\"IMG_DAO_ENTITY\" (" + //
                "\"ROTATION\" INTEGER," + // 0: rotation
                "\"FLITER\" INTEGER," + // 1: fliter
                "\"SCALE\" REAL," + // 2: scale
                "\"_id\" INTEGER PRIMARY KEY ," + // 3: id
                "\"ISFINISH\" INTEGER," + // 4: isFinished
                "\"PARENTPROJ_ID\" INTEGER," + // 5: parentProjId
                "\"DATE_CREATE\" INTEGER," + // 6: createDate
                "\"DATE_UPDATE\" INTEGER," + // 7: updateDate
                "\"DATE_NAME\" TEXT," + // 8: name
                "\"DATE_REMAKE\" TEXT," + // 9: remake
                "\"DATE_OCR_STATES\" INTEGER," + // 10: ocrStates
                "\"DATE_OCR\" TEXT," + // 11: ocrStr
                "\"DATE_RESULT\" TEXT," + // 12: resultPath
                "\"DATE_SRC\" TEXT," + // 13: srcPath
                "\"DATE_THUMB_SRC\" TEXT," + // 14: thumbSrcPath
                "\"DATE_THUMB_CROP\" TEXT," + // 15: thumbCropPath
                "\"DATE_SIGN_IMG\" TEXT," + // 16: signImgPath
                "\"DATE_SIGN_MASK\" TEXT," + // 17: signMaskImgPath
                "\"DATE_POINT\" TEXT," + // 18: point
                "\"WATER_TYPE\" TEXT," + // 19: waterStr
                "\"CARD_TYPE\" INTEGER," + // 20: cardType
                "\"CARD_List\" TEXT," + // 21: cardItemList
                "\"DATE_IDCARD_FRONT\" TEXT," + // 22: idcardFrontPath
                "\"DATE_IDCARD_BACK\" TEXT," + // 23: idcardBackPath
                "\"DATE_DEL\" INTEGER);"); // 24: delDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; with true
        // the call is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMG_DAO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImgDaoEntity entity) {
        // AbstractDao reuses statements across entities. Clearing first resets every parameter to
        // NULL, so a null field below is stored as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // Each block skips the bind when the getter returns null, leaving that parameter NULL
        // after clearBindings.
        Integer rotation = entity.getRotation();
        if (rotation != null) {
            stmt.bindLong(1, rotation);
        }
 
        Integer fliter = entity.getFliter();
        if (fliter != null) {
            stmt.bindLong(2, fliter);
        }
 
        // The Float is widened to double for binding, and readEntity narrows it back with
        // getFloat.
        Float scale = entity.getScale();
        if (scale != null) {
            stmt.bindDouble(3, scale);
        }
 
        // A null id leaves parameter 4 NULL, so SQLite picks the row id, which
        // updateKeyAfterInsert then copies back onto the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }
 
        Boolean isFinished = entity.getIsFinished();
        if (isFinished != null) {
            // Booleans are stored as integers, true as 1 and false as 0, and are read back by
            // comparing with 0.
            stmt.bindLong(5, isFinished ? 1L: 0L);
        }
 
        Long parentProjId = entity.getParentProjId();
        if (parentProjId != null) {
            stmt.bindLong(6, parentProjId);
        }
 
        Long createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(7, createDate);
        }
 
        Long updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(8, updateDate);
        }
 
        // Strings are bound as they are, so an empty name is stored as an empty string, not as
        // NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String remake = entity.getRemake();
        if (remake != null) {
            stmt.bindString(10, remake);
        }
 
        Integer ocrStates = entity.getOcrStates();
        if (ocrStates != null) {
            stmt.bindLong(11, ocrStates);
        }
 
        String ocrStr = entity.getOcrStr();
        if (ocrStr != null) {
            stmt.bindString(12, ocrStr);
        }
 
        String resultPath = entity.getResultPath();
        if (resultPath != null) {
            stmt.bindString(13, resultPath);
        }
 
        String srcPath = entity.getSrcPath();
        if (srcPath != null) {
            stmt.bindString(14, srcPath);
        }
 
        String thumbSrcPath = entity.getThumbSrcPath();
        if (thumbSrcPath != null) {
            stmt.bindString(15, thumbSrcPath);
        }
 
        String thumbCropPath = entity.getThumbCropPath();
        if (thumbCropPath != null) {
            stmt.bindString(16, thumbCropPath);
        }
 
        String signImgPath = entity.getSignImgPath();
        if (signImgPath != null) {
            stmt.bindString(17, signImgPath);
        }
 
        String signMaskImgPath = entity.getSignMaskImgPath();
        if (signMaskImgPath != null) {
            stmt.bindString(18, signMaskImgPath);
        }
 
        String point = entity.getPoint();
        if (point != null) {
            stmt.bindString(19, point);
        }
 
        String waterStr = entity.getWaterStr();
        if (waterStr != null) {
            stmt.bindString(20, waterStr);
        }
 
        Integer cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindLong(21, cardType);
        }
 
        // The list goes through the converter only when it is non-null, so a null list stays NULL
        // in CARD_List and is never passed to the converter.
        ArrayList<NormalCardItemEntity> cardItemList = entity.getCardItemList();
        if (cardItemList != null) {
            stmt.bindString(22, cardItemListConverter.convertToDatabaseValue(cardItemList));
        }
 
        String idcardFrontPath = entity.getIdcardFrontPath();
        if (idcardFrontPath != null) {
            stmt.bindString(23, idcardFrontPath);
        }
 
        String idcardBackPath = entity.getIdcardBackPath();
        if (idcardBackPath != null) {
            stmt.bindString(24, idcardBackPath);
        }
 
        Long delDate = entity.getDelDate();
        if (delDate != null) {
            // Parameter 25 is the last of the 25 columns; the indexes run from 1 to 25 with no
            // gaps.
            stmt.bindLong(25, delDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ImgDaoEntity entity) {
        // Mirrors the DatabaseStatement overload for raw Android statements. Every index and
        // conversion here must stay identical to the other overload, or rows written through the
        // two paths will differ.
        stmt.clearBindings();
 
        Integer rotation = entity.getRotation();
        if (rotation != null) {
            stmt.bindLong(1, rotation);
        }
 
        Integer fliter = entity.getFliter();
        if (fliter != null) {
            stmt.bindLong(2, fliter);
        }
 
        Float scale = entity.getScale();
        if (scale != null) {
            stmt.bindDouble(3, scale);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }
 
        Boolean isFinished = entity.getIsFinished();
        if (isFinished != null) {
            stmt.bindLong(5, isFinished ? 1L: 0L);
        }
 
        Long parentProjId = entity.getParentProjId();
        if (parentProjId != null) {
            stmt.bindLong(6, parentProjId);
        }
 
        Long createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(7, createDate);
        }
 
        Long updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(8, updateDate);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String remake = entity.getRemake();
        if (remake != null) {
            stmt.bindString(10, remake);
        }
 
        Integer ocrStates = entity.getOcrStates();
        if (ocrStates != null) {
            stmt.bindLong(11, ocrStates);
        }
 
        String ocrStr = entity.getOcrStr();
        if (ocrStr != null) {
            stmt.bindString(12, ocrStr);
        }
 
        String resultPath = entity.getResultPath();
        if (resultPath != null) {
            stmt.bindString(13, resultPath);
        }
 
        String srcPath = entity.getSrcPath();
        if (srcPath != null) {
            stmt.bindString(14, srcPath);
        }
 
        String thumbSrcPath = entity.getThumbSrcPath();
        if (thumbSrcPath != null) {
            stmt.bindString(15, thumbSrcPath);
        }
 
        String thumbCropPath = entity.getThumbCropPath();
        if (thumbCropPath != null) {
            stmt.bindString(16, thumbCropPath);
        }
 
        String signImgPath = entity.getSignImgPath();
        if (signImgPath != null) {
            stmt.bindString(17, signImgPath);
        }
 
        String signMaskImgPath = entity.getSignMaskImgPath();
        if (signMaskImgPath != null) {
            stmt.bindString(18, signMaskImgPath);
        }
 
        String point = entity.getPoint();
        if (point != null) {
            stmt.bindString(19, point);
        }
 
        String waterStr = entity.getWaterStr();
        if (waterStr != null) {
            stmt.bindString(20, waterStr);
        }
 
        Integer cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindLong(21, cardType);
        }
 
        ArrayList<NormalCardItemEntity> cardItemList = entity.getCardItemList();
        if (cardItemList != null) {
            stmt.bindString(22, cardItemListConverter.convertToDatabaseValue(cardItemList));
        }
 
        String idcardFrontPath = entity.getIdcardFrontPath();
        if (idcardFrontPath != null) {
            stmt.bindString(23, idcardFrontPath);
        }
 
        String idcardBackPath = entity.getIdcardBackPath();
        if (idcardBackPath != null) {
            stmt.bindString(24, idcardBackPath);
        }
 
        Long delDate = entity.getDelDate();
        if (delDate != null) {
            stmt.bindLong(25, delDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key, without building an entity. The offset is where this table's
        // columns begin in the cursor row, and the id is the fourth of them; a NULL there gives
        // null rather than a number.
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }    

    @Override
    public ImgDaoEntity readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a null wrapper rather than
        // a primitive value. The argument order must match the ImgDaoEntity constructor's
        // parameter order exactly, since arguments of the same type would be silently swapped.
        ImgDaoEntity entity = new ImgDaoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // rotation
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // fliter
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // scale
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // id
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isFinished
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // parentProjId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // createDate
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // updateDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // remake
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // ocrStates
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ocrStr
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // resultPath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // srcPath
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // thumbSrcPath
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbCropPath
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // signImgPath
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // signMaskImgPath
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // point
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // waterStr
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // cardType
            cursor.isNull(offset + 21) ? null : cardItemListConverter.convertToEntityProperty(cursor.getString(offset + 21)), // cardItemList
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // idcardFrontPath
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // idcardBackPath
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24) // delDate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ImgDaoEntity entity, int offset) {
        // Refills an existing instance in the same column order instead of allocating a new one,
        // as AbstractDao does when refreshing an entity it already holds. Every field is
        // overwritten, including with null.
        entity.setRotation(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setFliter(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setScale(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // getShort(...) != 0 maps a stored 0 to false and any other number, such as 1, to true.
        entity.setIsFinished(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setParentProjId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCreateDate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdateDate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemake(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOcrStates(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setOcrStr(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setResultPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSrcPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setThumbSrcPath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setThumbCropPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSignImgPath(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSignMaskImgPath(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPoint(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWaterStr(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCardType(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        // A NULL CARD_List gives a null list; otherwise the stored string is passed through the
        // shared converter.
        entity.setCardItemList(cursor.isNull(offset + 21) ? null : cardItemListConverter.convertToEntityProperty(cursor.getString(offset + 21)));
        entity.setIdcardFrontPath(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setIdcardBackPath(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDelDate(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ImgDaoEntity entity, long rowId) {
        // rowId is the value SQLite returned for the insert. Because _id aliases the row id, that
        // value is the entity's key; for example, inserting with a null id into a table whose
        // largest id is 7 normally yields 8, which is then set on the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ImgDaoEntity entity) {
        // A null entity has no key, so the method returns null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ImgDaoEntity entity) {
        // Unlike getKey, this calls getId on the entity directly, so the caller must pass a
        // non-null entity. An entity whose id is still null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true because ImgDaoEntity has setters, and both updateKeyAfterInsert and the
        // refilling readEntity change an existing instance through them.
        return true;
    }
    
}
