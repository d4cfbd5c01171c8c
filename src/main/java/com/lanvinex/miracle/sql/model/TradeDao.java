/*
 * Maps Trade entities to the 54qj_category_trade table through greenDAO's AbstractDao, keyed by a
 * Long id. The Properties table fixes each column's cursor index, and bindValues and both
 * readEntity methods use that same order, so all three must change together with createTable. On
 * top of the generated mapping, upsert picks insert or update by first querying the id, and
 * upsertAll applies it to a list. loadActiveParameters turns rows not marked deleted into
 * FourParameter objects sorted by the sort column.
 */
package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.model.db.FourParameter;
import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

public class TradeDao extends AbstractDao<Trade, Long> {

    /**
     * A table name that begins with a digit is not a valid bare SQL identifier, so it has to be
     * quoted wherever it is used; greenDAO quotes TABLENAME itself.
     */
    public static final String TABLENAME = "54qj_category_trade";

    /**
     * Properties of entity Trade.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the cursor row; bind positions in
         * bindValues are this ordinal plus one, because SQLite binding is 1-based.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property ParentId = new Property(2, Integer.class, "parentid", false, "parentid");
        public final static Property Sort = new Property(3, Integer.class, "sort", false, "sort");
        public final static Property IsDeleted = new Property(4, Integer.class, "isdeleted", false, "isdeleted");
        public final static Property CreateTime = new Property(5, Long.class, "createtime", false, "createtime");
        public final static Property UpdateTime = new Property(6, Long.class, "updatetime", false, "updatetime");
        public final static Property Hot = new Property(7, Integer.class, "hot", false, "hot");
    }

    /**
     * Standard Basic Constructor
     *
     * @param config
     */
    public TradeDao(DaoConfig config) {
        super(config);
    }

    /**
     * Advanced Constructor
     *
     * @param config
     * @param daoSession
     */
    public TradeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Column order here has to match the Properties ordinals, since readEntity reads by index
        // rather than by name.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'54qj_category_trade' (" +
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'name' TEXT," + // 1: name
                "'parentid' INTEGER," + // 2: parentid
                "'sort' INTEGER," + // 3: sort
                "'isdeleted' INTEGER," + // 4: isdeleted
                "'createtime' INTEGER," + // 5: createtime
                "'updatetime' INTEGER," + // 6: updatetime
                "'hot' INTEGER);"); // 7: hot
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'54qj_category_trade'");
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Trade entity) {
        // The statement is reused across rows, so clearing first makes every null field below bind
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer parentid = entity.getParentid();
        if (parentid != null) {
            stmt.bindLong(3, parentid);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(4, sort);
        }

        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(5, isdeleted);
        }

        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(6, createtime);
        }

        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(7, updatetime);
        }

        Integer hot = entity.getHot();
        if (hot != null) {
            stmt.bindLong(8, hot);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column, so it sits at the offset the caller gives for where this
        // entity's columns start in the row.
        int index = offset + 0;
        if (cursor.isNull(index)) return null;
        return cursor.getLong(index);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Trade readEntity(Cursor cursor, int offset) {
        // Each null column becomes a null field rather than 0, which is why every getter is
        // guarded by isNull.
        Trade entity = new Trade(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7)
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Trade entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSort(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsdeleted(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUpdatetime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setHot(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Trade entity, long rowId) {
        // Copies the SQLite row id into the entity, so an entity inserted without an id holds the
        // generated key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Trade entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    // KEEP METHODS - put your custom methods here
    public void upsert(Trade entity){
        // Looks the row up by id first: no match inserts the entity with its own id kept as given,
        // and a match updates the existing row from every field of the entity.
        List<Trade> entityList = queryBuilder().where(Properties.Id.eq(entity.getId())).list();
        if (entityList.isEmpty())
            insertWithoutSettingPk(entity);
        else {
            Logger.debug("before",entity.getName()+"-"+entity.getUpdatetime());
            update(entity);
        }
        // Reads the row back after the write only to log its stored update time.
        List<Trade> trades=queryBuilder().where(Properties.Id.eq(entity.getId())).list();
        Logger.debug("after",""+trades.get(0).getUpdatetime());
    }

    public void upsertAll(List<Trade> entityList){
        // A null list is ignored; otherwise each entity is upserted one at a time in list order,
        // each with its own lookup.
        if (null==entityList) return;
        for (Trade agency:entityList){
            upsert(agency);
        }
    }

    public List<FourParameter> loadActiveParameters(){
        List<FourParameter> fourParameterList = new ArrayList<>();
        List<Trade> tradeList = new ArrayList<>();
        // Only rows whose isdeleted equals 0 are kept, so a NULL isdeleted is excluded too;
        // results come back in ascending sort order.
        tradeList = queryBuilder().where(Properties.IsDeleted.eq(0)).orderAsc(Properties.Sort).list();
        if (tradeList.size()>0){
            for (Trade trade:tradeList){
                FourParameter fourParameter=new FourParameter();
                // The Long id goes through its decimal string into an Integer, so it must be
                // non-null and fit in an int; for example, id 42 becomes 42.
                fourParameter.setId(Integer.valueOf(trade.getId()+""));
                fourParameter.setIsdeleted(trade.getIsdeleted());
                fourParameter.setName(trade.getName());
                fourParameter.setOrder(trade.getSort());
                fourParameterList.add(fourParameter);
            }
        }
        // An empty table or no active rows yields an empty list, never null.
        return fourParameterList;
    }
}
