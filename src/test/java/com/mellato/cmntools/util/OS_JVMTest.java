/*
 * Checks OS_JVM.detect on the real machine and under faked os.name and os.arch properties, putting
 * the real values back afterwards.
 */
package com.mellato.cmntools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OS_JVMTest {

    @Test
    void detectsThisMachine() {
        assertEquals(0, OS_JVM.detect(), OS_JVM.getErr_msg());
        assertTrue(OS_JVM.getOs_arch().equals("x86") || OS_JVM.getOs_arch().equals("arm"));
    }

    /**
     * Sets the two JVM properties, clears the static OS_JVM.osArch field and runs detect again,
     * returning its code, which the asserts expect to be 0.
     */
    private static int detectAs(String osName, String osArch) {
        System.setProperty("os.name", osName);
        System.setProperty("os.arch", osArch);
        OS_JVM.osArch = null;
        return OS_JVM.detect();
    }

    @Test
    void classifiesAixAndWindowsByOsArch() {
        String osName = System.getProperty("os.name"), osArch = System.getProperty("os.arch");
        try {
            assertEquals(0, detectAs("AIX", "ppc64"), OS_JVM.getErr_msg());
            assertEquals("ppc", OS_JVM.getOs_arch());
            assertEquals(0, detectAs("Windows 10", "x86"), OS_JVM.getErr_msg());
            assertEquals(32, OS_JVM.getOs_32_64());
        } finally {
            // Runs detection once more on the saved real values so later tests see this machine's
            // results.
            detectAs(osName, osArch);
        }
    }
}
