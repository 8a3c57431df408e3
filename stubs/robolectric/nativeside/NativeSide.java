// Stand-in for the native game (the C++ side of the Cocos2d-x app, not rebuilt here).
// Its getters answer from stubs/resources/native.properties; its callbacks are recorded: each
// one is printed as a line and kept in heard, which tests read and clear.
package nativeside;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class NativeSide {
    public static final Properties settings = new Properties();
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    static {
        reset();
    }

    /** Forgets what was heard and reloads the settings file. */
    public static void reset() {
        heard.clear();
        settings.clear();
        try (InputStream in = NativeSide.class.getResourceAsStream("/native.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(String key) {
        return settings.getProperty(key);
    }

    static int number(String key) {
        return Integer.parseInt(settings.getProperty(key, "0"));
    }

    static void hear(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) line.append(", ");
            Object arg = args[i];
            line.append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        String call = line.append(')').toString();
        System.out.println("native heard: " + call);
        heard.add(call);
    }
}
