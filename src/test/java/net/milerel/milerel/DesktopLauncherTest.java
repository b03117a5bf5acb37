/*
 * Checks the desktop launcher's handling of bad command lines by running it in a separate JVM,
 * built from this one's java binary and class path, with standard error merged into the captured
 * output.
 */
package net.milerel.milerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A bad option prints the error and the usage line and exits with status 255, before any
 * window opens.
 */
class DesktopLauncherTest {

    /**
     * Waits at most 30 s for the child to end and reads all its output only after it exits. That
     * output is passed as each assertion's message, so a failure shows what the launcher printed.
     */
    static String run(String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "net.milerel.milerel.desktop.DesktopLauncher";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(255, p.exitValue(), out);
        assertTrue(out.contains("call: run [-l <lang>]"), out);
        return out;
    }

    @Test
    void badOptionsExit255WithUsage() throws Exception {
        // Each case adds its own error text to the checks that run already makes; the -w case
        // expects the exception's class name in the output.
        assertTrue(run("-l", "de", "-x").contains("not enough arguments"));
        assertTrue(run("-q", "1").contains("unknown option -q"));
        assertTrue(run("-w", "wide").contains("NumberFormatException"));
    }
}
