/*
 * Chooses among candidate servers, given as "host" or "host:port" strings, by timing a TCP connect
 * to each. getOptimumServer keeps the fastest reachable entry, getAvailableServer stops at the
 * first reachable one, and sortOptimumServer orders all entries by connect time. Every probe goes
 * through measureLatency, which connects directly off the main thread and otherwise runs a
 * ServerPingThread and waits for it; connectAndMeasure does the timing and reports -1 for any
 * failure.
 */
package com.chinamobile.ots.saga.updateres;

import android.os.Looper;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OTSCTPServerCheckManager {

    /**
     * Returns the whole original entry, port included, or empty text when the list is empty or no
     * entry connects. Ties keep the earlier entry: durations -1, 40, 25, 25 select the third
     * entry, since the fourth is not strictly faster.
     */
    public static String getOptimumServer(List ipList) {
        long timeDueMin = -1l;
        String optimumIp = "";
        for (String ipStr : (List<String>) ipList) {
            String ip = ipStr;
            if (ipStr.contains(":")) {
                ip = ipStr.split(":")[0].trim();
            }
            // Entries without a colon use SagaUrl.PORT; a non-numeric port from either source
            // throws NumberFormatException out of the method.
            int port = Integer.parseInt(SagaUrl.PORT);
            if (ipStr.contains(":")) {
                port = Integer.parseInt(ipStr.split(":")[1].trim());
            }
            long duration = measureLatency(ip, port);


            OTSLog.e("", "getOptimumServer--->" + duration + "--ipStr->" + ipStr + "--port-->" + port);

            if (duration != -1) {
                if (timeDueMin == -1) {
                    timeDueMin = duration;
                }
                if (optimumIp.equals("")) {
                    optimumIp = ipStr;
                }
                if (duration < timeDueMin) {
                    timeDueMin = duration;
                    optimumIp = ipStr;
                }
            }
        }
        return optimumIp;
    }

    public static String getAvailableServer(List ipList) {
        for (String ipStr : (List<String>) ipList) {
            String ip = ipStr;
            if (ipStr.contains(":")) {
                ip = ipStr.split(":")[0].trim();
            }
            // Here the fallback port is 80 rather than SagaUrl.PORT, so a plain host can be probed
            // on different ports by the two methods.
            int port = Integer.parseInt("80");
            if (ipStr.contains(":")) {
                port = Integer.parseInt(ipStr.split(":")[1].trim());
            }
            long duration = measureLatency(ip, port);
            if (duration != -1) {
                OTSLog.e("", "getAvailableServer--->" + ipStr);
                return ipStr;
            }
        }
        OTSLog.e("", "getAvailableServer--->");
        return "";
    }

    /**
     * Each whole entry is used as the host, with port 8484. The TreeMap is keyed by connect time,
     * and hosts with equal times keep their list order. Unreachable hosts (-1) come last.
     */
    public static List sortOptimumServer(List ipList) {
        List sortedIpList = new ArrayList();

        Map<Long, List<String>> hashMap = new TreeMap<>();
        for (String ipStr : (List<String>) ipList) {
            long duration = measureLatency(ipStr, 8484);
            if (duration == -1) {
                // Long.MAX_VALUE is the largest possible TreeMap key, which is what puts failed
                // hosts after every measured one.
                duration = Long.MAX_VALUE;
            }
            if (!hashMap.containsKey(duration)) {
                hashMap.put(duration, new ArrayList<String>());
            }
            hashMap.get(duration).add(ipStr);
        }

        for (List<String> ips : hashMap.values()) {
            sortedIpList.addAll(ips);
        }

        return sortedIpList;

    }

    /**
     * Measures the connect time to a server, off the main thread.
     *
     * @param host server host
     * @param port server port
     * @return connect time in milliseconds, or -1 if the connection failed
     */
    private static long measureLatency(final String host, final int port) {
        long duration;
        // Looper.myLooper() is null on threads without a looper, so those threads also connect
        // directly; only the main thread goes through a helper thread, because Android forbids
        // network calls on it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            duration = connectAndMeasure(host, port);
        } else {
            ServerPingThread pingThread = new ServerPingThread(host, port);
            pingThread.start();
            try {
                // The main thread still blocks here for up to the 3000 ms connect timeout. If
                // interrupted, the helper may not have finished and its duration still reads -1,
                // so the host counts as unreachable.
                pingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            duration = pingThread.getDuration();
        }
        return duration;
    }

    static long connectAndMeasure(final String host, final int port) {
        long duration = -1;

        try (Socket socket = new Socket()) {
            // Host name resolution happens in this constructor, before the clock starts, so the
            // reported time covers only the TCP connect.
            InetSocketAddress endPoint = new InetSocketAddress(host, port);
            long startTime = System.currentTimeMillis();
            // Unknown hosts, refusals, timeouts and out-of-range ports all throw, are swallowed
            // below and leave the result at -1; try-with-resources closes the socket either way.
            socket.connect(endPoint, 3000);
            if (socket.isConnected()) {
                duration = System.currentTimeMillis() - startTime;
            }
        } catch (IOException e) {
        } catch (Exception e) {
        }

        return duration;
    }
}
