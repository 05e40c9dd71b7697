/*
 * Login reply that can be passed between Android components as a Parcelable. A parcel is read back
 * in the order it was written, so the constructor and writeToParcel must list the fields in the
 * same order. thirdUsers travels as one JSON string, written with Gson and read back with
 * UserInfo.ThirdUser.fromJson. Lombok's toString leaves out the token.
 */
package com.renlano.global.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

/**
 * The login reply. createTime is in seconds; clientDeleted 1 marks an account waiting for deletion,
 * whose recoverExpireMessage tells until when it can be restored.
 */
@Getter
@ToString(exclude = "token")
public class LoginBean implements Parcelable {
    private String uid;
    private String token;
    private String username;
    private String avatar;
    private String inheritCode;
    private String recoverExpireMessage;
    private int loginType;
    private int clientDeleted;
    private int useOpenBindLogic;
    private int isNewCreate;
    private long createTime;
    private List<UserInfo.ThirdUser> thirdUsers;

    /**
     * Reads exactly in writeToParcel's order: six strings, four ints, one long, then the JSON
     * string. A new field has to be added at the same point in both methods, or every later value
     * shifts.
     */
    protected LoginBean(Parcel in) {
        uid = in.readString();
        token = in.readString();
        username = in.readString();
        avatar = in.readString();
        inheritCode = in.readString();
        recoverExpireMessage = in.readString();
        loginType = in.readInt();
        clientDeleted = in.readInt();
        useOpenBindLogic = in.readInt();
        isNewCreate = in.readInt();
        createTime = in.readLong();
        thirdUsers = UserInfo.ThirdUser.fromJson(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeString(inheritCode);
        dest.writeString(recoverExpireMessage);
        dest.writeInt(loginType);
        dest.writeInt(clientDeleted);
        dest.writeInt(useOpenBindLogic);
        dest.writeInt(isNewCreate);
        dest.writeLong(createTime);
        // The whole list becomes a single string; a null list is written as the JSON text null.
        dest.writeString(new Gson().toJson(thirdUsers));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable needs this static field to rebuild instances; newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };
}
