/*
 * Envelope that sendToJs serializes with Gson; command routes it, and data is nested as JSON.
 */
package common;

public class SendToJSData {
    public String command;//神辨别路由的标记
    public Object data;

    public SendToJSData(String command,Object data) {
        this.command = command;
        this.data = data;
    }
}
