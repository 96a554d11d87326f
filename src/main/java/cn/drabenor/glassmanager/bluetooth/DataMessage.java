/*
 * Frames text for the Bluetooth link. packData builds a 6-byte header (marker byte, type byte,
 * 4-byte little-endian length) followed by UTF-8 text; getDataSize and unpackData read such a
 * frame back. The NoProtocol pair skips framing and converts between strings and bytes with the
 * platform charset.
 */
package cn.drabenor.glassmanager.bluetooth;

import java.io.UnsupportedEncodingException;

public class DataMessage {
	public static final byte HEAD = 0x10;
	public static final byte TYPE_MSG = 0x41;
	public static final byte TYPE_UNKNOWN = 0x40;
	public static final int lenOfHead = 6;
	public static final int MAX_GROUP_LENGTH = 4042;
	private static final int lenOfLength = 4;

	public byte type = TYPE_UNKNOWN;
	public int length;
	public Object msg;

	// 临时将所有数据作为数据头的""+的数据传递,no protocol
	public static byte[] packDataNoProtocol(String msg) {
		return msg.getBytes();
	}

	public static String unpackDataNoProtocol(byte[] recBuffer,int len) {
		return new String(recBuffer, 0, len);
	}

	public static byte[] packData(byte type, Object msg)throws UnsupportedEncodingException {
		int bufOffset = 0;
		int readOffset = 0;
		byte[] buf = null;

		// Any type other than TYPE_MSG, or a msg that is not a String, leaves buf null, so null is
		// returned.
		switch (type) {
		case TYPE_MSG:
			if (!(msg instanceof String))
				break;
			byte[] msgbytes = msg.toString().getBytes("UTF-8");
			buf = new byte[msgbytes.length + DataMessage.lenOfHead];
			buf[bufOffset++] = HEAD;
			buf[bufOffset++] = type;
			// The length field holds the whole frame size, header included; for "hi" the buffer is
			// 8 bytes: 0x10 0x41 0x08 0x00 0x00 0x00 'h' 'i'.
			byte[] record = toByteArray(buf.length, lenOfLength);
			for (int i = 0; i < lenOfLength; i++)
				buf[bufOffset++] = record[readOffset++];
			System.arraycopy(msgbytes, 0, buf, bufOffset, msgbytes.length);
			break;
		}

		return buf;
	}

	public static int getDataSize(byte[] arr) {
		int recordLen = 0;
		// Returns 0 for a buffer without the marker, for one shorter than the header, and for any
		// type other than TYPE_MSG.
		if (arr[0] != HEAD || arr.length < DataMessage.lenOfHead)
			return recordLen;
		switch (arr[1]) {
		case TYPE_MSG:
			recordLen = toInt(new byte[] { arr[2], arr[3], arr[4], arr[5] });
			break;
		}
		return recordLen;
	}

	public static DataMessage unpackData(byte[] arr)throws UnsupportedEncodingException {
		DataMessage dm = new DataMessage();

		if (arr[0] != HEAD || arr.length < DataMessage.lenOfHead)
			return dm;

		switch (arr[1]) {
		case TYPE_MSG:
			dm.type = TYPE_MSG;
			dm.length = getDataSize(arr);
			// Text runs to the end of arr, so arr must hold exactly one frame; the stored length
			// is not used to cut it.
			dm.msg = new String(arr, DataMessage.lenOfHead, arr.length-DataMessage.lenOfHead, "UTF-8");
			break;
		}
		return dm;
	}

	/**
	 * int to little-endian byte array
	 */
	private static byte[] toByteArray(int iSource, int iArrayLen) {
		byte[] bLocalArr = new byte[iArrayLen];
		for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
			// Byte i holds bits 8i to 8i+7 of the value; 300 becomes 0x2C 0x01 0x00 0x00.
			bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
		}

		return bLocalArr;
	}

	/**
	 * little-endian byte array to int
	 */
	private static int toInt(byte[] bRefArr) {
		int iOutcome = 0;
		for (int i = 0; i < bRefArr.length; i++) {
			byte bLoop = bRefArr[i];
			// Masking with 0xFF stops negative bytes from sign-extending; 0x2C 0x01 0x00 0x00
			// gives 44 + 256 = 300.
			iOutcome += (bLoop & 0xFF) << (8 * i);
		}
		return iOutcome;
	}
}
