/*
 * Registry of file-cast listeners that hands each FileCastInfoEvent to every registered listener
 * in insertion order, synchronizing on the list.
 */
package com.galtenex.embmsserver.jni.event;

import com.galtenex.embmsserver.jni.IFileCastInfo;

import java.util.ArrayList;

public class ModuleFileCastInfo implements IFileCastInfo {

    private ArrayList<IFileCastInfoListener> all_file_cast_info_listeners;

    public ModuleFileCastInfo() {
        all_file_cast_info_listeners = new ArrayList<IFileCastInfoListener>();
    }

    @Override
    public void addFileCastInfoListener(IFileCastInfoListener listener) {
        synchronized (all_file_cast_info_listeners) {
            // Duplicates are kept, and remove takes out only one occurrence.
            all_file_cast_info_listeners.add(listener);
        }
    }

    @Override
    public void removeFileCastInfoListener(IFileCastInfoListener listener) {
        synchronized (all_file_cast_info_listeners) {
            all_file_cast_info_listeners.remove(listener);
        }
    }

    public void fireFileCastInfoReceivedEvent(FileCastInfoEvent event) {
        synchronized (all_file_cast_info_listeners) {
            // Delivery holds the list lock, so registration from other threads blocks until it
            // finishes.
            for (IFileCastInfoListener l : all_file_cast_info_listeners){
                try {
                    // Listener exceptions are dropped so one failing listener does not stop the
                    // others.
                    l.fileCastInfoReceived(event);
                } catch (Exception e) {
                }
            }
        }

    }

}
