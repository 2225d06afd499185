package layaair.autoupdateversion.data;

/**
 * A call from a web page passed on to the game, serialised by Gson as
 * {"requestId": ..., "method": ..., "data": ...}.
 */
public class WebMethod {
    private String requestId;
    private String method;
    /**
     * Gson serialises data by its runtime type, so a map becomes a nested object.
     */
    private Object data;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
