/*
 * Runs one document job per intent on the service's worker thread. It reads the document by id,
 * uploads it when it has not been uploaded yet, then polls the server until the result is ready.
 * Progress and outcome are posted on the EventBus, and MainActivity subscribes to them. A login
 * failure posts FailedLoginEvent. Any other failure marks the document failed, saves it and posts
 * DocProcessingExceptionEvent.
 */
package hu.sytalin.doculex.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.DocumentManager;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.FailedLoginException;
import hu.sytalin.doculex.bo.TokenException;
import hu.sytalin.doculex.bo.event.DocProcessingCompletedEvent;
import hu.sytalin.doculex.bo.event.DocProcessingExceptionEvent;
import hu.sytalin.doculex.bo.event.DocUploadCompletedEvent;
import hu.sytalin.doculex.bo.event.FailedLoginEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Uploads the document given by the DOC_ID extra and polls the server until it is processed. The
 * work runs on the service's worker thread, one document after the other; the service stops
 * itself when no document is left.
 */
public class DocUpDownLoadService extends IntentService {

    public static final String DOC_ID = "DOC_ID";
    private static final String CHANNEL_ID = "doc_processing";
    private static final long POLL_INTERVAL = 2000;

    public DocUpDownLoadService() {
        super("DocUpDownLoadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from API 26, so it has to show a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // The channel is created just above because from API 26 a notification must use a channel
        // that exists. The notification id must not be 0, or startForeground does not put the
        // service in the foreground.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.notification_processing))
                .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as 0. When no document is found for the id, the intent is dropped
        // and no event is posted.
        Document document = Document.getById(intent.getIntExtra(DOC_ID, 0));
        if (document == null) {
            return;
        }
        try {
            // A document without a server token has not been uploaded yet.
            if (Document.STATUS_READY.equals(document.status) || TextUtils.isEmpty(document.token)) {
                // A refused upload becomes an exception, so it ends in the general catch below,
                // which marks the document failed.
                if (!DocumentManager.upload(document)) {
                    throw new IllegalStateException("Upload refused");
                }
                EventBus.getDefault().post(new DocUploadCompletedEvent(document));
            }
            // The token is read again here, after any upload in the step above. The loop repeats
            // every POLL_INTERVAL (2000 ms) for as long as download returns false, with no limit
            // on the number of polls.
            while (!DocumentManager.download(document.token, document)) {
                Thread.sleep(POLL_INTERVAL);
            }
            EventBus.getDefault().post(new DocProcessingCompletedEvent(document));
        } catch (FailedLoginException | TokenException e) {
            Timber.w(e, "Login needed");
            EventBus.getDefault().post(new FailedLoginEvent(e));
        } catch (Throwable e) {
            Timber.e(e, "Document processing failed");
            document.status = Document.STATUS_FAILED;
            document.updateInDb();
            EventBus.getDefault().post(new DocProcessingExceptionEvent(document));
        }
    }
}
