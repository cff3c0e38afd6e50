/*
 * Checks UpdateInfo.haveNewer. The offered version is parsed from JSON as the app reads it, and
 * the installed version is set afterwards; each pair shows that versions are compared part by part
 * as numbers.
 */
package com.gh.housecar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gh.housecar.bean.setting.UpdateInfo;
import com.google.gson.Gson;

import org.junit.Test;

public class UpdateInfoTest {

    @Test
    public void newerIsComparedNumberByNumber() {
        assertTrue(info("1.10", "1.9").haveNewer());
        assertTrue(info("1.2.0", "1.1.91").haveNewer());
        assertTrue(info("2", "1.9.9").haveNewer());
        // 1.2 offered against 1.2.0 installed is not newer, so a missing trailing part does not
        // make the installed version count as older.
        assertFalse(info("1.2", "1.2.0").haveNewer());
        assertFalse(info("1.1.91", "1.1.91").haveNewer());
        // 9 against 91 is compared as numbers, so 1.1.9 is not newer even though it would sort
        // after 1.1.91 as text.
        assertFalse(info("1.1.9", "1.1.91").haveNewer());
        assertFalse(info("1.9", "1.10").haveNewer());
    }

    /** As the app reads update.txt: the offered version from the file, the installed one set after. */
    private static UpdateInfo info(String ver, String curVer) {
        UpdateInfo info = new Gson().fromJson("{\"ver\":\"" + ver + "\"}", UpdateInfo.class);
        info.setCurVer(curVer);
        return info;
    }
}
