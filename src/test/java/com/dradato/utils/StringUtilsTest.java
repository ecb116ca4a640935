package com.dradato.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules the login and profile forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void mobileNumberTakesEightToTenCharacters() {
        assertFalse(StringUtils.isValidMobileNo("1234567"));
        assertTrue(StringUtils.isValidMobileNo("12345678"));
        assertTrue(StringUtils.isValidMobileNo("1234567890"));
        assertFalse(StringUtils.isValidMobileNo("12345678901"));
        assertFalse(StringUtils.isValidMobileNo(null));
    }

    @Test
    public void nullTextAndEmptyAreInvalid() {
        assertFalse(StringUtils.isValid("null"));
        assertFalse(StringUtils.isValid(""));
        assertTrue(StringUtils.isValid(" "));
    }

    @Test
    public void emailMustLookLikeAnAddress() {
        assertTrue(StringUtils.isValidEmail("buyer@example.com"));
        assertFalse(StringUtils.isValidEmail("buyer@"));
        assertFalse(StringUtils.isValidEmail("null"));
    }
}
