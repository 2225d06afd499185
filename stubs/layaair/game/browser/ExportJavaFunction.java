/*
 * Stand-in for LayaAir's call-back bridge (layaair.game.browser.ExportJavaFunction), which is not
 * served: the answer to a native call is heard by the game stand-in, one line each.
 */
package layaair.game.browser;

import layaair.game.Market.GameEngine;

public class ExportJavaFunction {
    public static void CallBackToJS(Object module, String method, Object value) {
        GameEngine.hear("CallBackToJS " + method + " " + value);
    }
}
