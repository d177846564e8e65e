package com.galtenex.embmsmodemservice;

import com.galtenex.embmsmodemservice.EwEmbmsModemServiceSessionInfo;
import com.galtenex.embmsmodemservice.IEwEmbmsModemServiceListener;

/**
 * Requests to the modem service app. Each returns 0 when accepted; answers arrive through the
 * registered listener.
 */
interface IEwEmbmsModemService {
    int registerListener(IEwEmbmsModemServiceListener listener);
    int deregisterListener(IEwEmbmsModemServiceListener listener);
    int enable();
    int disable();
    int activateSession(in byte[] tmgi, int priority, in EwEmbmsModemServiceSessionInfo[] sessionInfo);
    int deactivateSession(in byte[] tmgi);
    int getAvailableSessionList();
    int getActiveSessionList();
    int getCoverage();
    int getSignalStrength();
}
