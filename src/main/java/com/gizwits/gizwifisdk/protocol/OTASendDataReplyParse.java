/*
 * Parses an OTA firmware-data reply by reading the first byte of its payload as a status code.
 */
package com.gizwits.gizwifisdk.protocol;

/**
 * OTA固件数据回复解析
 */
public class OTASendDataReplyParse extends ProtocolBase {
    int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public OTASendDataReplyParse(byte[] content) {
        super(content);
        int index = 0;
        byte[] stateBytes = new byte[1];
        // Only the byte at offset 0 is read, so any later bytes in the payload are ignored.
        System.arraycopy(this.content, index, stateBytes, 0, stateBytes.length);
        setState(bytesToInt(stateBytes));
    }
}
