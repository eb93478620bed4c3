/*
 * Parses a Bluetooth advertisement into a MAC string, a product key and a work status, all set by
 * the constructor and read afterward through the getters. The constructor walks the
 * length-prefixed records, keeps each one, and concatenates the bodies of those whose first byte
 * is 0xFF. The merged size picks the parser: 22 to 24 bytes goes to oldParseAdv, over 24 goes to
 * parseAdv, and anything smaller leaves every field unset. Success requires both a MAC and a
 * product key that isMatchPk accepted.
 */
package com.gizwits.gizwifisdk.protocol;

import com.gizwits.gizwifisdk.api.Utils;
import com.gizwits.gizwifisdk.enumration.GizBleWorkStatusType;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙配置广播包解析
 */
public class BleConfigParse extends ProtocolBase{
	
	public BleConfigParse(byte[] adv, List<String> filterPkList) {
		if(adv == null){
			return;
		}
        this.filterPkList = filterPkList;
		int index = 0;
		byte[] pBytes = new byte[0];
		List<byte[]> detailByte = new ArrayList<byte[]>();
		try {
			// The walk stops at a zero length byte; reading past the array or a negative length
			// throws, and the catch returns with success still false.
			while(adv[index] != 0x00){
				int length = adv[index];
				byte[] tmpBytes = new byte[length];
				System.arraycopy(adv, index + 1, tmpBytes, 0, tmpBytes.length);
	            detailByte.add(tmpBytes);
	            // Only records starting with 0xFF contribute, minus that first byte; for example,
	            // a 7-byte record adds 6 bytes to pBytes.
	            if((tmpBytes[0] & 0xFF) == 0xFF){
	            	byte[] tmp = new byte[tmpBytes.length - 1];
	            	System.arraycopy(tmpBytes, 1, tmp, 0, tmp.length);
	            	pBytes = byteMergerAll(pBytes, tmp);	
	            }					  
	            index = index + length + 1;
			}
		} catch (Exception e) {
			return;
		}
		// The old layout reads the saved records rather than pBytes, so the merged size only
		// selects it.
		if(pBytes.length >= 22 && pBytes.length <= 24){
			oldParseAdv(detailByte);
		}
		if(pBytes.length > 24){
			parseAdv(pBytes);
		}
		if(mac != null && productKey != null){
			success = true;
		}
	}
	
	/**
	 * @description 处理并获取mac、productkey
	 */
	private void parseAdv(byte[] bytes){		
		if(bytes == null){
			return;
		}
		
		if(bytes.length == 0){
			return;
		}
		
		// pBytes is read again as its own length-prefixed fields; a zero or negative length, or a
		// field that overruns the array, ends parsing and keeps whatever was found so far.
		for(int index = 0; index <= bytes.length - 1; ){
            int length = bytes[index];
            
            if(length <= 0){
            	return;
            }
            
            if(bytes.length < (length + index + 1)){
            	return;
            }
            
			byte[] tmpBytes = new byte[length];
			System.arraycopy(bytes, index + 1, tmpBytes, 0, tmpBytes.length);
			
			// A 6 to 8 byte field is taken as the MAC; a 16-character hex result is cut to 15
			// characters.
			if(length >= 6 && length <= 8){
				String tmp = bytesToHexString(tmpBytes, "");
	            if(tmp.length() == 16){
		            tmp = tmp.substring(0, (tmp.length() - 1));
                }
				mac = tmp;
			}
			
			// The key is lower-cased so it can match the filter entries.
			if(length == 16){
				String tmpPk = bytesToHexString(tmpBytes, "").toLowerCase();
				if (isMatchPk(tmpPk)) {
					productKey = tmpPk;
				}
			}

			// A one-byte field is the work status, read as unsigned.
			if(length == 0x01){
				workStatus = GizBleWorkStatusType.valueOf(tmpBytes[0] & 0x000000FF);
			}
			
			index = index + length + 1;
		}
	}

    private boolean isMatchPk(String tmpPk) {
        // A null or empty filter accepts every key; otherwise the key must appear exactly as
        // listed.
        if (filterPkList == null || filterPkList.size() == 0) {
            return true;
        }
        if (filterPkList.contains(tmpPk)) {
            return true;
        }
        return false;
    }

    /**
	 * 老设备蓝牙广播包协议解析
	 */
	private void oldParseAdv(List<byte[]> detailByte){
		for (int i = 0; i < detailByte.size(); i++) {
			byte[] tmpBytes = detailByte.get(i);
			// The size of each 0xFF record names its content: 7 or 8 bytes is a MAC, 17 a product
			// key, 25 a MAC and key together, and 2 a work status. Later records overwrite earlier
			// values.
			if ((tmpBytes[0] & 0xFF) == 0xFF) {
            	if(tmpBytes.length == 7 || tmpBytes.length == 8){
            		if(tmpBytes.length == 7){
						byte[] tmp = new byte[6];
						System.arraycopy(tmpBytes, 1, tmp, 0, 6);
						mac = Utils.bytesToHexString(tmp, "");
                	}else if(tmpBytes.length == 8){
						byte[] tmp = new byte[7];
						System.arraycopy(tmpBytes, 1, tmp, 0, 7);
						mac = Utils.bytesToHexString(tmp, "");
                	}
            	}
            }
            if ((tmpBytes[0] & 0xFF) == 0xFF && tmpBytes.length == 17) {
				byte[] tmp = new byte[16];
				System.arraycopy(tmpBytes, 1, tmp, 0, 16);
				String tmpPk = Utils.bytesToHexString(tmp, "").toLowerCase();
				if (isMatchPk(tmpPk)) {
					productKey = tmpPk;
				}
            }
            if ((tmpBytes[0] & 0xFF) == 0xFF && tmpBytes.length == 25) {
				byte[] macTmp = new byte[8];
				System.arraycopy(tmpBytes, 1, macTmp, 0, 8);
				// The eight MAC bytes follow the marker and their hex text is cut to 15
				// characters; the key takes record bytes 9 to 24.
				mac = Utils.bytesToHexString(macTmp, "").substring(0, 15);

				byte[] pkTmp = new byte[16];
				System.arraycopy(tmpBytes, 9, pkTmp, 0, 16);
				String tmpPk = Utils.bytesToHexString(pkTmp, "").toLowerCase();
				if (isMatchPk(tmpPk)) {
					productKey = tmpPk;
				}
            }
            
            if((tmpBytes[0] & 0xFF) == 0xFF && tmpBytes.length == 2){     
				workStatus = GizBleWorkStatusType.valueOf(tmpBytes[1] & 0x000000FF);
            }
		}
	}
	
    private boolean success = false;
    
	public boolean getSuccess() {
		return success;
	}
	
	private String productKey;
	
	public String getProductKey() {
		return productKey;
	}
	
	private String mac;
	
	public String getMac() {
		return mac;
	}
	
	/**
	 * Stays OnBording unless a status field is parsed.
	 */
	private GizBleWorkStatusType workStatus = GizBleWorkStatusType.OnBording;
	
	public GizBleWorkStatusType getWorkStatus() {
		return workStatus;
	}

    private List<String> filterPkList;
}
