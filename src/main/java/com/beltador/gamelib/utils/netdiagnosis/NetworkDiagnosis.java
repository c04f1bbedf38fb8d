/*
 * Runs network probes and turns each into a Probe record: a ping through the trace library, a
 * traceroute, or an HTTP GET with its status and duration. start() reads the monitor list, loops
 * over it on one daemon thread, logs each summary and reports it; failures in a probe or a report
 * are caught into the Probe or the log, so the loop goes on to the next host. Fields a probe did
 * not measure keep their defaults of -1 or empty.
 */
package com.beltador.gamelib.utils.netdiagnosis;

import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.NetworkMonitor;
import com.beltador.gamelib.model.bean.ServerConfig;
import com.beltador.gamelib.utils.tlog.TLogReport;
import com.beltador.trace.Icmp;
import com.beltador.trace.PingResult;
import com.beltador.trace.Trace;
import com.beltador.trace.TraceRoute;
import com.beltador.trace.TraceRouteResult;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Locale;

/**
 * Probes the hosts that the server config's "network_monitor" list names (ping, or traceroute for
 * type "traceroute") once per process after the config fetch, on a background thread, and reports
 * each as a PingTrace TLog. The native trace library is loaded on first use; if it cannot be
 * loaded the probe is reported as failed and nothing is thrown.
 */
public class NetworkDiagnosis {

    private static volatile boolean started;

    public static synchronized void start() {
        ServerConfig config = DALREMEX.getInstance().getServerConfig();
        final NetworkMonitor[] monitors = config == null ? null : config.getNetworkMonitors();
        // started is set only once probes really launch: a call before the config is loaded, or
        // with an empty list, leaves it false so a later call can still start.
        if (started || monitors == null || monitors.length == 0) {
            return;
        }
        started = true;
        // Probes block on network replies, so they run off the caller's thread; as a daemon the
        // thread never keeps the process alive.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (NetworkMonitor monitor : monitors) {
                    // Entries without a host are skipped and not reported.
                    if (monitor == null || TextUtils.isEmpty(monitor.getHost())) {
                        continue;
                    }
                    Probe probe = monitor.isTraceRoute() ? traceRoute(monitor.getHost()) : ping(monitor.getHost(), monitor.getCount());
                    probe.name = monitor.getName();
                    PGLog.d("network diagnosis: " + probe.summary());
                    report(probe);
                }
            }
        }, "network-diagnosis");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The measured values of one probe. loss is in percent, avg in ms (-1 without replies).
     */
    public static class Probe {
        public String name;
        public String type;
        public String host;
        public String ip = "";
        public int sent;
        public int received;
        public double avg = -1;
        public int hops = -1;
        public int httpCode = -1;
        public long httpTime = -1;
        public String text = "";
        public String error;

        /**
         * An integer percent rounded down: 4 sent and 3 received gives (4-3)*100/4 = 25; with
         * nothing sent it is 100.
         */
        public int loss() {
            return sent == 0 ? 100 : (sent - received) * 100 / sent;
        }

        /**
         * The text start logs, e.g. "ping host: 3/4 received, loss 25%, avg 12.50 ms"; an error
         * replaces the measurements, and a type other than ping or traceroute prints the HTTP
         * fields.
         */
        public String summary() {
            StringBuilder sb = new StringBuilder();
            sb.append(type).append(' ').append(host);
            if (!TextUtils.isEmpty(ip)) {
                sb.append(" (").append(ip).append(')');
            }
            if (error != null) {
                return sb.append(": failed, ").append(error).toString();
            }
            if ("ping".equals(type)) {
                sb.append(String.format(Locale.US, ": %d/%d received, loss %d%%, avg %.2f ms", received, sent, loss(), avg));
            } else if ("traceroute".equals(type)) {
                sb.append(": ").append(hops).append(" hops\n").append(text);
            } else {
                sb.append(String.format(Locale.US, ": HTTP %d in %d ms", httpCode, httpTime));
            }
            return sb.toString();
        }
    }

    public static Probe ping(String host, int count) {
        Probe probe = new Probe();
        probe.type = "ping";
        probe.host = host;
        // A count of zero or less falls back to 4 packets.
        probe.sent = count <= 0 ? 4 : count;
        try {
            PingResult result = Trace.ping(host, null, probe.sent, 1000);
            probe.ip = result.getIp();
            Icmp[] icmps = result.getIcmps();
            // Each Icmp entry is one reply, so their count is the received number and avg is the
            // mean of their times; with no replies avg stays -1.
            probe.received = icmps.length;
            if (icmps.length > 0) {
                double sum = 0;
                for (Icmp icmp : icmps) {
                    sum += icmp.getTime();
                }
                probe.avg = sum / icmps.length;
            }
        } catch (Throwable e) {
            probe.error = String.valueOf(e);
        }
        return probe;
    }

    public static Probe traceRoute(String host) {
        Probe probe = new Probe();
        probe.type = "traceroute";
        probe.host = host;
        try {
            TraceRouteResult result = TraceRoute.traceRoute(host, null);
            probe.ip = result.getHostIp() == null ? "" : result.getHostIp();
            // Hops and text are kept even when a non-zero code marks the result as failed.
            probe.hops = result.getTtl();
            probe.text = result.getMessage();
            if (result.getCode() != 0) {
                probe.error = result.getMessage();
            }
        } catch (Throwable e) {
            probe.error = String.valueOf(e);
        }
        return probe;
    }

    /**
     * A GET of url, timing the answer.
     */
    public static Probe http(String url) {
        Probe probe = new Probe();
        probe.type = "http";
        probe.host = url;
        // The clock starts before the connection opens, so httpTime covers connecting and waiting
        // for the status line; it stays -1 when the request fails.
        long begin = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Without these timeouts the calling thread could wait indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            probe.httpCode = connection.getResponseCode();
            probe.httpTime = System.currentTimeMillis() - begin;
        } catch (Throwable e) {
            probe.error = String.valueOf(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return probe;
    }

    /**
     * The host part of a URL, or the text itself when it is no URL.
     */
    public static String hostOf(String url) {
        try {
            String host = URI.create(url).getHost();
            return host == null ? url : host;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * On failure the extra field carries the error instead of the traceroute text.
     */
    private static void report(Probe probe) {
        try {
            TLogReport.newBuilder(TLogReport.TLog_Ping)
                    .setParameter(TLogReport.KEY_VALUE1, probe.host)
                    .setParameter(TLogReport.KEY_VALUE2, probe.ip)
                    .setParameter(TLogReport.KEY_VALUE3, probe.type)
                    .setParameter(TLogReport.KEY_VALUE4, probe.loss())
                    .setParameter(TLogReport.KEY_VALUE5, probe.avg)
                    .setParameter(TLogReport.KEY_EVENT_RESULT, probe.error == null ? "success" : "fail")
                    .setParameter(TLogReport.KEY_EXTRA, probe.error == null ? probe.text : probe.error)
                    .create().reportTLog();
        } catch (Throwable e) {
            // A failed report is only logged, so one host's report cannot stop the probes of the
            // rest.
            PGLog.d("network diagnosis report failed: " + e);
        }
    }
}
