/*
 * Converts between hex text and byte arrays. hexToBytes reads two characters per byte through
 * parseHexPair, and bytesToHex writes each byte as two uppercase digits.
 */
package com.bramevo.android.similarity.utils;

public class ByteTransformUtils {

    //将数字字符串转换为byte数组,如“12345678”-->byte[]{0x12,0x34,0x56,0x78}
    public static byte[] hexToBytes(String hexString) {
        // Integer division drops an odd trailing character, e.g. "ABC" gives the single byte 0xAB.
        int len = hexString.length()/2;
        System.out.println(len);
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            //两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            byte b = parseHexPair(hexString.substring(i*2, i*2+1), hexString.substring(i*2+1, i*2+2));
            result[i] = b;
        }
        return result;
    }

    /**
     * Each character is decoded as one hex digit, and a non-hex character makes Byte.decode throw
     * NumberFormatException. The high digit is shifted left 4 and ORed with the low one, e.g. "7"
     * and "F" give 0x7F.
     */
    private static byte parseHexPair(String s, String s1){
        byte byte1=Byte.decode("0x"+s);
        byte byte2=Byte.decode("0x"+s1);
        byte aa=(byte)(byte1<<4);
        byte bb=(byte)(aa|byte2);
        return bb ;
    }


    /**
     * Covers data[start] up to but not including data[end].
     */
    public static String bytesToHex(byte[] data, int start, int end) {
        StringBuffer buf = new StringBuffer();
        for (int i = start; i < end; i++) {
            int intTmp = data[i];
            // Masking to 0..255 avoids the sign-extended form of negative bytes, so -1 becomes
            // "ff" rather than "ffffffff".
            intTmp = intTmp & 0xff;
            String strTemp = Integer.toHexString(intTmp);
            if(strTemp.length() == 1){
                buf.append("0").append(strTemp);
            }else{
                buf.append(strTemp);
            }
        }
        return buf.toString().toUpperCase(); // 大写
    }

}
