/*
 * Stand-in for LayaAir's JavaScript bridge (layaair.game.browser.ConchJNI), which is not served:
 * a script the app asks the game to run is heard by the game stand-in, one line each.
 */
package layaair.game.browser;

import layaair.game.Market.GameEngine;

public class ConchJNI {
    public static void RunJS(String script) {
        GameEngine.hear("RunJS " + script);
    }
}
