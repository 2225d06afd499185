/*
 * Stand-in for the LayaAir game engine (layaair.game.Market.GameEngine), which is not served.
 * It runs no JavaScript: it reads the game from the address MainActivity gives it, one call a
 * line, and plays each call into common.NativeModule by method name, in order, one call a frame on
 * the main thread, numbers passed as double as the real bridge passes them, printing each call. What the game would hear back
 * (CallBackToJS, RunJS and return values) is printed one line each and kept in `heard`.
 *
 * A line is a method name followed by its arguments as a JSON array, e.g.
 *   openWeb ["https://example.org/page", "Title"]
 * Blank lines and lines starting with # are skipped.
 */
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layaair.game.conch.LayaConch5;

public class GameEngine {
    /** Everything the game heard, in order. */
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private static GameEngine instance;

    public Object mLayaGameEngine;
    private final Context context;
    private final Map<String, String> options = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private final List<String> calls = new ArrayList<>();
    private static final long FRAME_MS = 16;

    public GameEngine(Context context) {
        this.context = context;
        mLayaGameEngine = new LayaConch5(context);
        instance = this;
    }

    public static GameEngine getInstance() {
        return instance;
    }

    public static void hear(String line) {
        System.out.println("game hears: " + line);
        heard.add(line);
    }

    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    public void game_plugin_init(int threadCount) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        String url = options.get("gameUrl");
        if (url == null || url.isEmpty()) return;
        try (InputStream in = open(url);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) calls.add(line);
            }
        } catch (Exception e) {
            System.out.println("game not loaded from " + url + ": " + e);
        }
        handler.post(this::playNext);
    }

    /** One call a frame, so what a call posts to the main thread runs before the next call. */
    private void playNext() {
        if (calls.isEmpty()) return;
        String call = calls.remove(0);
        System.out.println("game calls: " + call);
        play(call);
        handler.postDelayed(this::playNext, FRAME_MS);
    }

    private static InputStream open(String url) throws Exception {
        if (url.contains("://")) return new URL(url).openStream();
        return new FileInputStream(new File(url));
    }

    /** Calls the NativeModule method that one line of the game names. */
    public static Object play(String line) {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        JSONArray args;
        try {
            args = space < 0 ? new JSONArray() : new JSONArray(line.substring(space + 1));
            Class<?> module = Class.forName("common.NativeModule");
            for (Method method : module.getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length()) {
                    Object result = method.invoke(null, convert(method.getParameterTypes(), args));
                    if (method.getReturnType() != void.class) hear("return " + name + ": " + result);
                    return result;
                }
            }
            hear("error " + name + ": no such native method");
        } catch (InvocationTargetException e) {
            hear("error " + name + ": " + e.getCause());
        } catch (Exception e) {
            hear("error " + name + ": " + e);
        }
        return null;
    }

    private static Object[] convert(Class<?>[] types, JSONArray args) throws Exception {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.isNull(i) ? null : args.get(i);
            if (types[i] == double.class) values[i] = ((Number) arg).doubleValue();
            else if (types[i] == int.class) values[i] = ((Number) arg).intValue();
            else if (types[i] == boolean.class) values[i] = (Boolean) arg;
            else values[i] = arg == null ? null : String.valueOf(arg);
        }
        return values;
    }

    public View game_plugin_get_view() {
        return view;
    }

    public void game_plugin_onResume() {
    }

    /**
     * Empty here, so queued calls keep playing while paused, whereas the LayaAir engine pauses its
     * game; only onDestroy stops playback.
     */
    public void game_plugin_onPause() {
    }

    public void game_plugin_onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
