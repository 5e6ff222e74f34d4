/*
 * Handles one intent at a time on the IntentService worker thread. It reads the item, folder and
 * type extras and refuses a missing or live item or unavailable storage. Otherwise it copies the
 * audio into the public folder for the type, registers the copy in the media store and makes its
 * content URI the default sound of that type. The reply intent is built before the work starts, so
 * success and any IOException from a step end in the same single broadcast, with only the action
 * and the message differing.
 */
package com.mivorio.dev248677.app232196;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the ringtone, notification sound or alarm sound (RINGTONE_TYPE, a RingtoneManager
 * type). The AUDIO_ITEM's audio, an asset under AUDIO_FOLDER or a URL, is copied to the matching
 * folder on external storage and added to the media store. Answers with the broadcast
 * SetRingtoneService.RINGTONE_SET, or SetRingtoneService.ERROR with extra.ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        // The name is given to the worker thread that IntentService creates.
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev248677.app232196.SetRingtoneService.AUDIO_FOLDER");
        // Without the extra the service sets the phone ringtone; the value is compared against the
        // RingtoneManager TYPE_ constants below.
        int type = intent.getIntExtra("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_TYPE",
            RingtoneManager.TYPE_RINGTONE);
        Intent result = new Intent("com.mivorio.dev248677.app232196.SetRingtoneService.RINGTONE_SET");
        // A broadcast matches a receiver only if the filter lists every category of the intent, so
        // listeners must declare CATEGORY_DEFAULT.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A live item has no file behind it, so it is refused before anything is written.
            if (item == null || item.getMode().isLive()) {
                throw new IOException("No audio file to set");
            }
            if (!CacheSettings.isStorageAvailable()) {
                throw new IOException("External storage is not available");
            }
            // TYPE_NOTIFICATION picks Notifications and TYPE_ALARM picks Alarms; every other
            // value, the default TYPE_RINGTONE included, falls through to Ringtones.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            // The file takes the last segment of the item URI, so ".../files/news.mp3" becomes
            // news.mp3 in that folder, replacing any file of the same name.
            File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
            copy(item, folder, file);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            // An extension that URLConnection does not know falls back to audio/mpeg.
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            // At most one of the three flags is true, matching the folder chosen above.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("Unable to add " + file + " to the media store");
            }
            // Reached only after the copy and the insert have succeeded, so a failed step leaves
            // the current default sound as it was.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException e) {
            result.setAction("com.mivorio.dev248677.app232196.SetRingtoneService.ERROR");
            result.putExtra("com.mivorio.dev248677.app232196.extra.ERROR_MESSAGE", e.getMessage());
        }
        sendBroadcast(result);
    }

    /** An asset is opened as folder/uri (the uri alone without a folder), anything else as a URL. */
    private void copy(AudioItem item, String folder, File to) throws IOException {
        String uri = item.getUri();
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        }
        else {
            in = new URL(uri).openStream();
        }
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[16384];
            // Copies in 16 KiB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The finally closes both streams also when a read or write throws.
            out.close();
            in.close();
        }
    }
}
