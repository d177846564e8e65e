/*
 * Fetches one URL with an HTTP GET and reads the whole body into memory. When run, it reports
 * either the bytes or a failure to its listener. When it is scheduled repeatedly, each run opens a
 * fresh connection to the same URL.
 */
package com.galtenex.embmsserver.update;

import android.util.Log;

import com.galtenex.embmsserver.update.event.IDownloadTaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {

    private final String TAG = "EweMBMSServer_DownloadTask";

    private final URL url;
    private IDownloadTaskListener listener;

    public DownloadTask(URL url, IDownloadTaskListener listener) {
        this.url = url;
        this.listener = listener;
    }

    protected byte[] doInBackground(URL... urls) {
        byte[] res = null;
        Log.v(TAG, "Starting download " + urls[0]);
        try (InputStream stream = downloadUrl(urls[0])) {
            res = readBytes(stream);
        } catch (IOException e) {
            Log.w(TAG, "Download URL failed");
        }
        return res;
    }

    private InputStream downloadUrl(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        // Asks the server to close the connection after the response; reads give up after 10 s
        // without data and connecting gives up after 15 s.
        conn.setRequestProperty("connection", "close");
        conn.setReadTimeout(10000 );
        conn.setConnectTimeout(15000 );
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        return conn.getInputStream();
    }

    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 32768;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        // Copies in 32 KiB chunks until end of stream, so the whole body is held in memory; an
        // empty body yields an empty, non-null array.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    @Override
    public void run() {
        byte[] res = null;
        Log.v(TAG, "Starting download " + url);
        try (InputStream stream = downloadUrl(url)) {
            res = readBytes(stream);
        } catch (IOException e) {
            Log.w(TAG, "Download URL failed");
        }
        // Only an IOException leaves res null, so an empty response still counts as complete. The
        // callback runs on whatever thread calls run, such as an executor worker.
        if (res != null) {
            listener.downloadComplete(res);
        } else {
            listener.downloadFailed();
        }
    }

}
