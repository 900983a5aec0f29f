/*
 * Two-callback interface for following a cell import from its progress text to its final count.
 */
package com.beltarex.gsmlib.importer;

/**
 * Receives the progress messages and the final row count of a CellImportTask.
 */
public interface ImportListener {
    void onImportProgress(String message);

    void onImportFinished(int count);
}
