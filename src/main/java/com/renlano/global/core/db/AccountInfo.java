/*
 * Room entity for one saved account row.
 */
package com.renlano.global.core.db;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import lombok.Getter;
import lombok.Setter;

/**
 * A saved account; the unique uid keeps one row per account (an insert of a stored uid is ignored).
 * Type 0 is a guest; the token is stored encrypted.
 */
@Getter
@Setter
@Entity(indices = {@Index(value = "uid", unique = true)})
public class AccountInfo {
    // Because of autoGenerate, an id of 0 on insert tells Room to assign the next id.
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String uid;
    private String token;
    private String name;
    private String avatar;
    private int type;
    private long lastLoginTime;
    private long createTime;
    private int loginCount;
}
