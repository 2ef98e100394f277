/*
 * Runs as a foreground service so the screen capture can start, then turns the consent intent in
 * its "data" extra into a MediaProjection. It hands that projection to the ScreenTranslator that
 * TranslatorHolder holds, if there is one, which sets up the capture display. The service stops
 * itself when the projection stops.
 */
package app.evrenor.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import app.evrenor.R;

/**
 * Foreground service that screen capture needs from Android Q: it turns the capture consent under
 * "data" into a MediaProjection and hands it to the ScreenTranslator that TranslatorHolder holds.
 */
public class ScreenRecorderService extends Service {
    private static final String CHANNEL_ID = "screen_capture";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on each start command, before startForeground, because the notification passed
        // there must name an existing channel.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .build();
        // Declares the media projection type, and must run before getMediaProjection: the system
        // hands out a projection only to an app with such a foreground service running.
        startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The result code is always given as RESULT_OK; the consent itself travels in the "data"
        // extra.
        MediaProjection projection = projectionManager.getMediaProjection(Activity.RESULT_OK,
                (Intent) intent.getParcelableExtra("data"));
        // From Android 14 a projection takes no virtual display before a callback is registered.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // The service ends when the projection does, such as when the user stops sharing
                // the screen.
                stopSelf();
            }
        }, null);
        ScreenTranslator translator = TranslatorHolder.getInstance().getTranslator();
        // With no translator held, the projection is created but nothing captures from it.
        if (translator != null) {
            translator.setMediaProjection(projection);
            translator.createVirtualDisplay(projection);
        }
        // Not restarted after being killed, because a restart would bring no consent intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
