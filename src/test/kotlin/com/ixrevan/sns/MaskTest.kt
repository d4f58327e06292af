/*
 * Checks a phone mask for country code 1. Preparing it turns each separator into a space, so
 * "(###) ###-####" becomes "### ### ####". The number must then fill one of the masks exactly.
 */
package com.ixrevan.sns

import com.ixrevan.sns.core.data.model.remote.Mask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaskTest {

    @Test
    fun masksCountDigitsAfterTheCountryCode() {
        val mask = Mask("1", listOf("(###) ###-####", "### ####")).preparedMask()
        assertEquals(listOf("### ### ####", "### ####"), mask.masks)
        // Keeps only the digits after the country code: "+1 (202) 555-0123" gives "2025550123".
        assertEquals("2025550123", mask.getPureNumber("+1 (202) 555-0123"))
        assertTrue(mask.validate("+1 202 555 0123"))
        assertTrue(mask.validate("+1 555 0123"))
        // Nine digits fill neither the ten-digit mask nor the seven-digit one.
        assertFalse(mask.validate("+1 202 555 012"))
        // The "+1 " prefix (3 characters) plus the longest mask "### ### ####" (12 characters)
        // gives 15.
        assertEquals(15, mask.getMaxLength())
        assertEquals(mask, roundTrip(mask, Mask.CREATOR))
    }
}
