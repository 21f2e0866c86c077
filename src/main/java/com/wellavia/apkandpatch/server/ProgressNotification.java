/*
 * Lazily created singleton that owns the download progress notification and the ProgressBroadCast
 * receiver. setNotification builds a custom-view notification that, when tapped, sends the close
 * broadcast with CLOSE_SERVICE set to true. RegisterReceiver listens for that broadcast, and
 * setChangeNotifyState adds listeners to the current receiver, so registration has to come first.
 * changeProgress edits the builder's view and reposts the notification, or removes it at 100.
 */
package com.wellavia.apkandpatch.server;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.wellavia.apkandpatch.R;
import com.wellavia.apkandpatch.receiver.ProgressBroadCast;

/**
 * 通知状态栏及接受广播接口，并调用出口
 */

public class ProgressNotification {
    /**
     * The tag and NOTIFICATION_ID together identify the single notification; every notify and
     * cancel call uses the same pair.
     */
    static final String tag = "DownloadProgress";
    public static final String CLOSE_SERVICE = "close_service";
    static final int NOTIFICATION_ID = 1000;
    static final String FilterAction = "com.wellavia.progress.broadcast";
    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;
    ProgressBroadCast receiver;

    public static ProgressNotification getInstance() {
        if (instance == null)
            instance = new ProgressNotification();
        return instance;
    }

    static ProgressNotification instance;

    public void setNotification(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        // The broadcast matches the action filter used in RegisterReceiver, so a tap reaches
        // ProgressBroadCast.onReceive.
        Intent broIntent = new Intent(FilterAction).putExtra(CLOSE_SERVICE, true);
        mRemoteViews.setImageViewResource(R.id.iv_min_logo, R.mipmap.logo);
        // The progress bar stays indeterminate until the first progress value arrives.
        mRemoteViews.setProgressBar(R.id.pg_min_progress, 0, 0, true);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker("正在下载……")
                .setContent(mRemoteViews)
                .setContentIntent(PendingIntent.getBroadcast(context, 0, broIntent, 0));
        Log.i("OKHTTP", "setNotification: ");
        mManager.notify(tag, NOTIFICATION_ID, mBuilder.build());
    }


    public void changeProgress(int progress, String persent) {
        Log.i("OKHTTP", "changeProgress: rebuild" + progress);
        // Reuses the content view held by the builder, so setNotification must have run first;
        // otherwise mBuilder is null.
        RemoteViews mRemoteViews = mBuilder.mNotification.contentView;
        mRemoteViews.setTextViewText(R.id.tv_min_progress, persent);
        // At 100 the notification is removed instead of redrawn.
        if (progress == 100) {
            mManager.cancel(tag, NOTIFICATION_ID);
        } else {
            if (progress != 100)
                mRemoteViews.setProgressBar(R.id.pg_min_progress, 100, progress, false);
            else
                mRemoteViews.setProgressBar(R.id.pg_min_progress, 0, 0, false);
            mManager.notify(tag, NOTIFICATION_ID, mBuilder.build());
        }
    }


    /**
     * Uses the given context's NotificationManager, so it does not depend on setNotification
     * having run.
     */
    public void canncelNotification(Context context) {
        Log.i("OKHTTP", "canncelNotification: ");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag, NOTIFICATION_ID);
    }

    /**
     * Each call creates and registers a new receiver held in this field, and returns the singleton
     * so setChangeNotifyState can be chained.
     */
    public ProgressNotification RegisterReceiver(Context context) {
        receiver = new ProgressBroadCast();
        context.registerReceiver(receiver, new IntentFilter(FilterAction));
        return instance;
    }

    /**
     * 监听关闭服务的接口
     *
     * @param state
     */
    public void setChangeNotifyState(ProgressBroadCast.ChangeNotifcationState state) {
        if (receiver != null) {
            Log.d(ProgressNotification.class.getSimpleName(), "changenotifiystate");
            receiver.addChangeNotifcationState(state);
        } else {
            throw new RuntimeException("监控广播未注册！");
        }
    }

    /**
     * Clears the listeners, then unregisters the receiver from the given context, which must be
     * the context that registered it.
     */
    public void unRegisterReceiver(Context context) {
        Log.d(ProgressNotification.class.getSimpleName(), "unregisterReceiver: ");
        if (receiver != null)
            receiver.clearList();
        context.unregisterReceiver(receiver);
    }
}
