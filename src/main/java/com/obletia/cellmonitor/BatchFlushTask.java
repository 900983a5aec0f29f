package com.obletia.cellmonitor;

import java.util.ArrayList;

/**
 *  Upload of a batch of stored records.
 */
final class BatchFlushTask extends RecordUploader {

    final CellMonitor monitor;

    /**
     * Upload of one batch. It ends by clearing monitor.pendingBatch and rescheduling the upload
     * timer.
     */
    BatchFlushTask(CellMonitor mon, CallSettings cs, ArrayList<CellRecord> list) {
        super(cs, list);
        this.monitor = mon;
    }

    @Override
    final void onSuccess() {

        MeasDatabase store = monitor.recordStore;
        // This is cleared before rescheduling, so the next tick can load a new batch.
        monitor.pendingBatch = null;

        // Delete records from local storage
        for (CellRecord record : records)
            store.deleteRecord(record);

        // Schedule next run with the normal period when the store is empty,
        // otherwise continue after the default period.

        long count = store.countRecords();
        if (count == 0) {
            monitor.uploadTimer.schedule(monitor.uploadPeriod());
        }
        else {
            monitor.uploadTimer.schedule(monitor.settings.defaultPeriod);
        }
    }

    @Override
    final void onFailure() {
        // The records stay in the store and are sent again on a later tick.
        monitor.pendingBatch = null;

        // Something went wrong. Retry after the upload period
        monitor.uploadTimer.schedule(monitor.uploadPeriod());
    }
}
