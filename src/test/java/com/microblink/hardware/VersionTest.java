/*
 * Robolectric tests pinning Version's behaviour: toString keeps at most three dot-separated
 * numbers, missing parts compare as zero, isGreaterThan is strict and isAtLeast inclusive, parts
 * compare numerically from the major one down, and bad input or a null comparand throws one exact
 * exception type.
 */
package com.microblink.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    private static boolean greater(String a, String b) {
        return new Version(a).isGreaterThan(new Version(b));
    }

    private static boolean atLeast(String a, String b) {
        return new Version(a).isAtLeast(new Version(b));
    }

    @Test
    public void parsesAndCompares() {
        assertEquals("4.2.1", new Version("4.2.1").toString());
        assertTrue(greater("4.2.1", "4.2"));
        assertTrue(atLeast("4.2.1", "4.2.1"));
        assertFalse(greater("4.2.1", "4.2.1"));
        // The parts compare as numbers, 2 against 10, so "4.2" is below "4.10", whereas a plain
        // string comparison would rank them the other way.
        assertFalse(atLeast("4.2", "4.10"));
    }

    @Test
    public void missingPartsCountAsZeroAndGreaterIsStrict() {
        // "2" and "2.0" are equal
        assertFalse(greater("2", "2.0"));
        assertFalse(greater("2.0", "2"));
        assertTrue(atLeast("2", "2.0"));
        assertTrue(atLeast("2.0", "2"));
        assertTrue(greater("2.1", "2"));
        assertTrue(atLeast("3", "3.0"));
        assertFalse(atLeast("3", "3.1"));
        assertFalse(greater("1.2.0", "1.2"));
        assertTrue(atLeast("1.2", "1.2.0"));
        assertFalse(atLeast("1.2", "1.2.1"));
        assertTrue(greater("2.0.1", "2"));
        assertFalse(atLeast("2", "2.0.1"));
        // the major part decides first
        assertTrue(greater("3", "2.9.9"));
        assertFalse(atLeast("2.9.9", "3"));
        // parts after the third are ignored
        assertEquals("1.2.3", new Version("1.2.3.4").toString());
        assertEquals("7", new Version("7").toString());
    }

    @Test
    public void badInputThrows() {
        // expect compares getClass exactly, and NumberFormatException extends
        // IllegalArgumentException, so the "..." case and the "" case must throw different
        // classes, not just related ones.
        expect(NullPointerException.class, () -> new Version(null));
        expect(IllegalArgumentException.class, () -> new Version("..."));
        expect(NumberFormatException.class, () -> new Version(""));
        expect(NumberFormatException.class, () -> new Version("1.x"));
        expect(NullPointerException.class, () -> new Version("1").isGreaterThan(null));
        expect(NullPointerException.class, () -> new Version("1").isAtLeast(null));
    }

    /**
     * fail throws AssertionError, an Error rather than an Exception, so it escapes the catch and
     * the test fails when the call throws nothing.
     */
    private static void expect(Class<? extends Exception> type, Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }
}
