/*
 * Callback for the end of an import, which receives the finished task itself.
 */
package com.beltarex.util;

/**
 * Told when a cell location import has finished.
 */
public interface ImportListener {
    void onImportFinished(CellLocationImportTask task);
}
