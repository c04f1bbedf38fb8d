/*
 * Builds its layout in code. Each time the dialog starts, it gathers probes from DALREMEX's server
 * config on the UI thread and runs them in order on a daemon thread. Each probe's summary is
 * appended to a scrolling text view through the activity's UI thread. Stopping sets a volatile
 * flag that the worker checks only between probes, so a probe already running finishes but no new
 * one starts. A new start clears the text and launches a fresh thread.
 */
package com.beltador.gamelib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.R;
import com.beltador.gamelib.model.bean.NetworkMonitor;
import com.beltador.gamelib.model.bean.ServerConfig;
import com.beltador.gamelib.model.bean.result.NetCheck;
import com.beltador.gamelib.utils.netdiagnosis.NetworkDiagnosis;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the server config's diagnosis probes ("netDiagnosis": ping/traceroute, "netDiagnosis2":
 * HTTP plus ping of the address's host) on a background thread and lists what each measured.
 * "Close" dismisses the dialog.
 */
public class NetworkDiagnosisDialog extends Dialog {

    private final Activity activity;
    private TextView output;
    /**
     * Written on the UI thread and read by the worker; volatile makes the change visible across
     * threads.
     */
    private volatile boolean closed;

    public NetworkDiagnosisDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dalremex_network_diagnosis);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        ScrollView scrollView = new ScrollView(getContext());
        output = new TextView(getContext());
        output.setTextColor(Color.BLACK);
        // 12dp converted to pixels: at density 2.0 that is 24 pixels of padding on each side.
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        output.setPadding(padding, padding, padding, padding);
        scrollView.addView(output);
        // A height of 0 with weight 1 makes the scroll view fill whatever space the button leaves.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(getContext());
        close.setText(R.string.dalremex_close);
        close.setOnClickListener(v -> dismiss());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset here so that a dialog shown again after a stop runs its probes again.
        closed = false;
        output.setText("");
        // The server config is read once per start, before the worker thread begins.
        final List<Runnable> probes = collectProbes();
        Thread thread = new Thread(() -> {
            for (Runnable probe : probes) {
                if (closed) {
                    return;
                }
                probe.run();
            }
            // The done line appears only when every probe ran; a stop returns early without it.
            append(getContext().getString(R.string.dalremex_network_diagnosis_done));
        }, "network-diagnosis-ui");
        // As a daemon, a long traceroute cannot keep the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    protected void onStop() {
        closed = true;
        super.onStop();
    }

    private List<Runnable> collectProbes() {
        List<Runnable> probes = new ArrayList<>();
        ServerConfig config = DALREMEX.getInstance().getServerConfig();
        NetworkMonitor[] monitors = config == null ? null : config.getNetworkDiagnosis();
        if (monitors != null) {
            for (final NetworkMonitor monitor : monitors) {
                // Entries that are null or have no host are skipped; an empty name is allowed.
                if (monitor == null || TextUtils.isEmpty(monitor.getHost())) {
                    continue;
                }
                // Each monitor yields one line: a traceroute when flagged, otherwise a ping with
                // the monitor's own count.
                probes.add(() -> show(monitor.getName(), monitor.isTraceRoute()
                        ? NetworkDiagnosis.traceRoute(monitor.getHost())
                        : NetworkDiagnosis.ping(monitor.getHost(), monitor.getCount())));
            }
        }
        List<NetCheck> checks = config == null ? null : config.getData();
        if (checks != null) {
            for (final NetCheck check : checks) {
                if (check == null || TextUtils.isEmpty(check.getUrl())) {
                    continue;
                }
                // Each address yields two lines under the same name: the HTTP result, then a ping
                // of its host with a fixed count of 4.
                probes.add(() -> {
                    show(check.getName(), NetworkDiagnosis.http(check.getUrl()));
                    show(check.getName(), NetworkDiagnosis.ping(NetworkDiagnosis.hostOf(check.getUrl()), 4));
                });
            }
        }
        return probes;
    }

    private void show(String name, NetworkDiagnosis.Probe probe) {
        // Example: the name "cdn" prefixes the line with "[cdn] ", while an empty name gives the
        // summary alone.
        append((TextUtils.isEmpty(name) ? "" : "[" + name + "] ") + probe.summary());
    }

    private void append(final String line) {
        // Probes call this from the worker, and views may only change on the UI thread; the null
        // check covers a view that is not yet built.
        activity.runOnUiThread(() -> {
            if (output != null) {
                output.append(line + "\n");
            }
        });
    }
}
