/*
 * Request description sent to JS under "httpReq"; cmd carries the methodId whose "httpResp-"
 * listener awaits the answer.
 */
package common;

class SendHttpObj {
    public String url;//http请求路径
    public String param;//http请求参数
    public String method;//GET/POST
    public String cmd;//标记由js定义做为回调辨别

    public SendHttpObj(String url, String param, String method, String cmd) {
        this.url = url;
        this.param = param;
        this.method = method;
        this.cmd = cmd;
    }
}
