/*
 * Maps UserInfoDaoEntity objects to the two-column USER_INFO_DAO_ENTITY table through greenDAO's
 * AbstractDao. The table has an id key and a single TEXT userInfo column. bindValues writes id and
 * userInfo to parameters 1 and 2, the readEntity methods read them from cursor columns offset+0
 * and offset+1, and an insert copies the new row id back into the entity.
 */
package com.teltedor.gkscan.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.teltedor.gkscan.helper.daoHelper.entity.UserInfoDaoEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO_DAO_ENTITY".
*/
public class UserInfoDaoEntityDao extends AbstractDao<UserInfoDaoEntity, Long> {

    public static final String TABLENAME = "USER_INFO_DAO_ENTITY";

    /**
     * Properties of entity UserInfoDaoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and ordinal 1 must match bind indexes 1 and 2 and cursor offsets +0 and +1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserInfo = new Property(1, String.class, "userInfo", false, "USER_INFO");
    }


    public UserInfoDaoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDaoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, "_id INTEGER PRIMARY KEY" is SQLite's plain rowid alias, so the
        // id of a deleted highest row may be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_DAO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_INFO\" TEXT);"); // 1: userInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_DAO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoDaoEntity entity) {
        // Clearing the bindings makes a null id or null userInfo bind as NULL instead of the
        // previous entity's value. A null id lets SQLite choose the row id on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userInfo = entity.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(2, userInfo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoDaoEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userInfo = entity.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(2, userInfo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfoDaoEntity readEntity(Cursor cursor, int offset) {
        // With offset 0, id is read from column 0 and userInfo from column 1. A NULL column gives
        // a null field.
        UserInfoDaoEntity entity = new UserInfoDaoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // userInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfoDaoEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserInfoDaoEntity entity, long rowId) {
        // Writes the row id from the insert back into the entity so later updates can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserInfoDaoEntity entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserInfoDaoEntity entity) {
        // Requires a non-null entity, because it calls getId directly.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
