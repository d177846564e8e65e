/*
 * Download callback: the received bytes on success, or a failure signal.
 */
package com.galtenex.embmsserver.update.event;

public interface IDownloadTaskListener{
  public void downloadComplete(byte[] data);
  public void downloadFailed();
}
