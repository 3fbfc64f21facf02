/*
 * Static connectivity queries over Android system services, plus a reachability probe:
 * isHostAvailable runs a HostAvailability on a new thread that tries a TCP connect, and it polls
 * the probe's volatile terminated flag every 100 ms until the flag flips or the timeout passes,
 * then reads available.
 */
package com.zendatra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkHelper {

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return  (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isConnectedToWiFi(Context context) {
        ConnectivityManager manager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = manager.getActiveNetworkInfo();

        // Only a connected active network counts, and its type name is matched case-insensitively
        // against WIFI, so mobile or ethernet connections return false.
        if( wifi != null )
            if( wifi.isConnected() )
                return wifi.getTypeName().equalsIgnoreCase("WIFI");

        return false;
    }

    public static String getWifi(Context context) {
        WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if( manager == null ) return null;

        WifiInfo info = manager.getConnectionInfo();
        if( info == null ) return null;

        return info.getSSID();
    }

    public static boolean isHostAvailable(final String host_, final int port_, final int timeout_){

        // Below KitKat no probe runs and the host is always reported reachable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        final HostAvailability hostAvailability = new HostAvailability(host_, port_, timeout_);
        new Thread(hostAvailability).start();

        try {
            int waited = 0;

            // Polling stops once waited exceeds timeout_, so with timeout_ 1000 it sleeps up to 11
            // times, about 1.1 s; a probe that finishes later is not reflected in the result.
            while (!hostAvailability.terminated && (waited <= timeout_)) {
                Thread.sleep(100);   // sleep for 100ms
                waited += 100;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the current value of available, possibly still
            // false, is returned.
            e.printStackTrace();
        }

        return hostAvailability.available;
    }

    static class HostAvailability implements Runnable {

        private final String host_;
        private final int port_;
        private final int timeout_;

        public volatile boolean available = false;
        public volatile boolean terminated = false;

        public HostAvailability(String host_, int port_, int timeout_) {
            this.host_ = host_;
            this.port_ = port_;
            this.timeout_ = timeout_;
        }

        @Override
        public void run() {
            try (Socket socket = new Socket()) {
                final InetAddress inetAddress = InetAddress.getByName(host_);
                final InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddress, port_);

                // Failing to resolve the host is also an IOException, so it lands in the catch;
                // try-with-resources closes the socket on either path.
                socket.connect(inetSocketAddress, timeout_);
                available = true;
            } catch (IOException e) {
                available = false;
            }

            // Written after available, so a poller that sees terminated true also sees the final
            // available value.
            terminated = true;
        }
    }
}
