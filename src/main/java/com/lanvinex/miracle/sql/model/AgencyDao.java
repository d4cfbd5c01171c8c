/*
 * Maps Agency objects to and from an eight-column SQLite table through greenDAO. Properties fixes
 * each column's position, which serves as its cursor offset and, plus one, as its statement bind
 * index. bindValues, readEntity, readKey and the key methods are the hooks the AbstractDao base
 * calls on insert, update and load. On top of them, upsert checks for an existing row by id and
 * then inserts or updates, and upsertAll applies it to a list. listByCityid returns the
 * non-deleted agencies of one city in weight order, converted to the app's other Agency model.
 */
package com.lanvinex.miracle.sql.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "category_deu_agency_mobile_2014_6_4".
*/
public class AgencyDao extends AbstractDao<Agency, Long> {

    /**
     * The same name also appears literally in createTable and dropTable, so a rename must touch
     * all three strings.
     */
    public static final String TABLENAME = "category_deu_agency_mobile_2014_6_4";

    /**
     * Properties of entity Agency.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal that readEntity uses as cursor offset and
         * that bindValues uses, plus one, as bind index. The true flag marks id as the primary
         * key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property cityid = new Property(2, Integer.class, "cityid", false, "cityid");
        public final static Property firstchar = new Property(3, String.class, "firstchar", false, "firstchar");
        public final static Property weight = new Property(4, Integer.class, "weight", false, "weight");
        public final static Property isdeleted = new Property(5, Integer.class, "isdeleted", false, "isdeleted");
        public final static Property soncityid = new Property(6, Integer.class, "soncityid", false, "soncityid");
        public final static Property updatetime = new Property(7, Long.class, "updatetime", false, "updatetime");
    };


    public AgencyDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Form used by DaoSession, which ties the DAO to that session's cloned config and identity
     * scope.
     */
    public AgencyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of making execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'category_deu_agency_mobile_2014_6_4' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'name' TEXT," + // 1: name
                "'cityid' INTEGER," + // 2: cityid
                "'firstchar' TEXT," + // 3: firstchar
                "'weight' INTEGER," + // 4: weight
                "'isdeleted' INTEGER," + // 5: isdeleted
                "'soncityid' INTEGER," + // 6: soncityid
                "'updatetime' INTEGER);"); // 7: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'category_deu_agency_mobile_2014_6_4'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Agency entity) {
        // Each field is bound only when non-null. Clearing first makes every skipped slot NULL
        // rather than leaving the previous entity's value in a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer cityid = entity.getCityid();
        if (cityid != null) {
            stmt.bindLong(3, cityid);
        }
 
        String firstchar = entity.getFirstchar();
        if (firstchar != null) {
            stmt.bindString(4, firstchar);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(5, weight);
        }
 
        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(6, isdeleted);
        }
 
        Integer soncityid = entity.getSoncityid();
        if (soncityid != null) {
            stmt.bindLong(7, soncityid);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(8, updatetime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key sits at offset
        // plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Agency readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getInt or getLong would turn NULL into
        // 0; this way a NULL column stays a null field.
        Agency entity = new Agency( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cityid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstchar
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // weight
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // isdeleted
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // soncityid
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // updatetime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Agency entity, int offset) {
        // Same mapping as the constructor form, but it fills an existing object, which lets the
        // base class refresh an instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCityid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFirstchar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWeight(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsdeleted(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSoncityid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUpdatetime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Agency entity, long rowId) {
        // Writes the SQLite row id into the entity after insert. For an INTEGER PRIMARY KEY
        // column, that row id is the id column itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Agency entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    

    /**
     * Decides between insert and update by querying for a row with the entity's id.
     * insertWithoutSettingPk stores the id bound from the entity when it is non-null, and it
     * neither writes a row id back nor caches the object.
     */
    public  void upsert(Agency area) {

        List<Agency> myAgency = this.queryBuilder().where(Properties.id.eq(area.getId())).list();
        if (myAgency.isEmpty()) {
            // insert
            this.insertWithoutSettingPk(area);
        } else {
            // update
            Logger.debug("before", area.getName() + "-" + area.getUpdatetime());
            this.update(area);
        }
        // This second query only feeds the debug log with the stored updatetime, or the word null
        // when no row matches; it changes no data.
        List<Agency> myAgency2 = this.queryBuilder().where(Properties.id.eq(area.getId())).list();
        if (myAgency2 != null && myAgency2.size() > 0)
            Logger.debug("after", this.queryBuilder().where(Properties.id.eq(area.getId())).list().get(0).getUpdatetime() + "");
        else
            Logger.debug("after", "null");
    }

    /**
     * A null list is a no-op. Otherwise each entity goes through upsert in list order, so a later
     * duplicate id overwrites an earlier one.
     */
    public  void upsertAll(List<Agency> areaList) {

        if (null == areaList) {
            return;
        }

        for (Agency area : areaList) {
            upsert(area);
        }
    }

    public List<com.lanvinex.miracle.model.db.Agency> listByCityid(int cityid){
        List<com.lanvinex.miracle.model.db.Agency> agencyList=new ArrayList<com.lanvinex.miracle.model.db.Agency>();
        List<Agency> myList=new ArrayList<Agency>();
        // Keeps rows of the given city whose isdeleted is exactly 0, sorted by weight ascending.
        // Rows with a NULL isdeleted do not match eq(0) in SQL.
        myList=this.queryBuilder().where(Properties.cityid.eq(cityid)).where(Properties.isdeleted.eq(0)).orderAsc(Properties.weight).list();
        if (myList.size()>0){
            for(Agency agency:myList){
                com.lanvinex.miracle.model.db.Agency resAgency=new com.lanvinex.miracle.model.db.Agency();
                resAgency.setCityid(agency.getCityid());
                resAgency.setName(agency.getName());
                // The Long id becomes the int temp id through its decimal text. For example, id 42
                // gives "42" and then 42.
                resAgency.setTempId(Integer.valueOf(agency.getId()+""));
                resAgency.setFirstchar(agency.getFirstchar());
                // Entries whose id converts to 0 are left out of the result.
                if (resAgency.getTempId()!=0)
                    agencyList.add(resAgency);
            }
        }
        // Returns an empty list, not null, when no row matches.
        return agencyList;
    }


}
