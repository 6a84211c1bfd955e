/* Stand-in for the NetEase AV SDK's AVChatNetDetector: measures the network with 10 timed TCP connects to a target host:port on a background thread (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AVChatNetDetector {

    private static final int PROBES = 10;
    private static final int TIMEOUT_MS = 1000;
    private static final String DEFAULT_TARGET = "127.0.0.1:80";

    /** Ids whose measurement is running and has not been stopped. */
    private static final Set<String> ACTIVE = ConcurrentHashMap.newKeySet();

    private static volatile String targetHost;
    private static volatile int targetPort;

    private AVChatNetDetector() {
    }

    /** Sets the host:port that is probed; without it the system property "netdetect.target" or 127.0.0.1:80 is used. */
    public static void setTarget(String host, int port) {
        if (host == null || host.isEmpty() || port < 1 || port > 65535) {
            throw new IllegalArgumentException("bad target " + host + ":" + port);
        }
        synchronized (AVChatNetDetector.class) {
            targetHost = host;
            targetPort = port;
        }
    }

    public static String startNetDetect(final AVChatNetDetectCallback cb) {
        final String id = UUID.randomUUID().toString();
        final String host;
        final int port;
        synchronized (AVChatNetDetector.class) {
            if (targetHost != null) {
                host = targetHost;
                port = targetPort;
            } else {
                String[] target = parseTarget(System.getProperty("netdetect.target", DEFAULT_TARGET));
                host = target[0];
                port = Integer.parseInt(target[1]);
            }
        }
        ACTIVE.add(id);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    measure(id, host, port, cb);
                } finally {
                    ACTIVE.remove(id);
                }
            }
        }, "net-detect-" + id);
        worker.setDaemon(true);
        worker.start();
        return id;
    }

    public static void stopNetDetect(String id) {
        if (id != null) {
            ACTIVE.remove(id);
        }
    }

    private static String[] parseTarget(String value) {
        if (value != null) {
            int colon = value.lastIndexOf(':');
            if (colon > 0 && colon < value.length() - 1) {
                try {
                    int port = Integer.parseInt(value.substring(colon + 1).trim());
                    if (port >= 1 && port <= 65535) {
                        return new String[] {value.substring(0, colon).trim(), String.valueOf(port)};
                    }
                } catch (NumberFormatException ignored) {
                    // falls back to the default below
                }
            }
        }
        return DEFAULT_TARGET.split(":");
    }

    private static void measure(String id, String host, int port, AVChatNetDetectCallback cb) {
        List<Long> times = new ArrayList<>();
        int failed = 0;
        for (int i = 0; i < PROBES; i++) {
            if (!ACTIVE.contains(id)) {
                return;
            }
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                times.add((System.nanoTime() - start) / 1_000_000L);
            } catch (IOException | RuntimeException e) {
                failed++;
            }
        }

        int loss = Math.round(failed * 100f / PROBES);
        int min = 0;
        int max = 0;
        int avg = 0;
        int mdev = 0;
        if (!times.isEmpty()) {
            long lo = Long.MAX_VALUE;
            long hi = Long.MIN_VALUE;
            long sum = 0;
            for (long t : times) {
                lo = Math.min(lo, t);
                hi = Math.max(hi, t);
                sum += t;
            }
            double mean = (double) sum / times.size();
            double deviation = 0;
            for (long t : times) {
                deviation += Math.abs(t - mean);
            }
            min = (int) lo;
            max = (int) hi;
            avg = (int) Math.round(mean);
            mdev = (int) Math.round(deviation / times.size());
        }
        String info = host + ":" + port + " " + times.size() + "/" + PROBES + " connected";

        if (!ACTIVE.remove(id) || cb == null) {
            return;
        }
        cb.onDetectResult(id, 200, loss, min, max, avg, mdev, info);
    }
}
