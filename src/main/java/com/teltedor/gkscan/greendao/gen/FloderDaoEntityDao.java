/*
 * Maps FloderDaoEntity folder records to the FLODER_DAO_ENTITY SQLite table for greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the bind positions in
 * both bindValues overloads and the cursor offsets in readEntity all follow one order, id first
 * and imgProjList last, so a column that is added or moved must change in every one of them
 * together. Each id list passes through its own LongConverter in both directions. SQLite assigns
 * the id on insert, and updateKeyAfterInsert copies it back into the entity.
 */
package com.teltedor.gkscan.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.teltedor.gkscan.helper.daoHelper.LongConverter;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FLODER_DAO_ENTITY".
*/
public class FloderDaoEntityDao extends AbstractDao<FloderDaoEntity, Long> {

    public static final String TABLENAME = "FLODER_DAO_ENTITY";

    /**
     * Properties of entity FloderDaoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key; it maps to _id, which createTable declares
         * INTEGER PRIMARY KEY AUTOINCREMENT.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentFloderId = new Property(1, Long.class, "parentFloderId", false, "PARENTFLODER_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        /**
         * isLock is held in the column named DATE_LOCK as an integer, 1 for true and 0 for false;
         * see bindValues and readEntity.
         */
        public final static Property IsLock = new Property(3, Boolean.class, "isLock", false, "DATE_LOCK");
        public final static Property CreateDate = new Property(4, Long.class, "createDate", false, "DATE_CREATE");
        public final static Property UpdateDate = new Property(5, Long.class, "updateDate", false, "DATE_UPDATE");
        /**
         * childFloderList and imgProjList are whole id lists held in single TEXT columns,
         * CHILD_FLODERS and CHILD_IMAGES_PROS, through the converters below.
         */
        public final static Property ChildFloderList = new Property(6, String.class, "childFloderList", false, "CHILD_FLODERS");
        public final static Property ImgProjList = new Property(7, String.class, "imgProjList", false, "CHILD_IMAGES_PROS");
    }

    /**
     * Both converters write strings, so both list columns must stay TEXT.
     */
    private final LongConverter childFloderListConverter = new LongConverter();
    private final LongConverter imgProjListConverter = new LongConverter();

    public FloderDaoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public FloderDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FLODER_DAO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PARENTFLODER_ID\" INTEGER," + // 1: parentFloderId
                "\"TITLE\" TEXT," + // 2: title
                "\"DATE_LOCK\" INTEGER," + // 3: isLock
                "\"DATE_CREATE\" INTEGER," + // 4: createDate
                "\"DATE_UPDATE\" INTEGER," + // 5: updateDate
                "\"CHILD_FLODERS\" TEXT," + // 6: childFloderList
                "\"CHILD_IMAGES_PROS\" TEXT);"); // 7: imgProjList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLODER_DAO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FloderDaoEntity entity) {
        // Bindings left from the previous entity are cleared first, because a null field below is
        // skipped rather than bound and must reach the table as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the insert leaves _id NULL and SQLite picks the next
        // AUTOINCREMENT value, which updateKeyAfterInsert then stores in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long parentFloderId = entity.getParentFloderId();
        if (parentFloderId != null) {
            stmt.bindLong(2, parentFloderId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Boolean isLock = entity.getIsLock();
        // Example: isLock true binds 1, false binds 0, and null leaves DATE_LOCK NULL.
        if (isLock != null) {
            stmt.bindLong(4, isLock ? 1L: 0L);
        }
 
        Long createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(5, createDate);
        }
 
        Long updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(6, updateDate);
        }
 
        List<Long> childFloderList = entity.getChildFloderList();
        // An empty list is not null, so it is still converted and bound; only a null list leaves
        // the column NULL, and that reads back as a null list.
        if (childFloderList != null) {
            stmt.bindString(7, childFloderListConverter.convertToDatabaseValue(childFloderList));
        }
 
        List<Long> imgProjList = entity.getImgProjList();
        if (imgProjList != null) {
            stmt.bindString(8, imgProjListConverter.convertToDatabaseValue(imgProjList));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FloderDaoEntity entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; a change to
        // one must be made in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long parentFloderId = entity.getParentFloderId();
        if (parentFloderId != null) {
            stmt.bindLong(2, parentFloderId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Boolean isLock = entity.getIsLock();
        if (isLock != null) {
            stmt.bindLong(4, isLock ? 1L: 0L);
        }
 
        Long createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(5, createDate);
        }
 
        Long updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(6, updateDate);
        }
 
        List<Long> childFloderList = entity.getChildFloderList();
        if (childFloderList != null) {
            stmt.bindString(7, childFloderListConverter.convertToDatabaseValue(childFloderList));
        }
 
        List<Long> imgProjList = entity.getImgProjList();
        if (imgProjList != null) {
            stmt.bindString(8, imgProjListConverter.convertToDatabaseValue(imgProjList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, found at offset, the index where this
        // entity's columns start in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FloderDaoEntity readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 7 in Properties order, and each NULL column gives a
        // null field. DATE_LOCK is read with getShort, so a stored 1 becomes true and 0 becomes
        // false.
        FloderDaoEntity entity = new FloderDaoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // parentFloderId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isLock
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createDate
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updateDate
            cursor.isNull(offset + 6) ? null : childFloderListConverter.convertToEntityProperty(cursor.getString(offset + 6)), // childFloderList
            cursor.isNull(offset + 7) ? null : imgProjListConverter.convertToEntityProperty(cursor.getString(offset + 7)) // imgProjList
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FloderDaoEntity entity, int offset) {
        // Fills an existing entity with the same column reads as the constructor path above, so
        // both readEntity methods must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentFloderId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsLock(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCreateDate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdateDate(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setChildFloderList(cursor.isNull(offset + 6) ? null : childFloderListConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setImgProjList(cursor.isNull(offset + 7) ? null : imgProjListConverter.convertToEntityProperty(cursor.getString(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FloderDaoEntity entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; it is written into the entity so that
        // later updates and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FloderDaoEntity entity) {
        // getKey returns null for a null entity, while hasKey below calls getId directly and so
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FloderDaoEntity entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
