package com.zennomex.zennomex.common.zegos.Beans;

import java.io.Serializable;

/**
 * A meeting participant. cancamera and canspeak hold "true" or "false".
 */
public class ZgJoinPeer implements Serializable {
    public String id;
    public String displayname;
    public String cancamera;
    public String canspeak;

    public String getId() {
        return id;
    }
}
