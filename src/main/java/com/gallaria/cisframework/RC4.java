package com.gallaria.cisframework;

/**
 * RC4, the format of the CISFrameworkData config asset. It works on the chars of the text, each
 * taken as one byte, so the same call encodes and decodes.
 */
public class RC4
{
    public static String Encrypt(String data, String key)
    {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++)
            s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key.charAt(i % key.length()) & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        StringBuilder out = new StringBuilder(data.length());
        for (int n = 0, i = 0, j = 0; n < data.length(); n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out.append((char) (data.charAt(n) ^ s[(s[i] + s[j]) & 0xff]));
        }
        return out.toString();
    }
}
