/*
 * Computes a CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001 (the Modbus variant)
 * and checks it against a frame's last two bytes, which carry the CRC low byte first.
 */
package com.pridalin.thickness.other;

import com.blankj.utilcode.util.ConvertUtils;

public class CRC16Util {

    /**
     * Returns uppercase hex without leading zeros, so a CRC of 0x0A3F gives A3F.
     */
    private static String getCRC(byte[] bytes) {
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for (i = 0; i < bytes.length; i++) {
            // The mask stops negative bytes from sign-extending: 0xAB, which is -85 as a byte, is
            // XORed in as 171.
            CRC ^= bytes[i] & 0xff;
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) != 0) {
                    CRC >>= 1;
                    CRC ^= POLYNOMIAL;
                } else {
                    CRC >>= 1;
                }
            }
        }
        return Integer.toHexString(CRC).toUpperCase();
    }


    /**
     * Same CRC, left-padded to four hex digits, so A3F becomes 0A3F.
     */
    public static String getCRC2(byte[] bytes) {
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for (i = 0; i < bytes.length; i++) {
            CRC ^= bytes[i] & 0xff;
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) != 0) {
                    CRC >>= 1;
                    CRC ^= POLYNOMIAL;
                } else {
                    CRC >>= 1;
                }
            }
        }
        String result = Integer.toHexString(CRC).toUpperCase();
        if (result.length() != 4) {
            StringBuffer sb = new StringBuffer("0000");
            result = sb.replace(4 - result.length(), 4, result).toString();
        }
        return result;
    }

    
    /**
     * Swaps the last two bytes into high-first order and compares them with both CRC forms, so a
     * CRC with a leading zero digit matches only the padded one. For example, trailing bytes 3F 0A
     * give 0A3F. A frame shorter than two bytes throws inside the try, which yields false.
     */
    public static boolean checkCRC16(byte[] data) {
        boolean result = false;
        try {
            byte[] signBytes = new byte[2];
            signBytes[0] = data[data.length - 1];
            signBytes[1] = data[data.length - 2];
            String sign = ConvertUtils.bytes2HexString(signBytes);
            byte[] payload = new byte[data.length - 2];
            System.arraycopy(data, 0, payload, 0, payload.length);
            String CRC16 = getCRC(payload);

            result = CRC16.equals(sign);
            if (!result) {
                String CRC16_2 = getCRC2(payload);
                result = CRC16_2.equals(sign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
