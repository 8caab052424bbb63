/*
 * Recursively empties a directory, deleting each child's contents before the child, so every
 * folder is already empty when it is removed.
 */
package org.egret.runtime.component.file;

import java.io.File;

public class FileOperation {
    /**
     * Deletes every file and folder under dir and keeps dir itself. A missing dir is left alone.
     */
    public static void deleteFilesUnderDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFilesUnderDir(file);
            file.delete();
        }
    }
}
