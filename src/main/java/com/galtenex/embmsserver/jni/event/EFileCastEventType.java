/*
 * Lists the kinds of file-cast download events and maps an integer ordinal onto one of them.
 */
package com.galtenex.embmsserver.jni.event;

public enum EFileCastEventType {
    DOWNLOADSTARTED,
    DOWNLOADPROGRESS,
    DOWNLOADFAILED,
    DOWNLOADSTOPPED,
    DOWNLOADCOMPLETED,
    DOWNLOADFILECOMPLETED,
    FECDECODINGSTARTED,
    FECDECODINGENDED,
    FILEREPAIREXPECTED,
    FILEREPAIRSTARTED,
    FILEREPAIRBYAPPLICATION,
    FILEREPAIRCANCELLED,
    DOWNLOADENDED,
    ;
    static EFileCastEventType getInstance(int i) {
        // The index is the declaration order, so 0 gives DOWNLOADSTARTED; a value outside 0..12
        // throws ArrayIndexOutOfBoundsException.
        return values()[i];
    }
}
