/*
 * Form screen for one Kodi server row: hostId_ null means adding, an id taken from the KODI_HOST
 * extra means editing that row. onCreate wires the fields and buttons and, in edit mode, fills the
 * fields from the database. Save checks the port and the address, then inserts or updates through
 * KodiServerDbHelper. Delete removes the row and moves the selected-host preference to the default
 * when it named this server. Both end by returning to the origin activity; subclasses supply that
 * class and the open database helper.
 */
package com.zendatra.kodi.layout;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.obf.pref.KodiPlayConstants;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.util.NetworkHelper;
import com.zendatra.util.StringUtils;

/**
 * Adds a Kodi server, or edits the one whose id comes in the KODI_HOST extra, then returns to the
 * origin activity.
 */
public abstract class KodiServerActivityBase extends AppCompatActivity {

    /**
     * Null in add mode; it is set only from the intent extra and picks insert or update in onSave.
     */
    private Integer hostId_;
    private EditText title_;
    private EditText ip_;
    private EditText host_;
    private EditText port_;
    private EditText username_;
    private EditText password_;

    protected abstract Class<?> getOriginClass();

    protected abstract SQLiteOpenHelper getDbHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kodi_server);

        title_ = findViewById(R.id.server_title);
        ip_ = findViewById(R.id.server_ip);
        host_ = findViewById(R.id.server_host);
        port_ = findViewById(R.id.server_port);
        username_ = findViewById(R.id.server_username);
        password_ = findViewById(R.id.server_password);
        findViewById(R.id.server_save).setOnClickListener(v -> onSave());
        findViewById(R.id.server_delete).setOnClickListener(v -> onDelete());

        if (getIntent().hasExtra(KodiPlayConstants.KODI_HOST)) {
            // An extra that is present but not an int gives -1; no server has that id, so get
            // returns null and the fields stay empty.
            hostId_ = getIntent().getIntExtra(KodiPlayConstants.KODI_HOST, -1);
            showHost();
        }
        // Delete is hidden in add mode, so onDelete only runs with a non-null id.
        findViewById(R.id.server_delete).setVisibility(hostId_ == null ? View.GONE : View.VISIBLE);
        setTitle(hostId_ == null ? R.string.server_add : R.string.server_edit);
    }

    private void showHost() {
        // Each database access opens its own KodiServerDbHelper over the subclass's helper and
        // closes it straight after.
        KodiServerDbHelper db = new KodiServerDbHelper(this, getDbHelper());
        KodiHost host = db.get(hostId_);
        db.close();
        if (host == null) {
            return;
        }
        title_.setText(host.getName());
        ip_.setText(host.getIp());
        host_.setText(host.getHost());
        port_.setText("" + host.getPort());
        username_.setText(host.getUsername());
        password_.setText(host.getPassword());
    }

    private void onSave() {
        int port;
        try {
            // The text is trimmed first, so " 8080 " parses; an empty or non-numeric port such as
            // "80a" shows the port error and nothing is saved.
            port = Integer.parseInt(getText(port_));
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.server_err_port, Toast.LENGTH_LONG).show();
            return;
        }
        // Either an IP or a host name is enough; only when both are blank is the save refused.
        if (StringUtils.isBlank(getText(ip_)) && StringUtils.isBlank(getText(host_))) {
            Toast.makeText(this, R.string.server_err_address, Toast.LENGTH_LONG).show();
            return;
        }

        // The Wi-Fi value NetworkHelper returns now is stored with the server on every save, in
        // both add and edit mode.
        KodiHost host = new KodiHost(hostId_, getText(title_), getText(ip_), getText(host_), port,
                getText(username_), getText(password_), NetworkHelper.getWifi(this));
        KodiServerDbHelper db = new KodiServerDbHelper(this, getDbHelper());
        if (hostId_ == null) {
            db.insert(host);
        } else {
            db.update(host);
        }
        db.close();
        returnToOrigin();
    }

    private void onDelete() {
        KodiServerDbHelper db = new KodiServerDbHelper(this, getDbHelper());
        db.delete(hostId_);
        db.close();
        KodiPlayPreferences preferences = new KodiPlayPreferences(this);
        if (preferences.getSelectedHost() == hostId_) {
            preferences.setPreferredHost(KodiPlayPreferences.DEFAULT_HOST);
        }
        returnToOrigin();
    }

    /**
     * Brings back the running origin activity, which connects again when it resumes.
     */
    private void returnToOrigin() {
        Intent intent = new Intent(this, getOriginClass());
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing origin and hands it
        // this intent through onNewIntent, rather than creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private String getText(EditText field) {
        // Every field is read trimmed, so text made only of spaces counts as blank.
        return field.getText().toString().trim();
    }
}
