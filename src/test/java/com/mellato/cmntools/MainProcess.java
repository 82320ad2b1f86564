/*
 * Test helper that starts a class's main in a child JVM using this JVM's java.home and classpath,
 * merges standard error into standard output, reads all of it as UTF-8 text and records the exit
 * code.
 */
package com.mellato.cmntools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 在子进程中以测试的classpath启动程序的main，得到其退出码和输出(标准输出与标准错误)
 */
public final class MainProcess {

    public final int exitCode;
    public final String output;

    private MainProcess(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    public static MainProcess run(Class<?> mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), mainClass.getName()));
        cmd.addAll(Arrays.asList(args));
        // With the error stream merged there is one pipe to drain, and it is drained before
        // waitFor so the child cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] b = new byte[4096];
        // read returns -1 at end of stream, which ends the loop after the child closes its output.
        for (int n; (n = in.read(b)) > 0;)
            out.write(b, 0, n);
        // Output is decoded as UTF-8 whatever the child's default charset, so assertions on
        // Chinese messages depend on the child writing UTF-8.
        return new MainProcess(p.waitFor(), new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
