/*
 * Shows an update screen built in code, with a bold title, a status line and a download button
 * that stays hidden, then starts a worker thread on creation. The status and button fields keep
 * references to the views made in onCreate. fetch performs the version request over the pinned-TLS
 * connection and returns the parsed JSON. dp converts layout sizes from density-independent units
 * to pixels.
 */
package com.github.kr328.clash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat$$ExternalSyntheticLambda0;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

import kotlin.io.TextStreamsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateActivity extends Activity {
    public final String portal = "https://portal.example:8443";
    public TextView status;
    public Button button;
    public String downloadUrl = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in dp and converted here, so spacing scales with screen density.
        root.setPadding(this.dp(28), this.dp(48), this.dp(28), this.dp(28));
        root.setBackgroundColor(Color.parseColor("#F3EFE3"));

        TextView title = new TextView(this);
        title.setText("检查更新");
        title.setTextSize(28.0F);
        title.setTextColor(Color.parseColor("#1E2A26"));
        title.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        root.addView(title);

        // status line
        TextView status = new TextView(this);
        status.setText("正在检查…");
        status.setTextSize(15.0F);
        status.setTextColor(Color.parseColor("#6C756F"));
        status.setPadding(0, this.dp(16), 0, this.dp(22));
        this.status = status;
        root.addView(this.status);

        // download button (hidden initially)
        Button button = new Button(this);
        button.setText("下载");
        button.setTextSize(16.0F);
        button.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(this.dp(14));
        bg.setColor(Color.parseColor("#2F8C7B"));
        button.setBackground(bg);
        // GONE rather than INVISIBLE, so the button takes no space in the layout until it is
        // shown.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new MainActivity$$ExternalSyntheticLambda2(1, this));
        this.button = button;
        // The button spans the full width at a fixed 50 dp height.
        root.addView(this.button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.dp(50)));
        this.setContentView(root);

        // Started only after setContentView, so status and button are already assigned and
        // attached when the worker begins.
        new Thread(new ActivityCompat$$ExternalSyntheticLambda0(5, this)).start();
    }

    // GET /api/version?platform=android over the pinned-TLS transport
    // (public, no auth, so a bare HttpsURLConnection is all that's needed)
    public final JSONObject fetch() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, JSONException {
        HttpsURLConnection con = (HttpsURLConnection) (new URL(portal + "/api/version?platform=android")).openConnection();
        // The socket factory must be replaced before getInputStream opens the connection.
        PortalTls.configure(con, this);
        // Both limits are in milliseconds, so connecting and each read may wait at most 15 seconds
        // before a SocketTimeoutException.
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        try (InputStream input = con.getInputStream()) {
            InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8);
            // The whole body is read as UTF-8 text through an 8192-char buffer, and a body that is not
            // a JSON object makes the constructor throw JSONException.
            String raw = TextStreamsKt.readText(new BufferedReader(reader, 8192));
            return new JSONObject(raw);
        } finally {
            con.disconnect();
        }
    }

    public final int dp(int n) {
        // Truncates toward zero: with density 2.75, dp(14) is 38.5 and returns 38, while dp(28)
        // gives exactly 77.
        return (int)(n * this.getResources().getDisplayMetrics().density);
    }
}
