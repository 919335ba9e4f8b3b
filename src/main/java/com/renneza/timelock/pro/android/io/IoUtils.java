/*
 * Static helpers for reading a whole stream or asset as text and for finding a local IPv4 address.
 */
package com.renneza.timelock.pro.android.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IoUtils {

    // Reads the whole stream as UTF-8 text.
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads to end of stream in 4096-byte chunks and does not close the stream, which stays
        // the caller's to close.
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding happens once at the end, so a multi-byte character split across two chunks
        // still decodes correctly.
        return out.toString("UTF-8");
    }

    // Reads a whole asset as UTF-8 text; a missing asset gives "".
    public static String readAsset(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            try {
                return readStream(is);
            } finally {
                // The asset is closed even when reading throws.
                is.close();
            }
        } catch (IOException e) {
            // Any read failure, not only a missing asset, gives the empty string.
            return "";
        }
    }

    // The first IPv4 address that is not a loopback one, or null.
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are walked in the order the system returns them and the
            // first match wins, so with several networks that order decides the result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when nothing matches or when the enumeration throws, since every exception is
        // swallowed.
        return null;
    }
}
