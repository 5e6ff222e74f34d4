package com.mivorio.dev248677.app232196;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of an audio asset (opened under the playlist's folder) and answers its TrackInfoCallback.
 * A cancelled task does not answer.
 */
public class AssetMetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements TrackInfoTask {
    private final TrackInfoCallback callback;

    public AssetMetadataTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackMetadata doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return TrackMetadata.read(retriever, null);
        } catch (RuntimeException e) {
            return TrackMetadata.empty();
        } finally {
            RemoteMetadataTask.release(retriever);
            try {
                files[0].close();
            } catch (IOException e) {
                // the descriptor is gone either way
            }
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        callback.onTrackInfo(metadata);
    }
}
