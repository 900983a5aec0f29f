/*
 * Single callback that tells the caller which file an export wrote, or that the export failed.
 */
package com.beltarex.gsmlib.export;

import java.io.File;

public interface ExportListener {
    /**
     * @param file the written file, or null when the export failed
     */
    void onExported(File file);
}
