package com.mivorio.dev248677.app232196;

/**
 * Follows one FileDownloader download: HttpDownloader reports its progress here and stops once
 * aborted is set.
 */
final class DownloadProgressListener {
    final FileDownloader service;
    final String fromUri;
    volatile boolean aborted;

    DownloadProgressListener(FileDownloader service, String fromUri) {
        this.service = service;
        this.fromUri = fromUri;
    }

    void onProgress(long bytesDownloaded, long totalBytes) {
        service.broadcastProgress(fromUri, bytesDownloaded, totalBytes);
    }
}
