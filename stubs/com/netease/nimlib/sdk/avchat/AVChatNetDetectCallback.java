/* Stand-in for the NetEase AV SDK's AVChatNetDetectCallback: receives one network quality measurement (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat;

public interface AVChatNetDetectCallback {
    /**
     * @param id     the detect id returned by AVChatNetDetector.startNetDetect
     * @param code   status code, 200 when the measurement ran
     * @param loss   packet loss in percent (0-100)
     * @param rttMin minimum latency in ms
     * @param rttMax maximum latency in ms
     * @param rttAvg average latency in ms
     * @param mdev   jitter in ms (mean absolute deviation from the average)
     * @param info   free text about the measurement
     */
    void onDetectResult(String id, int code, int loss, int rttMin, int rttMax, int rttAvg, int mdev, String info);
}
