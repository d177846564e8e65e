/*
 * Stand-in for the modem service app (com.galtenex.embmsmodemservice), which is not here. It drives
 * no modem: every request returns 0 (3 for a missing TMGI) and is answered at once through the registered listener, as the
 * modem service would. It keeps the sessions it was asked to activate: all of them make the
 * available list, the ones not deactivated since the active list. A run registers its binder with
 * Robolectric for the component EmbmsALJNI binds (Android's part in binding).
 */
package com.galtenex.embmsmodemservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class EwEmbmsModemService extends Service {

    public static final String INTERFACE_NAME = "rmnet_embms0";
    private static final int SUCCESS = 0;
    private static final int ERROR_ALREADY_DONE = 2;
    private static final int ERROR_INVALID_PARAMETER = 3;

    private IEwEmbmsModemServiceListener listener;
    private final Map<String, byte[]> available = new LinkedHashMap<>();
    private final Map<String, byte[]> active = new LinkedHashMap<>();

    private final IEwEmbmsModemService.Stub binder = new IEwEmbmsModemService.Stub() {
        @Override
        public int registerListener(IEwEmbmsModemServiceListener l) {
            listener = l;
            return SUCCESS;
        }

        @Override
        public int deregisterListener(IEwEmbmsModemServiceListener l) {
            if (listener != null && l != null && listener.asBinder() == l.asBinder()) {
                listener = null;
            }
            return SUCCESS;
        }

        @Override
        public int enable() throws RemoteException {
            if (listener != null) listener.enableEmbmsResponse(SUCCESS, INTERFACE_NAME, 0);
            return SUCCESS;
        }

        @Override
        public int disable() throws RemoteException {
            if (listener != null) listener.disableEmbmsResponse(SUCCESS);
            return SUCCESS;
        }

        @Override
        public synchronized int activateSession(byte[] tmgi, int priority, EwEmbmsModemServiceSessionInfo[] sessionInfo) throws RemoteException {
            if (tmgi == null) return ERROR_INVALID_PARAMETER;
            String key = key(tmgi);
            int response = active.containsKey(key) ? ERROR_ALREADY_DONE : SUCCESS;
            available.put(key, tmgi);
            active.put(key, tmgi);
            if (listener != null) listener.activateSessionResponse(response, tmgi);
            return SUCCESS;
        }

        @Override
        public synchronized int deactivateSession(byte[] tmgi) throws RemoteException {
            if (tmgi == null) return ERROR_INVALID_PARAMETER;
            int response = active.remove(key(tmgi)) != null ? SUCCESS : ERROR_ALREADY_DONE;
            if (listener != null) listener.deactivateSessionResponse(response, tmgi);
            return SUCCESS;
        }

        @Override
        public synchronized int getAvailableSessionList() throws RemoteException {
            if (listener != null) listener.availableSessionListNotification(join(available.values()));
            return SUCCESS;
        }

        @Override
        public synchronized int getActiveSessionList() throws RemoteException {
            if (listener != null) listener.activeSessionListNotification(join(active.values()));
            return SUCCESS;
        }

        @Override
        public int getCoverage() throws RemoteException {
            if (listener != null) listener.broadcastCoverageNotification(0);
            return SUCCESS;
        }

        @Override
        public int getSignalStrength() throws RemoteException {
            if (listener != null) {
                listener.signalStrengthResponse(SUCCESS, 0, 0, new float[0], new float[0], new int[0], new byte[0]);
            }
            return SUCCESS;
        }
    };

    private static String key(byte[] tmgi) {
        return new BigInteger(1, tmgi).toString(16) + "/" + tmgi.length;
    }

    private static byte[] join(Collection<byte[]> tmgis) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] tmgi : tmgis) {
            out.write(tmgi, 0, tmgi.length);
        }
        return out.toByteArray();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
