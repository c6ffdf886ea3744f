/*
 * Builds one DAO per table for a single session, reachable through typed getters or, via the base
 * class, by entity class. The constructor clones each config from DaoMaster's shared map and gives
 * the clone an identity scope of the requested type. It then wraps the clone in the DAO and
 * registers that DAO under its entity class. Because the clones belong to this session, two
 * sessions over the same database keep separate caches of loaded entities.
 */
package com.garberix.emu.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.garberix.emu.game.model.bean.Core;
import com.garberix.emu.game.model.bean.Game;
import com.garberix.emu.game.model.bean.GameSkinData;
import com.garberix.emu.game.model.bean.GameSkinType;
import com.garberix.emu.game.model.bean.History;
import com.garberix.emu.game.model.bean.Mapping;
import com.garberix.emu.room.model.bean.GameMarketBean;

/**
 * Holds one DAO per table, each with its own copy of the config and so its own identity scope.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These per-session copies are cloned from DaoMaster's map, so the identity scope set on each
     * is not shared with other sessions.
     */
    private final DaoConfig gameDaoConfig;
    private final DaoConfig coreDaoConfig;
    private final DaoConfig gameMarketBeanDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig mappingDaoConfig;
    private final DaoConfig gameSkinDataDaoConfig;
    private final DaoConfig gameSkinTypeDaoConfig;

    /**
     * Each DAO is created once in the constructor and returned by the getters below; each is also
     * registered so the base class can find it by entity class.
     */
    private final GameDao gameDao;
    private final CoreDao coreDao;
    private final GameMarketBeanDao gameMarketBeanDao;
    private final HistoryDao historyDao;
    private final MappingDao mappingDao;
    private final GameSkinDataDao gameSkinDataDao;
    private final GameSkinTypeDao gameSkinTypeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the master's config untouched; get returns null,
        // and clone then throws, if GameDao was not registered in DaoMaster.
        gameDaoConfig = daoConfigMap.get(GameDao.class).clone();
        // Sets up this copy's object cache with the given scope type, for example Session for
        // newSession().
        gameDaoConfig.initIdentityScope(type);

        coreDaoConfig = daoConfigMap.get(CoreDao.class).clone();
        coreDaoConfig.initIdentityScope(type);

        gameMarketBeanDaoConfig = daoConfigMap.get(GameMarketBeanDao.class).clone();
        gameMarketBeanDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        mappingDaoConfig = daoConfigMap.get(MappingDao.class).clone();
        mappingDaoConfig.initIdentityScope(type);

        gameSkinDataDaoConfig = daoConfigMap.get(GameSkinDataDao.class).clone();
        gameSkinDataDaoConfig.initIdentityScope(type);

        gameSkinTypeDaoConfig = daoConfigMap.get(GameSkinTypeDao.class).clone();
        gameSkinTypeDaoConfig.initIdentityScope(type);

        // Every config must be prepared before its DAO is built here; passing this gives each DAO
        // a link back to the session.
        gameDao = new GameDao(gameDaoConfig, this);
        coreDao = new CoreDao(coreDaoConfig, this);
        gameMarketBeanDao = new GameMarketBeanDao(gameMarketBeanDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        mappingDao = new MappingDao(mappingDaoConfig, this);
        gameSkinDataDao = new GameSkinDataDao(gameSkinDataDaoConfig, this);
        gameSkinTypeDao = new GameSkinTypeDao(gameSkinTypeDaoConfig, this);

        // Maps the entity class to its DAO, which the base session's generic insert, load and
        // delete calls use to pick the right table.
        registerDao(Game.class, gameDao);
        registerDao(Core.class, coreDao);
        registerDao(GameMarketBean.class, gameMarketBeanDao);
        registerDao(History.class, historyDao);
        registerDao(Mapping.class, mappingDao);
        registerDao(GameSkinData.class, gameSkinDataDao);
        registerDao(GameSkinType.class, gameSkinTypeDao);
    }

    public GameDao getGameDao() {
        return gameDao;
    }

    /**
     * Returns the same instance on every call for this session.
     */
    public CoreDao getCoreDao() {
        return coreDao;
    }

    public GameMarketBeanDao getGameMarketBeanDao() {
        return gameMarketBeanDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public MappingDao getMappingDao() {
        return mappingDao;
    }

    public GameSkinDataDao getGameSkinDataDao() {
        return gameSkinDataDao;
    }

    public GameSkinTypeDao getGameSkinTypeDao() {
        return gameSkinTypeDao;
    }

}
