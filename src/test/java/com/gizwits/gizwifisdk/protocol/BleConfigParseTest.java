/*
 * Feeds hand-built 31-byte advertisement records to BleConfigParse in a newer single-structure
 * layout and an older multi-structure layout. It checks the extracted MAC, product key and work
 * status, checks that a product-key filter rejects keys outside it, and checks that a truncated
 * record fails. It also checks that OTASendDataReplyParse reads its state byte unsigned.
 */
package com.gizwits.gizwifisdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.enumration.GizBleWorkStatusType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class BleConfigParseTest {

    private static final String PK = "00112233445566778899aabbccddeeff";
    private static final byte[] MAC = {(byte) 0xA4, (byte) 0xC1, 0x38, 0x0A, 0x1B, 0x2C};

    /**
     * Byte i is i × 0x11, so the 16 bytes written as hex give the PK string.
     */
    private static byte[] pk() {
        byte[] pk = new byte[16];
        for (int i = 0; i < 16; i++) {
            pk[i] = (byte) (i * 0x11);
        }
        return pk;
    }

    /** Newer layout: one manufacturer structure whose 26-byte payload holds length-prefixed fields. */
    private static byte[] newer() {
        byte[] adv = new byte[31];
        // Length 27 covers the 0xFF type byte plus a 26-byte payload: MAC length 6 and the MAC,
        // key length 16 and the key, then a one-byte field holding 0.
        adv[0] = 27;
        adv[1] = (byte) 0xFF;
        adv[2] = 6;
        System.arraycopy(MAC, 0, adv, 3, 6);
        adv[9] = 16;
        System.arraycopy(pk(), 0, adv, 10, 16);
        adv[26] = 1;
        adv[27] = 0;
        return adv;
    }

    /** Older layout: MAC, product key and status in separate 0xFF structures (23 bytes in all). */
    private static byte[] older() {
        byte[] adv = new byte[31];
        // Each structure length counts its 0xFF type byte: 7 is 1 + 6 MAC bytes, 17 is 1 + 16 key
        // bytes, and 2 is 1 + one status byte.
        adv[0] = 7;
        adv[1] = (byte) 0xFF;
        System.arraycopy(MAC, 0, adv, 2, 6);
        adv[8] = 17;
        adv[9] = (byte) 0xFF;
        System.arraycopy(pk(), 0, adv, 10, 16);
        adv[26] = 2;
        adv[27] = (byte) 0xFF;
        adv[28] = 5;
        return adv;
    }

    @Test
    public void newerLayoutGivesMacProductKeyAndStatus() {
        BleConfigParse parse = new BleConfigParse(newer(), Arrays.asList(PK));
        assertTrue(parse.getSuccess());
        assertEquals("A4C1380A1B2C", parse.getMac());
        assertEquals(PK, parse.getProductKey());
        assertEquals(GizBleWorkStatusType.OnBording, parse.getWorkStatus());
    }

    @Test
    public void olderLayoutGivesMacAndProductKey() {
        BleConfigParse parse = new BleConfigParse(older(), null);
        assertTrue(parse.getSuccess());
        assertEquals("A4C1380A1B2C", parse.getMac());
        assertEquals(PK, parse.getProductKey());
        // Status byte 5 maps to no work status, since the enum has only index 0.
        assertNull(parse.getWorkStatus());

        // An 8-byte MAC structure: the type byte, then 7 bytes.
        byte[] adv = new byte[31];
        adv[0] = 8;
        adv[1] = (byte) 0xFF;
        System.arraycopy(MAC, 0, adv, 2, 6);
        // The seventh MAC byte 0x3D shows up in the MAC text, so the structure length, not a fixed
        // six, sets the MAC's size.
        adv[8] = 0x3D;
        adv[9] = 17;
        adv[10] = (byte) 0xFF;
        System.arraycopy(pk(), 0, adv, 11, 16);
        parse = new BleConfigParse(adv, null);
        assertTrue(parse.getSuccess());
        assertEquals("A4C1380A1B2C3D", parse.getMac());
    }

    @Test
    public void productKeyOutsideTheFilterIsNotTaken() {
        // The record's own key is not in the filter list, so parsing reports failure and keeps no
        // key.
        BleConfigParse parse = new BleConfigParse(newer(), Collections.singletonList("ffffffffffffffffffffffffffffffff"));
        assertFalse(parse.getSuccess());
        assertNull(parse.getProductKey());

        // Older layout, one 25-byte structure: the type byte, 8 MAC bytes, then the product key.
        byte[] adv = new byte[31];
        adv[0] = 25;
        adv[1] = (byte) 0xFF;
        System.arraycopy(MAC, 0, adv, 2, 6);
        System.arraycopy(pk(), 0, adv, 10, 16);
        parse = new BleConfigParse(adv, Collections.singletonList("ffffffffffffffffffffffffffffffff"));
        assertFalse(parse.getSuccess());
        assertNull(parse.getProductKey());
    }

    @Test
    public void brokenPacketFails() {
        // Cutting the newer record to 20 bytes ends it inside the product key, which runs to byte
        // 25, so its 27-byte structure is incomplete.
        byte[] adv = Arrays.copyOf(newer(), 20);
        assertFalse(new BleConfigParse(adv, null).getSuccess());
    }

    @Test
    public void otaReplyStateIsTheFirstByteUnsigned() {
        // As a signed byte 0x81 is negative; read unsigned it is 129.
        assertEquals(0x81, new OTASendDataReplyParse(new byte[] {(byte) 0x81, 0x05}).getState());
    }
}
