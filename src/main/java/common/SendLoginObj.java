/*
 * Payload NativeModule_Login sends to JS on "channelLoginSuccess", carrying the user's platform
 * id, type and nickname.
 */
package common;

class SendLoginObj {
    public String uid;//微信/qq的openid
    public String type;//微信=weixin/qq=qq
    public String nickName;//微信/qq昵称

    public SendLoginObj(String uid, String type, String nickName) {
        this.uid = uid;
        this.type = type;
        this.nickName = nickName;
    }
}
