// Stand-in for the old host's cast utilities: actions the host queued (post) until the cast plug-in is ready,
// run by executePendingActions.
package com.alvabex.tv.plugin.projectcast;

import java.util.ArrayList;
import java.util.List;

public class CastUtils {
    private static final List<Runnable> pending = new ArrayList<>();

    public static synchronized void post(Runnable action) { pending.add(action); }

    public static void executePendingActions() {
        List<Runnable> actions;
        synchronized (CastUtils.class) {
            actions = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : actions) r.run();
    }
}
