/*
 * Base for frame consumers: subclasses receive format changes and frames, and keep a connected
 * flag.
 */
package com.zennomex.lib_external_video.gles;

public abstract class SinkConnector<T> {
    /**
     * Volatile so isConnected sees changes made on other threads.
     */
    private volatile boolean mConnected = false;

    protected void onConnected() {
        mConnected = true;
    }

    protected synchronized void onDisconnect() {
        mConnected = false;
    }

    public abstract void onFormatChanged(Object object);

    public abstract void onFrameAvailable(T frame);

    public boolean isConnected() {
        return mConnected;
    }
}
