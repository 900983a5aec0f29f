/*
 * Receives the user's feedback and the ping, download, upload and peak results, each given as
 * user, channel and peak longs.
 */
package com.obletia.client;

public interface MeasurementListener
{
    void onPingResult(long user, long channel, long peak);

    void onFeedback(FeedbackReport feedback);

    void onDownloadResult(long user, long channel, long peak);

    void onUploadResult(long user, long channel, long peak);

    void onPeakResult(long user, long channel, long peak);
}
