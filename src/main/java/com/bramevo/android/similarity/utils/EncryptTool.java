/*
 * Converts between Hashids strings and decimal ids, both directions using the same fixed salt and
 * a minimum length of 6.
 */
package com.bramevo.android.similarity.utils;

import org.hashids.Hashids;

public class EncryptTool {


    /**
     * Decodes the Hashids string and concatenates the numbers' decimal digits, e.g. ids {12, 3}
     * give "123"; on an exception the result is empty.
     */
    public static String encodeIds(String salt){
        String encryptId = "";
        try {
            long[] ids = new Hashids("HASHIDS_SALT_PLACEHOLDER", 6).decode(salt);
            for (int i=0;i<ids.length;i++) {
                encryptId += Long.toString(ids[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptId;
    }

    /**
     * Encodes one decimal id; input that does not parse as a long is returned unchanged.
     */
    public static String decodeIds(String encryptId) {
        try {
            String salt = encryptId;
            long id = Long.valueOf(salt);
            long[] salts = {id};
            salt = new Hashids("HASHIDS_SALT_PLACEHOLDER", 6).encode(salts);
            return salt;
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
            return encryptId;
        } catch (Exception e) {
            e.printStackTrace();
            return encryptId;
        }
    }


}
