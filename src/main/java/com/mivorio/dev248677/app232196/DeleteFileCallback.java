/*
 * Completion handler for deleting one cached file of an AudioCacheService, remembering its key and
 * file name.
 */
package com.mivorio.dev248677.app232196;

final class DeleteFileCallback implements FileDeleteCallback {
    final AudioCacheService service;
    final String key;
    final String fileName;

    DeleteFileCallback(AudioCacheService service, String key, String fileName) {
        this.service = service;
        this.key = key;
        this.fileName = fileName;
    }

    @Override
    public final void onDeleted(boolean deleted) {
        // On success the entry is marked unavailable and reset to READY before the deletion is
        // broadcast; on failure only an error message naming the file is broadcast.
        if (deleted) {
            service.cacheStore.setAvailable(key, false);
            service.cacheStore.setStatus(key, CacheState.READY);
            service.broadcastDeleted(key, fileName);
        } else {
            this.service.broadcastErrorMessage(key, "Unable to delete file: '" + fileName + "'");
        }
    }
}
