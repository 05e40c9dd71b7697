/*
 * Holds the signed-in account's uid, username, token and extension info, which AccountManager
 * fills from the channel's result; only uid can be read back here.
 */
package soltetec.anysdk.api.account.bean;

/**
 * 登录的账号，以 playerInfo 交给游戏
 */
public class AccountBean {

    private String uid;
    private String username;
    private String token;
    private String extension_info;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtension_info(String extension_info) {
        this.extension_info = extension_info;
    }
}
