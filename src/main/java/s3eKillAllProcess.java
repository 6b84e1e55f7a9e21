import android.app.ActivityManager;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.Iterator;
import java.util.List;

class s3eKillAllProcess {


    public int s3eKillAllProcess() {

        ActivityManager m = (ActivityManager) LoaderActivity.m_Activity.getSystemService(LoaderActivity.m_Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = m.getRunningAppProcesses();
        LoaderActivity.m_Activity.startService(LoaderActivity.m_Activity.getIntent());
        int pid = android.os.Process.myPid();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = procList.iterator();
        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProc = (ActivityManager.RunningAppProcessInfo) iterator.next();
            if (pid != appProc.pid) {
                appProc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY;
                m.killBackgroundProcesses(appProc.processName);
            }
        }
        return 0;

    }

}
