/*
 * Holds a parser's raw byte content and supplies byte helpers. Big-endian unsigned conversion and
 * hex formatting delegate to Utils, and merging joins arrays in argument order.
 */
package com.gizwits.gizwifisdk.protocol;

import com.gizwits.gizwifisdk.api.Utils;

/**
 * 协议解析基类
 */
public class ProtocolBase {

	protected byte[] content;

	public ProtocolBase() {
	}

	public ProtocolBase(byte[] content) {
		this.content = content;
	}

	/**
	 * 大端无符号字节转整数
	 */
	public int bytesToInt(byte[] bytes) {
		return Utils.toInt(bytes);
	}

	public String bytesToHexString(byte[] bytes, String separator) {
		return Utils.bytesToHexString(bytes, separator);
	}

	/**
	 * 按顺序合并多个字节数组
	 */
	public byte[] byteMergerAll(byte[]... values) {
		// The lengths are summed first so the result is allocated once; a null element throws on
		// its length.
		int length = 0;
		for (byte[] value : values) {
			length += value.length;
		}
		byte[] all = new byte[length];
		int position = 0;
		for (byte[] value : values) {
			System.arraycopy(value, 0, all, position, value.length);
			position += value.length;
		}
		return all;
	}
}
