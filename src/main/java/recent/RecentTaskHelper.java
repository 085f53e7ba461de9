package recent;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.HwRecentTaskInfoEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.systemui.base.SystemUiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tasks that run in PC windows.
 */
public final class RecentTaskHelper {
    private static final String TAG = "RecentTaskHelper";
    private static final int MAX_TASKS = 100;

    private RecentTaskHelper() {
    }

    /**
     * The running tasks on PC dynamic stacks, most recent first, as the PC manager describes them.
     * Never null; empty when nothing can be read.
     */
    public static List<HwRecentTaskInfoEx> getRecentTasks(Context context) {
        List<HwRecentTaskInfoEx> result = new ArrayList<>();
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        if (manager == null) {
            return result;
        }
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(MAX_TASKS)) {
            int rootTaskId = ActivityManagerEx.getRootTaskId(task);
            if (rootTaskId == 0 || !HwPCUtilsEx.isPcDynamicStack(rootTaskId)) {
                continue;
            }
            try {
                HwRecentTaskInfoEx info = HwPCManagerEx.getHwRecentTaskInfo(task.id);
                if (info != null) {
                    result.add(info);
                }
            } catch (RemoteException e) {
                SystemUiHelper.logWarn(TAG, "getHwRecentTaskInfo failed for task " + task.id);
            }
        }
        return result;
    }
}
