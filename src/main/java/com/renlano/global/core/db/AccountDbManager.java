/*
 * Stores logged-in accounts in a Room database and hands them back with their tokens decrypted.
 * Every read and write is queued on one single-threaded executor, so database work runs off the
 * main thread and in submission order. The Observable queries subscribe on that executor and
 * deliver results to the caller's Observer on the Android main thread. Tokens are encrypted with
 * DeviceUtil before each write in this class and decrypted before each query emits. The shared
 * static DAO is assigned only when getInstance() first builds the singleton.
 */
package com.renlano.global.core.db;

import android.text.TextUtils;

import androidx.room.Room;

import com.renlano.global.base.AppContext;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.DateUtil;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.bean.TokenList;
import com.renlano.global.core.utils.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 数据仓库管理，包含Account及其Token的获取、保存
 *
 */
public class AccountDbManager {

    /**
     * Static but set by the constructor, so the executor tasks below depend on getInstance()
     * having run first.
     */
    private static AccountDao accountDao;

    /**
     * One core thread, one max thread and an unbounded LinkedBlockingQueue, so queued tasks run
     * one at a time in the order they were submitted.
     */
    private static Executor dbExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            (Runnable r) -> newDbThread(r),
            (Runnable r, ThreadPoolExecutor executor) -> onTaskRejected(r, executor));

    private AccountDbManager() {
        initDatabase();
    }

    /**
     * The holder class loads on the first getInstance() call, which runs initDatabase() exactly
     * once.
     */
    private static class InstanceHolder {
        private static AccountDbManager INSTANCE = new AccountDbManager();
    }

    public static AccountDbManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static void onTaskRejected(Runnable r, ThreadPoolExecutor executor) {
        Logger.w2("DBManager--DB thread pool is full, rejected task:" + r);
    }

    private static Thread newDbThread(Runnable runnable) {
        return new Thread(runnable, "db_Thread");
    }

    // 初始化
    private void initDatabase() {
        // Room refuses queries on the main thread by default, which is why every DAO call goes
        // through dbExecutor.
        SdkDataBase database = Room.databaseBuilder(AppContext.getInstance().getApplicationContext(),
                SdkDataBase.class, "super_prism_games.db").build();
        accountDao = database.accountDao();
    }

    /**
     * 保存登录成功的用户
     *
     * @param user
     */
    public  void insertLogin(LoginBean user) {
        // A null bean or an empty uid is only logged; nothing is queued.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            Logger.w2("DBManager loginInsert data null or uid is empty");
        } else {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setUid(user.getUid());
            accountInfo.setToken(user.getToken());
            accountInfo.setName(user.getUsername() == null ? "" : user.getUsername());
            accountInfo.setAvatar(user.getAvatar() == null ? "" : user.getAvatar());
            accountInfo.setType(user.getLoginType());//设置帐号类型
            // The login time is taken when the call is made, not when the queued write runs.
            accountInfo.setLastLoginTime(DateUtil.now());
            accountInfo.setCreateTime(user.getCreateTime());
            // The token is still plain text here; upsertAccount encrypts it on the database
            // thread.
            dbExecutor.execute(() -> upsertAccount(accountInfo));
        }
    }

    private static void upsertAccount(AccountInfo account) {
        // The uid decides between update and insert, so each uid keeps a single row.
        AccountInfo oldAccount = accountDao.findByUid(account.getUid());
        if (oldAccount != null) { // 数据已存在
            account.setId(oldAccount.getId());
            // Keeps the existing row id so update() targets it, and raises the count: a stored
            // count of 3 becomes 4.
            account.setLoginCount(oldAccount.getLoginCount() + 1);
            account.setToken(DeviceUtil.encrypt(account.getToken()));
            accountDao.update(account);
        } else { // 不存在，插入
            List<AccountInfo> allAccounts = accountDao.getAllAccounts();
            // Caps new rows at five: with five stored, the oldest row is deleted before the
            // insert, leaving five.
            if (allAccounts.size() >= 5) {
                accountDao.delete(accountDao.getOldest());
            }
            // The insert path starts the count at 1, whatever the bean carried.
            account.setLoginCount(1);
            account.setToken(DeviceUtil.encrypt(account.getToken()));
            accountDao.insert(account);
        }
    }

    /**
     * 保存TOKEN列表，返回是否有插入成功的数据
     *
     * @param tokenList
     */
    public void saveTokensObservable(TokenList tokenList, Observer<Boolean> observer) {
        // The list is created on the caller's thread but filled only inside the emitter on
        // dbExecutor.
        List<AccountInfo> tokenDatas = new ArrayList<>();
        // An exception thrown in the create lambda reaches the observer's onError on the main
        // thread.
        Observable.<List<Long>>create(emitter -> saveTokensAndEmit(tokenList, tokenDatas, emitter))
                .map(rowIds -> hasInsertedRows(rowIds))
                .subscribeOn(Schedulers.from(dbExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Treats -1 as a row that was not inserted. Example: [-1, 7] returns true at 7, while [-1, -1]
     * or an empty list returns false.
     */
    private static Boolean hasInsertedRows(List<Long> rowIds) throws Exception {
        Logger.info("db insert rowIds:" + rowIds.toString());
        for (Long rowId : rowIds) {
            if (rowId != -1) {
                return true;
            }
        }
        return false;
    }

    private static void saveTokensAndEmit(TokenList tokenList, List<AccountInfo> tokenDatas, ObservableEmitter<List<Long>> emitter) throws Exception {
        // Unlike upsertAccount, this path neither checks the five-account cap nor looks up
        // existing uids.
        for (TokenList.Token token : tokenList.getTokens()) {
            AccountInfo accountInfo = new AccountInfo();
            // The integer uid is stored as text so it matches the String uids used by findByUid.
            accountInfo.setUid(Integer.toString(token.getUid()));
            accountInfo.setToken(DeviceUtil.encrypt(token.getToken()));
            accountInfo.setName(token.getUsername() == null ? "" : token.getUsername());
            accountInfo.setAvatar(token.getAvatar() == null ? "" : token.getAvatar());
            accountInfo.setLastLoginTime(token.getLastLoginTime());
            accountInfo.setLoginCount(token.getLoginCount());
            accountInfo.setType(token.getLoginType());
            tokenDatas.add(accountInfo);
        }
        // The returned row ids are kept in the same order as tokenDatas.
        Long[] insertIds = accountDao.insertAll(tokenDatas);
        emitter.onNext(Arrays.asList(insertIds));
        emitter.onComplete();
    }

    /**
     * 保存TOKEN列表，异步操作
     *
     * @param tokenList
     */
    public void saveTokensAsync(TokenList tokenList) {
        List<AccountInfo> tokenDatas = new ArrayList<>();
        // Fire-and-forget twin of saveTokensObservable; insertAll's result is dropped and nobody
        // is notified.
        dbExecutor.execute(() -> saveTokens(tokenList, tokenDatas));
    }

    private static void saveTokens(TokenList tokenList, List<AccountInfo> tokenDatas) {
        for (TokenList.Token token : tokenList.getTokens()) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setUid(Integer.toString(token.getUid()));
            accountInfo.setToken(DeviceUtil.encrypt(token.getToken()));
            accountInfo.setName(token.getUsername() == null ? "" : token.getUsername());
            accountInfo.setAvatar(token.getAvatar() == null ? "" : token.getAvatar());
            accountInfo.setLastLoginTime(token.getLastLoginTime());
            accountInfo.setLoginCount(token.getLoginCount());
            accountInfo.setType(token.getLoginType());
            tokenDatas.add(accountInfo);
        }
        accountDao.insertAll(tokenDatas);
    }

    /**
     * 查询全部用户
     *
     * @param observer
     */
    public void queryAllAccounts(Observer<List<AccountInfo>> observer) {
        Observable.<List<AccountInfo>>create(emitter -> emitAllAccounts(emitter))
                .subscribeOn(Schedulers.from(dbExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Decrypts each row's token before emitting, so the observer only sees plain tokens.
     */
    private static void emitAllAccounts(ObservableEmitter<List<AccountInfo>> emitter) throws Exception {
        List<AccountInfo> accounts = accountDao.getAllAccounts();
        for (AccountInfo account : accounts) {
            account.setToken(DeviceUtil.decrypt(account.getToken()));
        }
        emitter.onNext(accounts);
        emitter.onComplete();
    }

    /**
     * 按最近登录时间降序排序
     *
     * @param users
     */
    public void sortByLastLoginTime(List<AccountInfo> users) {
        Collections.sort(users, (AccountInfo u1, AccountInfo u2) -> compareByLastLoginTime(u1, u2));
    }

    private static int compareByLastLoginTime(AccountInfo u1, AccountInfo u2) {
        // Returns -1 when u1 logged in later, moving it ahead; every other pair yields 0. Example:
        // times 200 and 100 give -1, so 200 sorts first.
        return u1.getLastLoginTime() > u2.getLastLoginTime() ? -1 : 0;
    }

    // 获取最近登录的帐号
    public AccountInfo getFirstSorted(List<AccountInfo> users) {
        // Sorts the caller's list in place; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        sortByLastLoginTime(users);
        return users.get(0);
    }

    /**
     * 帐号数已达上限时查询最早的帐号，否则返回空帐号
     *
     * @param observer
     */
    public void queryLatestAccount(Observer<AccountInfo> observer) {
        Observable.<AccountInfo>create(emitter -> emitOldestAccount(emitter))
                .subscribeOn(Schedulers.from(dbExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static void emitOldestAccount(ObservableEmitter<AccountInfo> emitter) throws Exception {
        List<AccountInfo> allAccounts = accountDao.getAllAccounts();
        AccountInfo oldest = null;
        // Only at five or more stored accounts is the oldest looked up; below that the observer
        // gets an empty AccountInfo.
        if (allAccounts.size() >= 5) {
            oldest = accountDao.getOldest();
        }

        // Also covers getOldest() returning null, so onNext never receives null.
        if (oldest == null) {
            oldest = new AccountInfo();
        } else {
            oldest.setToken(DeviceUtil.decrypt(oldest.getToken()));
        }

        emitter.onNext(oldest);
        emitter.onComplete();
    }

    /**
     * 查询帐号列表，返回前解密token
     *
     * @param observer
     */
    public void queryAccounts(Observer<List<AccountInfo>> observer) {
        Observable.<List<AccountInfo>>create(emitter -> emitAccountsByType(emitter))
                .subscribeOn(Schedulers.from(dbExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private static void emitAccountsByType(ObservableEmitter<List<AccountInfo>> emitter) throws Exception {
        // Same decrypt-then-emit flow as emitAllAccounts, but rows come from
        // accountDao.queryByType().
        List<AccountInfo> accounts = accountDao.queryByType();
        for (AccountInfo account : accounts) {
            account.setToken(DeviceUtil.decrypt(account.getToken()));
        }
        emitter.onNext(accounts);
        emitter.onComplete();
    }


    /**
     * 删除某个用户
     *
     * @param account
     */
    public void removeAccount(AccountInfo account) {
        dbExecutor.execute(() -> deleteAccount(account));
    }

    private static void deleteAccount(AccountInfo account) {
        // A null account is ignored on the database thread rather than passed to delete().
        if (account != null) {
            accountDao.delete(account);
        }
    }

    /**
     * 删除所有用户
     */
    public void removeAllAccounts() {
        dbExecutor.execute(() -> deleteAllAccounts());
    }

    private static void deleteAllAccounts() {
        // Deletes row by row on the database thread; an empty table leaves the loop unentered.
        List<AccountInfo> accounts = accountDao.getAllAccounts();

        for (int i = 0; i < accounts.size(); i++) {
            accountDao.delete(accounts.get(i));
        }
    }


    /**
     * 根据Uid删除用户
     */
    public void removeAccountByUid(String uid) {
        dbExecutor.execute(() -> deleteAccountByUid(uid));
    }

    private static void deleteAccountByUid(String uid) {
        // An unknown uid is a no-op.
        AccountInfo accountInfo = accountDao.findByUid(uid);
        if (accountInfo != null) {
            accountDao.delete(accountInfo);
        }
    }

    /**
     * 更新已保存帐号的登录信息
     */
    public void enqueueLoginRecord(LoginBean data) {
        dbExecutor.execute(() -> saveLoginRecord(data));
    }

    private static void saveLoginRecord(LoginBean data) {
        // Reuses the stored row, so its id and login count survive, and overwrites the profile
        // fields from the bean.
        AccountInfo accountInfo = accountDao.findByUid(data.getUid());
        accountInfo.setUid(data.getUid());
        accountInfo.setToken(DeviceUtil.encrypt(data.getToken()));
        accountInfo.setName(data.getUsername() == null ? "" : data.getUsername());
        accountInfo.setAvatar(data.getAvatar() == null ? "" : data.getAvatar());
        accountInfo.setType(data.getLoginType());
        // The time is taken when the queued task runs, unlike insertLogin, which stamps it at call
        // time.
        accountInfo.setLastLoginTime(DateUtil.now());
        accountInfo.setCreateTime(data.getCreateTime());
        accountDao.update(accountInfo);
    }
}
