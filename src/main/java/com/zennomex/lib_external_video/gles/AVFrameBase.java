/*
 * Holds a frame's presentation (pts) and decoding (dts) timestamps.
 */
package com.zennomex.lib_external_video.gles;

public class AVFrameBase {
    //显示时序
    public long pts;

    //解码时序
    public long dts;
}
