/*
 * Holds one instance of each of fourteen generated DAOs over a single SQLiteDatabase and hands
 * them out through getters. The constructor takes a per-DAO config map and clones each entry. Each
 * clone gets an identity scope of the requested type, and the DAO is then built on that clone with
 * this session as its owner. Each DAO is registered under an entity class so the base session's
 * entity-typed methods can find it. The cloned configs stay as fields because clearIdentityScopes
 * reaches the entity caches through them. Sessions built from the same map therefore share table
 * metadata but not cached entities.
 */
package com.lanvinex.miracle.sql;

import android.database.sqlite.SQLiteDatabase;

import com.lanvinex.miracle.sql.model.Agency;
import com.lanvinex.miracle.sql.model.AgencyDao;
import com.lanvinex.miracle.sql.model.Area;
import com.lanvinex.miracle.sql.model.AreaDao;
import com.lanvinex.miracle.sql.model.CategoryRecord;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.sql.model.Contact;
import com.lanvinex.miracle.sql.model.ContactDao;
import com.lanvinex.miracle.sql.model.EduMajor;
import com.lanvinex.miracle.sql.model.EduMajorDao;
import com.lanvinex.miracle.sql.model.FileDown;
import com.lanvinex.miracle.sql.model.FileDownDao;
import com.lanvinex.miracle.sql.model.FleaCategory;
import com.lanvinex.miracle.sql.model.FleaCategoryDao;
import com.lanvinex.miracle.sql.model.JobType;
import com.lanvinex.miracle.sql.model.JobTypeDao;
import com.lanvinex.miracle.sql.model.LanguageRecord;
import com.lanvinex.miracle.sql.model.LanguageRecordDao;
import com.lanvinex.miracle.sql.model.Mobilesn;
import com.lanvinex.miracle.sql.model.MobilesnDao;
import com.lanvinex.miracle.sql.model.MultiLanguage;
import com.lanvinex.miracle.sql.model.MultiLanguageDao;
import com.lanvinex.miracle.sql.model.OrgTypeDao;
import com.lanvinex.miracle.sql.model.Salary;
import com.lanvinex.miracle.sql.model.SalaryDao;
import com.lanvinex.miracle.sql.model.Trade;
import com.lanvinex.miracle.sql.model.TradeDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configs. Each one carries the identity scope used by the
     * matching DAO below, so clearing it here empties that DAO's cache.
     */
    private final DaoConfig areaConfig;
    private final DaoConfig eduMajorConfig;
    private final DaoConfig agencyConfig;
    private final DaoConfig fleaCategoryConfig;
    private final DaoConfig jobTypeConfig;
    private final DaoConfig salaryConfig;
    private final DaoConfig tradeConfig;
    private final DaoConfig contactConfig;
    private final DaoConfig fileDownConfig;
    private final DaoConfig classifyConfig;
    private final DaoConfig mobilesnConfig;
    private final DaoConfig multiLanguageConfig;
    private final DaoConfig languageRecordConfig;
    private final DaoConfig orgTypeConfig;

    /**
     * One DAO per table, built once in the constructor and returned unchanged by the getters.
     * Every caller of this session therefore works through the same instance and its cache.
     */
    private final AreaDao areaDao;
    private final EduMajorDao eduMajorDao;
    private final AgencyDao agencyDao;
    private final FleaCategoryDao fleaCategoryDao;
    private final JobTypeDao jobTypeDao;
    private final SalaryDao salaryDao;
    private final TradeDao tradeDao;
    private final ContactDao contactDao;
    private final FileDownDao fileDownDao;
    private final ClassifyDao classifyDao;
    private final MobilesnDao mobilesnDao;
    private final MultiLanguageDao multiLanguageDao;
    private final LanguageRecordDao languageRecordDao;
    private final OrgTypeDao orgTypeDao;

    /**
     * The map must hold an entry for each of the fourteen DAO classes read below. A missing key
     * makes get return null, and the chained clone call then throws before any DAO is built.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope off the shared config in the map.
        // Another session built from the same map then gets its own cache instead of sharing this
        // one.
        areaConfig = daoConfigMap.get(AreaDao.class).clone();
        areaConfig.initIdentityScope(type);

        eduMajorConfig = daoConfigMap.get(EduMajorDao.class).clone();
        eduMajorConfig.initIdentityScope(type);

        agencyConfig = daoConfigMap.get(AgencyDao.class).clone();
        agencyConfig.initIdentityScope(type);

        fleaCategoryConfig = daoConfigMap.get(FleaCategoryDao.class).clone();
        fleaCategoryConfig.initIdentityScope(type);

        jobTypeConfig = daoConfigMap.get(JobTypeDao.class).clone();
        jobTypeConfig.initIdentityScope(type);

        salaryConfig = daoConfigMap.get(SalaryDao.class).clone();
        salaryConfig.initIdentityScope(type);

        tradeConfig = daoConfigMap.get(TradeDao.class).clone();
        tradeConfig.initIdentityScope(type);

        contactConfig = daoConfigMap.get(ContactDao.class).clone();
        contactConfig.initIdentityScope(type);

        fileDownConfig = daoConfigMap.get(FileDownDao.class).clone();
        fileDownConfig.initIdentityScope(type);

        classifyConfig = daoConfigMap.get(ClassifyDao.class).clone();
        classifyConfig.initIdentityScope(type);

        mobilesnConfig = daoConfigMap.get(MobilesnDao.class).clone();
        mobilesnConfig.initIdentityScope(type);

        multiLanguageConfig=daoConfigMap.get(MultiLanguageDao.class).clone();
        multiLanguageConfig.initIdentityScope(type);

        languageRecordConfig=daoConfigMap.get(LanguageRecordDao.class).clone();
        languageRecordConfig.initIdentityScope(type);

        orgTypeConfig=daoConfigMap.get(OrgTypeDao.class).clone();
        orgTypeConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its scope, because each DAO takes its
        // config, and the scope inside it, at construction.
        areaDao = new AreaDao(areaConfig, this);
        eduMajorDao = new EduMajorDao(eduMajorConfig, this);
        agencyDao = new AgencyDao(agencyConfig, this);
        fleaCategoryDao = new FleaCategoryDao(fleaCategoryConfig, this);
        jobTypeDao = new JobTypeDao(jobTypeConfig, this);
        salaryDao = new SalaryDao(salaryConfig, this);
        tradeDao = new TradeDao(tradeConfig, this);
        contactDao = new ContactDao(contactConfig, this);
        fileDownDao = new FileDownDao(fileDownConfig, this);
        classifyDao = new ClassifyDao(classifyConfig, this);
        mobilesnDao = new MobilesnDao(mobilesnConfig, this);
        multiLanguageDao=new MultiLanguageDao(multiLanguageConfig,this);
        languageRecordDao=new LanguageRecordDao(languageRecordConfig,this);
        orgTypeDao=new OrgTypeDao(orgTypeConfig,this);

        // Registration maps an entity class to its DAO, so generic session calls such as insert or
        // load on an entity object reach the right table. An entity class not registered here has
        // no DAO in this session.
        registerDao(Area.class, areaDao);
        registerDao(EduMajor.class, eduMajorDao);
        registerDao(Agency.class, agencyDao);
        registerDao(FleaCategory.class, fleaCategoryDao);
        registerDao(JobType.class, jobTypeDao);
        registerDao(Salary.class, salaryDao);
        registerDao(Trade.class, tradeDao);
        registerDao(Contact.class, contactDao);
        registerDao(FileDown.class, fileDownDao);
        registerDao(Classify.class, classifyDao);
        registerDao(Mobilesn.class, mobilesnDao);
        registerDao(MultiLanguage.class,multiLanguageDao);
        registerDao(LanguageRecord.class,languageRecordDao);
        registerDao(CategoryRecord.class,orgTypeDao);

    }

    /**
     * Empties the entity cache of every DAO in this session. The next load of any row then builds
     * a fresh object from the database rather than returning a cached one, and the stored rows
     * themselves are untouched.
     */
    public void clearIdentityScopes() {
        areaConfig.getIdentityScope().clear();
        eduMajorConfig.getIdentityScope().clear();
        agencyConfig.getIdentityScope().clear();
        fleaCategoryConfig.getIdentityScope().clear();
        jobTypeConfig.getIdentityScope().clear();
        salaryConfig.getIdentityScope().clear();
        tradeConfig.getIdentityScope().clear();
        contactConfig.getIdentityScope().clear();
        fileDownConfig.getIdentityScope().clear();
        classifyConfig.getIdentityScope().clear();
        mobilesnConfig.getIdentityScope().clear();
        multiLanguageConfig.getIdentityScope().clear();
        languageRecordConfig.getIdentityScope().clear();
        orgTypeConfig.getIdentityScope().clear();
    }
    /**
     * The getters below return the instances created in the constructor; none of them creates,
     * opens or replaces anything.
     */
    public AreaDao getAreaDao()
    {
        return areaDao;
    }


    public EduMajorDao getEduMajorDao()
    {
        return eduMajorDao;
    }


    public AgencyDao getAgencyDao()
    {
        return agencyDao;
    }


    public FleaCategoryDao getFleaCategoryDao()
    {
        return fleaCategoryDao;
    }


    public JobTypeDao getJobTypeDao()
    {
        return jobTypeDao;
    }


    public SalaryDao getSalaryDao()
    {
        return salaryDao;
    }


    public TradeDao getTradeDao()
    {
        return tradeDao;
    }


    public ContactDao getContactDao()
    {
        return contactDao;
    }


    public FileDownDao getFileDownDao()
    {
        return fileDownDao;
    }

    public ClassifyDao getClassifyDao()
    {
        return classifyDao;
    }

    public MobilesnDao getMobilesnDao()
    {
        return mobilesnDao;
    }

    public LanguageRecordDao getLanguageRecordDao(){return  languageRecordDao;}

    public MultiLanguageDao getMultiLanguageDao()
    {
        return multiLanguageDao;
    }

    public OrgTypeDao getOrgTypeDao(){return orgTypeDao;}

}
