/*
 * Payload for "channelLoginEvent"; channelLogin fills it with code 1 and an empty message.
 */
package common;

class SendLoginErrorObj {
    public String msg;//错误信息
    public int code;//0=登录成功，1=登录失败

    public SendLoginErrorObj(int code,String msg) {
        this.msg = msg;
        this.code = code;
    }
}
