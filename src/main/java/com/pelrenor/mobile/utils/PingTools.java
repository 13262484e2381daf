package com.pelrenor.mobile.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 调用系统 ping 命令检测网络
 */
public class PingTools {

    /**
     * Runs "ping -c count -w 10 host" and waits for it. success is true only when ping exits
     * with 0; where the command cannot run, returnMsg holds the error.
     */
    public static PingResult ping(String host, String count) {
        StringBuilder output = new StringBuilder();
        boolean success = false;
        String times = "";
        Process process = null;
        try {
            // The arguments go as an array, so no shell splits the host. -w 10 stops ping after
            // ten seconds, whatever the count.
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", count, "-w", "10", host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
                // summary line, e.g. "rtt min/avg/max/mdev = 0.04/0.05/0.06/0.01 ms": keep the average
                if (line.contains("min/avg/max")) {
                    String[] values = line.substring(line.indexOf('=') + 1).trim().split("/");
                    if (values.length > 1) {
                        times = values[1];
                    }
                }
            }
            reader.close();
            // A non-zero exit, e.g. when no reply comes before the deadline, leaves success false
            // while returnMsg still holds ping's output.
            success = process.waitFor() == 0;
        } catch (Exception e) {
            // getMessage can be null; "null" is then appended.
            output.append(e.getMessage());
        } finally {
            if (process != null) {
                // Also runs after an exception, so a ping that did start is not left running.
                process.destroy();
            }
        }
        return new PingResult(output.toString(), host, success, times);
    }

    public static class PingResult {
        /** ping's output, or the error when it could not run */
        public String returnMsg;
        public String host;
        public boolean success;
        /** average round trip in ms, empty when no reply came */
        public String times;

        public PingResult(String returnMsg, String host, boolean success, String times) {
            this.returnMsg = returnMsg;
            this.host = host;
            this.success = success;
            this.times = times;
        }
    }
}
