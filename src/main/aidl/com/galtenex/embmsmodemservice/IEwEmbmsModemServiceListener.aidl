package com.galtenex.embmsmodemservice;

/**
 * Responses and notifications of the modem service.
 */
interface IEwEmbmsModemServiceListener {
    void enableEmbmsResponse(int responseCode, String deviceName, int disableDelayInSec);
    void disableEmbmsResponse(int responseCode);
    void activateSessionResponse(int responseCode, in byte[] TMGI);
    void deactivateSessionResponse(int responseCode, in byte[] TMGI);
    void availableSessionListNotification(in byte[] tmgiList);
    void activeSessionListNotification(in byte[] tmgiList);
    void broadcastCoverageNotification(int state);
    void cellGlobalIdNotification(String mcc, String mnc, String cellId);
    void serviceAreaIDListNotification(in int[] campedSAIList, in int[] numberofSAIperGroup, in int[] availableSAIList);
    void timeResponse(int responseCode, long timeMseconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, long localTimeOffset);
    void signalStrengthResponse(int responseCode, int ArrayCount, int MBSFN_Area_Id, in float[] SNR, in float[] excessSNR, in int[] numberofTMGIperMBSFN, in byte[] ActiveTMGIList);
}
