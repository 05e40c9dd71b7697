/*
 * Room database holding only the AccountInfo table, at schema version 1, reached through
 * accountDao().
 */
package com.renlano.global.core.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {AccountInfo.class}, version = 1, exportSchema = false)
public abstract class SdkDataBase extends RoomDatabase {
    public abstract AccountDao accountDao();
}
