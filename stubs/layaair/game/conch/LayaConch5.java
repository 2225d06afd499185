/*
 * Stand-in for the LayaAir native runtime (layaair.game.conch.LayaConch5), which is not served:
 * only the paths the app reads, taken from the app's own install and cache folders.
 */
package layaair.game.conch;

import android.content.Context;

public class LayaConch5 {
    private final Context context;

    public LayaConch5(Context context) {
        this.context = context;
    }

    public String getSoPath() {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    public String getJarFile() {
        return context.getApplicationInfo().sourceDir;
    }

    public String getAppCacheDir() {
        return context.getCacheDir().getAbsolutePath() + "/";
    }
}
