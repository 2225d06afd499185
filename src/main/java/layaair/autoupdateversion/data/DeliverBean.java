package layaair.autoupdateversion.data;

/** An address handed to the game, serialised by Gson as {"url": ...}. */
public class DeliverBean {
    /**
     * Only written through setUrl; Gson reads the field directly.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
