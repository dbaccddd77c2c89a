/*
 * Checks that an error code with no entry in NativeBase's table still becomes a GenericException
 * carrying the stored message, both when thrown as the last error and when created directly.
 */
package com.obbetra.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.GenericException;
import org.junit.jupiter.api.Test;

class NativeBaseTest {

    @Test
    void errorCodesOutsideTheTableStillFail() {
        NativeBase.setLastErrorNative(20, "unlisted");
        GenericException e = assertThrows(GenericException.class, () -> NativeBase.throwLastError(false));
        assertEquals("unlisted", e.getMessage());
        assertInstanceOf(GenericException.class, NativeBase.createError(20, "unlisted", false));
    }
}
