package com.lanmetra.util.security;

import com.lanmetra.util.FormatUtil;

/**
 * SHA-1 hashes of text.
 */
public class SHA1
{
    /**
     * @return the lower-case hex SHA-1 of the UTF-8 bytes of the text, or null for null text.
     */
    public static String createHashFromText(String text)
    {
        return FormatUtil.sha1Hex(text);
    }
}
