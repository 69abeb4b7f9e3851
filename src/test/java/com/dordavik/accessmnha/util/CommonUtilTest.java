/*
 * Pins isNullorEmpty to treating null and "" as empty while a single space counts as not empty.
 */
package com.dordavik.accessmnha.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void onlyNullAndEmptyAreEmpty() {
        assertTrue(CommonUtil.isNullorEmpty(null));
        assertTrue(CommonUtil.isNullorEmpty(""));
        assertFalse(CommonUtil.isNullorEmpty(" "));
    }
}
