/*
 * Holds one account event's command, event type, status code, message and player; it has setters
 * only, and nothing here reads the fields back.
 */
package soltetec.anysdk.api.account.bean;

/**
 * 交给游戏的账号事件
 */
public class AccountEventResultInfo {

    private String cmd;
    private int eventType;
    private int statusCode;
    private String msg;
    private AccountBean playerInfo;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPlayerInfo(AccountBean playerInfo) {
        this.playerInfo = playerInfo;
    }
}
