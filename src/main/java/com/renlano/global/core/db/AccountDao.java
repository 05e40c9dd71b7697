/*
 * Room queries over the saved accounts: lookup by uid, the oldest and newest by last login, and
 * row writes.
 */
package com.renlano.global.core.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AccountDao {

    @Query("SELECT * FROM AccountInfo WHERE uid = :uid LIMIT 1")
    AccountInfo findByUid(String uid);

    /**
     * Returns the row with the least recent lastLoginTime, or null when the table is empty.
     */
    @Query("SELECT * FROM AccountInfo ORDER BY lastLoginTime ASC LIMIT 1")
    AccountInfo getOldest();

    @Query("SELECT * FROM AccountInfo")
    List<AccountInfo> getAllAccounts();

    // the newest login first
    @Query("SELECT * FROM AccountInfo ORDER BY lastLoginTime DESC")
    List<AccountInfo> queryByType();

    // -1 for a uid already stored
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(AccountInfo account);

    /**
     * Returns one row id per account in list order, with -1 where the uid was already stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Long[] insertAll(List<AccountInfo> accounts);

    @Update
    void update(AccountInfo account);

    @Delete
    void delete(AccountInfo account);
}
