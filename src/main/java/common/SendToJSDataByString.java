/*
 * Same envelope as SendToJSData, but data is a String, so Gson writes it as a JSON string value.
 */
package common;

public class SendToJSDataByString {
    public String command;
    public String data;


    public SendToJSDataByString(String command, String data) {
        this.data = data;
        this.command = command;
    }
}
