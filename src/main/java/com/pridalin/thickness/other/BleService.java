/*
 * Runs a foreground service that keeps the process alive. On creation it posts an ongoing
 * notification and prepares a looping audio player. App status callbacks play that audio while the
 * app is in the background and pause it when the app returns to the foreground. On destroy it
 * releases the player and starts itself again if HomeActivity is still in the activity stack, and
 * START_STICKY asks the system to recreate it after a kill.
 */
package com.pridalin.thickness.other;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NotificationUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.pridalin.thickness.R;
import com.pridalin.thickness.ui.activity.HomeActivity;

public class BleService extends Service implements Utils.OnAppStatusChangedListener {

    /**
     * Stays null when the audio resource fails to load and is set back to null in onDestroy; start
     * and stop check it, so they do nothing in both cases.
     */
    MediaPlayer mMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        setStartForeground();
        initKeepAlive();
    }

    /**
     * 设置启动前台服务
     */
    private void setStartForeground() {
        // Passes an empty content text, which debug builds show as the notification body.
        setStartForeground("");
    }

    /**
     * 设置启动前台服务
     *
     * @param content 通知内容（仅 Debug 版本显示）
     */
    private void setStartForeground(String content) {
      Notification notification = NotificationUtils.getNotification(NotificationUtils.ChannelConfig.DEFAULT_CHANNEL_CONFIG,builder->{
          builder.setSmallIcon(R.mipmap.ic_notify_logo)
                  .setOnlyAlertOnce(true)
                  .setSound(null)
                  .setVibrate(null)
                  .setContentTitle(StringUtils.getString(R.string.app_name))
                  .setOngoing(true)
                  .setContentIntent(PendingIntent.getActivity(Utils.getApp(), 0, new Intent(Utils.getApp(), HomeActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
          // Release builds never set content text, so their notification shows only the title.
          if(AppConfig.isDebug()){
              builder.setContentText(content);
          }
      });
        // Android Q and later pass the data-sync service type, O to P use the two-argument call,
        // and below O the service is never put in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(888, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(888, notification);
            }
        }
    }

    // 音乐保活
    private void initKeepAlive() {
        // MediaPlayer.create returns null when the resource cannot be prepared, and debug builds
        // play a different resource from release builds.
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), AppConfig.isDebug() ? R.raw.test : R.raw.keep);
        if (mediaPlayer == null) {
            Log.e("BleService", "保活音频加载失败，放弃本次保活");
            return;
        }
        mMediaPlayer = mediaPlayer;
        mMediaPlayer.setLooping(true);
        // The status listener is registered only after a player exists, so when loading fails no
        // foreground or background callbacks arrive.
        AppUtils.registerAppStatusChangedListener(this);
    }

    // 开始音乐保活
    private void startKeepAlive() {
        // start can throw if the player is in an invalid state; the error is printed and ignored
        // so the callback never crashes the service.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 暂停音乐保活
    private void stopKeepAlive() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onForeground(Activity activity) {
        stopKeepAlive();
    }

    @Override
    public void onBackground(Activity activity) {
        startKeepAlive();
    }

    @Override
    public void onDestroy() {
        // 关闭音乐保活
        stopKeepAlive();
        // The listener is removed before the player is released, so a later background event
        // cannot call start on a released player.
        AppUtils.unregisterAppStatusChangedListener(this);
        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            // Restarts the service while HomeActivity is still in the activity stack, so
            // destroying it without closing the app brings it back.
            if(ActivityUtils.isActivityExistsInStack(HomeActivity.class)){
                ServiceUtils.startService(BleService.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 被系统杀死后自动重建服务
        return START_STICKY;
    }
}
