package com.mivorio.dev248677.app232196;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status page ("7.html") that a live stream's SHOUTcast-style server keeps beside the stream, and
 * answers its StreamInfoCallback with the StreamStatus read from it. A cancelled task does not answer.
 */
public class StreamInfoTask extends AsyncTask<String, Void, StreamStatus> implements TrackInfoTask {
    private static final String END_OF_BODY = "</body>";

    private final StreamInfoCallback callback;

    public StreamInfoTask(StreamInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamStatus doInBackground(String... urls) {
        String streamUrl = urls[0];
        String statusUrl = (streamUrl.endsWith("/") ? streamUrl : streamUrl + "/") + "7.html";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(statusUrl).openConnection();
            // SHOUTcast servers hand the status page only to browsers; others get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return StreamStatus.empty();
                }
                // Reads up to the end of the body, whether or not the server then closes the connection.
                Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
                StringBuilder page = new StringBuilder();
                CharRingBuffer tail = new CharRingBuffer(END_OF_BODY.length());
                int c;
                while (!isCancelled() && !tail.endsWith(END_OF_BODY) && (c = in.read()) != -1) {
                    page.append((char) c);
                    tail.addLast((char) c);
                }
                return StreamStatus.parse(streamUrl, page.toString());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return StreamStatus.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamStatus status) {
        callback.onStreamInfo(status);
    }
}
