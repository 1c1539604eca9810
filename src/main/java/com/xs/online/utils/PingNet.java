package com.xs.online.utils;

import android.util.Log;

import com.xs.online.bean.PingNetEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings an address with the system ping command. The call blocks until ping ends (at most the
 * entity's wait time), so callers run it off the UI thread.
 */
public class PingNet {
    private static final String TAG = "test";
    /** "rtt min/avg/max/mdev = 0.026/0.032/0.039/0.006 ms": group 1 is the average. */
    private static final Pattern RTT = Pattern.compile("= [\\d.]+/([\\d.]+)/");
    /** "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.026 ms" */
    private static final Pattern TIME = Pattern.compile("time=([\\d.]+)");

    /**
     * Runs "ping -c count -w wtime ip", puts its output (and error output) in the entity's
     * buffer and sets result and pingTime (the average round-trip time in ms). When nothing
     * answers, result is false and pingTime is null, also on an entity reused from an earlier
     * ping, whose buffer is emptied first.
     */
    public static PingNetEntity ping(PingNetEntity pingNetEntity) {
        // Built only for the log message; the process gets its arguments separately, so no shell
        // parses them.
        String command = "ping -c " + pingNetEntity.getPingCount() + " -w " + pingNetEntity.getPingWtime() + " " + pingNetEntity.getIp();
        pingNetEntity.setPingTime(null);
        pingNetEntity.setResult(false);
        // Emptied so output of an earlier ping on the same entity is not mixed in.
        pingNetEntity.getResultBuffer().setLength(0);
        Process process = null;
        BufferedReader reader = null;
        try {
            // redirectErrorStream merges error output into the one stream read below, so an unread
            // error pipe cannot block ping.
            process = new ProcessBuilder("ping", "-c", String.valueOf(pingNetEntity.getPingCount()),
                    "-w", String.valueOf(pingNetEntity.getPingWtime()), String.valueOf(pingNetEntity.getIp()))
                    .redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String time = null;
            String line;
            while ((line = reader.readLine()) != null) {
                pingNetEntity.getResultBuffer().append(line).append("\n");
                Matcher rtt = RTT.matcher(line);
                Matcher one = TIME.matcher(line);
                // The summary average wins over single replies: time=0.026 and then rtt
                // 0.026/0.032/0.039 gives 0.032. A time= value is only kept while no summary has
                // come.
                if (line.startsWith("rtt") && rtt.find()) {
                    time = rtt.group(1);
                } else if (time == null && one.find()) {
                    time = one.group(1);
                }
            }
            int status = process.waitFor();
            // Both exit status 0 and a parsed time are needed before result turns true.
            if (status == 0 && time != null) {
                pingNetEntity.setPingTime(time);
                pingNetEntity.setResult(true);
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "ping: " + command, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                // Ends ping even when reading stopped early on an exception.
                process.destroy();
            }
        }
        return pingNetEntity;
    }
}
