package com.zendatra.kodi;

import android.database.Cursor;

import com.zendatra.util.StringUtils;

/**
 * One Kodi server, a row of kodi_server.
 */
public class KodiHost {
    private Integer dbId_;
    private String name_;
    private String ip_;
    private String host_;
    private int port_;
    private String username_;
    private String password_;
    private String wifi_;

    /**
     * Reads the columns by position: _id, title, ip, host, port, username, password, wifi.
     */
    public KodiHost(Cursor c) {
        this(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5), c.getString(6), c.getString(7));
    }

    /**
     * A null dbId is a server not stored yet.
     */
    public KodiHost(Integer dbId, String name, String ip, String host, int port, String username, String password, String wifi) {
        dbId_ = dbId;
        name_ = name;
        ip_ = ip;
        host_ = host;
        port_ = port;
        username_ = username;
        password_ = password;
        wifi_ = wifi;
    }

    public Integer getDbId() {
        return dbId_;
    }

    public String getName() {
        return name_;
    }

    public String getIp() {
        return ip_;
    }

    public String getHost() {
        return host_;
    }

    public int getPort() {
        return port_;
    }

    public String getUsername() {
        return username_;
    }

    public String getPassword() {
        return password_;
    }

    public String getWifi() {
        return wifi_;
    }

    /**
     * The IP address when set, else the host name.
     */
    public String getAddress() {
        return StringUtils.isBlank(ip_) ? host_ : ip_;
    }

    public boolean hasUsername() {
        return !StringUtils.isBlank(username_);
    }

    /**
     * For example "192.168.1.10:8080".
     */
    public String getUrl() {
        return getAddress() + ":" + port_;
    }

    /**
     * For example "kodi:secret@192.168.1.10:8080"; without a user name the same as getUrl().
     */
    public String getUrlWithPass() {
        if (!hasUsername()) {
            return getUrl();
        }
        return username_ + ":" + password_ + "@" + getUrl();
    }
}
