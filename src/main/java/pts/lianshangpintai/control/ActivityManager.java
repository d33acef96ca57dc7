/*
 * Keeps one process-wide set that activities add themselves to in onCreate. The set holds them
 * only weakly, so a finished activity can be garbage-collected and drop out without being removed.
 */
package pts.lianshangpintai.control;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 管理打开的activity（弱引用，关闭后自动释放）
 */
public class ActivityManager {
    private static ActivityManager instance;
    /**
     * Backed by a WeakHashMap, so an entry disappears once its activity is no longer reachable
     * from anywhere else.
     */
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }
}
