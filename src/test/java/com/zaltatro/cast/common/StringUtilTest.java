package com.zaltatro.cast.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {
    /** Chinese in a cast URL is percent-encoded (UTF-8); ASCII, reserved characters included, stays. */
    @Test
    public void filterSpecChineseEncodesOnlyNonAscii() {
        assertEquals("http://h:8080/%E6%AD%8C.mp3?a=1&b=%20",
                StringUtil.filterSpecChinese("http://h:8080/歌.mp3?a=1&b=%20"));
    }
}
