/*
 * Receives whether FileDeleteTask's delete call removed the file.
 */
package com.mivorio.dev248677.app232196;

public interface FileDeleteCallback {
    void onDeleted(boolean deleted);
}
