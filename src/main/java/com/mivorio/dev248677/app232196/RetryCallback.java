package com.mivorio.dev248677.app232196;

/**
 * Told when loading a stream failed: the stream URL found for it (null, empty or "unspecified" when none) and
 * the primary content URL to fall back to.
 */
interface RetryCallback {
    void onRetry(String streamUrl, String primaryContentUrl);
}
