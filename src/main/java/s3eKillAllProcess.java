/*
 * Asks the system to kill the background processes of every running app process except this one,
 * after first passing the loader activity's intent to startService. It always returns 0.
 */
import android.app.ActivityManager;
import android.content.Context;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.Iterator;
import java.util.List;

class s3eKillAllProcess {


    public int s3eKillAllProcess() {

        ActivityManager activityManager = (ActivityManager) LoaderActivity.m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        LoaderActivity.m_Activity.startService(LoaderActivity.m_Activity.getIntent());
        int pid = android.os.Process.myPid();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = procList.iterator();
        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProc = iterator.next();
            // Skips this process's own pid so the caller keeps running.
            if (pid != appProc.pid) {
                // Setting importance only changes this local info object. killBackgroundProcesses
                // does the actual work, needs the KILL_BACKGROUND_PROCESSES permission, and
                // affects only processes the system treats as background.
                appProc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY;
                activityManager.killBackgroundProcesses(appProc.processName);
            }
        }
        return 0;

    }

}
