/*
 * Carries one file-cast event: its type, service id, file URI and file size. The private
 * constructor takes an int and turns that ordinal into the event type before delegating to the
 * public one.
 */
package com.galtenex.embmsserver.jni.event;

public class FileCastInfo {
    private final EFileCastEventType type;
    private int fileSize;
    private String szServiceId;
    private String szFileUri;

    private FileCastInfo(int i, String service_id, String file_uri, int file_size) {
        // The ordinal goes through EFileCastEventType.getInstance, so that method's range limit
        // applies here too.
        this(EFileCastEventType.getInstance(i), service_id, file_uri, file_size);
    }

    public FileCastInfo(EFileCastEventType type, String service_id, String file_uri, int file_size) {
        this.type = type;
        this.szServiceId = service_id;
        this.szFileUri = file_uri;
        this.fileSize = file_size;
    }

    public EFileCastEventType getEventType() { return type; }
    public String getServiceId() { return szServiceId; }
    public String getFileUri() { return szFileUri; }
    public int getFileSize() { return fileSize; }
}
