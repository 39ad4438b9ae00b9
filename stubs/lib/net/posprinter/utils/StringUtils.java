/*
 * Stand-in for the POS printer SDK's net.posprinter.utils.StringUtils (the SDK is not served
 * here): text as the printer reads it, in its Chinese encoding GBK.
 */
package net.posprinter.utils;

import java.nio.charset.Charset;

public class StringUtils {

    public static byte[] strTobytes(String str) {
        return str.getBytes(Charset.forName("GBK"));
    }
}
