/*
 * Holds one user entry from a users.get reply, filled by Gson from the JSON keys named in
 * @SerializedName rather than from the Java field names. VKUserRequest parses the response array
 * into these objects, and VKLoginPlatform reads the id, names and photo to build its login info.
 * Keys absent from the JSON leave the Java defaults of 0, false or null.
 */
package com.renlano.global.login.vk;

import com.google.gson.annotations.SerializedName;

public class VKUser {

    /**
     * Compared against the requested user id when VKUserRequest picks the matching entry.
     */
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "first_name")
    private String first_name;
    @SerializedName(value = "last_name")
    private String last_name;
    @SerializedName(value = "is_closed")
    private boolean is_closed;
    @SerializedName(value = "can_access_closed")
    private boolean can_access_closed;
    /**
     * Bound to the photo_200 key, the one extra field that VKUserRequest asks for.
     */
    @SerializedName(value = "photo_200")
    private String photo;

    public String getFirst_name() {
        return first_name;
    }

    public int getId() {
        return id;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isCan_access_closed() {
        return can_access_closed;
    }

    public boolean isIs_closed() {
        return is_closed;
    }

    public void setCan_access_closed(boolean can_access_closed) {
        this.can_access_closed = can_access_closed;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_closed(boolean is_closed) {
        this.is_closed = is_closed;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String toString() {
        return "VKUser{" +
                "id=" + id +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", is_closed=" + is_closed +
                ", can_access_closed=" + can_access_closed +
                ", photo='" + photo + '\'' +
                '}';
    }
}
