/*
 * Copies an HTTP response body into a local file, reporting progress to a DownloadProgressListener
 * and checking its aborted flag between chunks. The status and MIME type are checked before the
 * file is opened. The complete flag decides in the finally block whether the partial file is
 * deleted.
 */
package com.mivorio.dev248677.app232196;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a URL to a file with an HTTP GET.
 */
final class HttpDownloader {
    private HttpDownloader() {
    }

    /**
     * Fails on an HTTP error status and on a Content-Type in unacceptableMimeTypes. A download
     * that fails or is aborted leaves no file behind.
     */
    static void fetch(String url, File to, String acceptHeader, Collection<String> unacceptableMimeTypes,
            DownloadProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // With a null acceptHeader no Accept header is set and the connection's default is
            // used.
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            String type = connection.getContentType();
            // Only the media type is compared, lower-cased without parameters: "Audio/MPEG;
            // charset=x" becomes "audio/mpeg". A missing Content-Type becomes "".
            String mimeType = type != null ? type.split(";")[0].trim().toLowerCase() : "";
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Unacceptable MIME type " + mimeType + " for " + url);
            }
            // getContentLength() returns -1 when the length is unknown, so listeners may receive a
            // total of -1.
            long total = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(to);
            boolean complete = false;
            try {
                byte[] buffer = new byte[16384];
                // The aborted flag is read before each read, so an abort takes effect after the
                // current chunk of at most 16384 bytes.
                for (int n; !listener.aborted && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                }
                // Stays false if any read or write throws, so an exception also deletes the file.
                complete = !listener.aborted;
            } finally {
                out.close();
                in.close();
                if (!complete) {
                    to.delete();
                }
            }
        } finally {
            // Runs on every path, including the early status and MIME type failures.
            connection.disconnect();
        }
    }
}
