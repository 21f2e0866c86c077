/*
 * Receives the close broadcast and, only when the CLOSE_SERVICE extra is true, calls delete(true)
 * on each registered listener in the order they were added. Listeners are added without a
 * duplicate check and stay in the list until clearList empties it.
 */
package com.wellavia.apkandpatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellavia.apkandpatch.server.ProgressNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制关闭服务
 */

public class ProgressBroadCast extends BroadcastReceiver {
    private List<ChangeNotifcationState> mList = new ArrayList<>();

    public void addChangeNotifcationState(ChangeNotifcationState state) {
        mList.add(state);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(ProgressNotification.CLOSE_SERVICE, false)) {
            for (ChangeNotifcationState state : mList) {
                state.delete(true);
            }
        }
    }

    public interface ChangeNotifcationState {
        void delete(boolean isStop);
    }

    public void clearList() {
        mList.clear();
    }
}
