package com.zalrilor.onehundredpicsquiz;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Asks an SNTP server (RFC 4330) for the current time. The server is a setting: the system
 * properties "sntp.host" (default pool.ntp.org) and "sntp.port" (default 123).
 */
public class SNTPClient {

    /**
     * This timeout applies to receive. A silent server throws SocketTimeoutException, an
     * IOException, which reaches the listener.
     */
    private static final int TIMEOUT_MS = 5000;
    // Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    public interface Listener {
        void onTimeResponse(String rawDate, Date date, Exception exception);
    }

    /**
     * Queries on a background thread and calls the listener once on the main looper, with the
     * date formatted for the given zone, or (null, null, exception) on failure.
     */
    public static void getDate(final TimeZone timeZone, final Listener listener) {
        // The handler is bound to the main looper, so the listener runs on the main thread
        // whichever thread calls getDate.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rawDate = null;
                Date date = null;
                Exception exception = null;
                try {
                    // Integer.getInteger falls back to 123 when "sntp.port" is missing or not a
                    // number.
                    date = new Date(queryTime(System.getProperty("sntp.host", "pool.ntp.org"),
                            Integer.getInteger("sntp.port", 123)));
                    // SimpleDateFormat is not thread-safe, so each query makes its own. Z writes
                    // the zone offset as, e.g., +0000.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                    format.setTimeZone(timeZone);
                    rawDate = format.format(date);
                } catch (Exception e) {
                    // Resetting here means a failure after the query still reports a null date
                    // along with the exception.
                    date = null;
                    exception = e;
                }
                final String finalRawDate = rawDate;
                final Date finalDate = date;
                final Exception finalException = exception;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTimeResponse(finalRawDate, finalDate, finalException);
                    }
                });
            }
        }, "SNTPClient").start();
    }

    /**
     * Sends one mode 3 (client) request and returns the server's transmit timestamp in
     * milliseconds since 1970.
     */
    static long queryTime(String host, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            // 48 bytes is the bare NTP header, with no extension fields or authenticator.
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // LI 0, version 3, mode 3
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));

            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            byte[] data = response.getData();
            // The low 3 bits of the first byte are the mode, and a server reply carries mode 4.
            int mode = data[0] & 0x7;
            int stratum = data[1] & 0xFF;
            // The transmit timestamp is 32 bits of seconds at byte 40, followed by 32 bits of
            // fraction at byte 44.
            long seconds = readUnsigned32(data, 40);
            long fraction = readUnsigned32(data, 44);
            // Stratum 0 is a kiss-o'-death reply and values above 15 are invalid. An all-zero
            // timestamp means the server has no time to give.
            if (response.getLength() < 48 || mode != 4 || stratum == 0 || stratum > 15 || (seconds == 0 && fraction == 0)) {
                throw new IOException("Invalid SNTP reply (mode " + mode + ", stratum " + stratum + ")");
            }
            // RFC 4330 section 3: with the top bit clear the time is in the era starting 2036.
            if ((seconds & 0x80000000L) == 0) seconds += 0x100000000L;
            // The fraction is in units of 2^-32 s, e.g. 0x80000000 → 0x80000000*1000>>>32 = 500
            // ms. The offset is 25567 days × 86400 s = 2208988800, so a seconds value of
            // 2208988801 gives 1000 ms.
            return (seconds - SECONDS_1900_TO_1970) * 1000 + (fraction * 1000 >>> 32);
        } finally {
            // The socket is closed even when send, receive or validation throws.
            socket.close();
        }
    }

    private static long readUnsigned32(byte[] data, int offset) {
        // Masking with 0xFFL reads each byte as unsigned, since a byte of 0x80 or above would
        // otherwise sign-extend into the upper bits.
        return ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFFL) << 16)
                | ((data[offset + 2] & 0xFFL) << 8) | (data[offset + 3] & 0xFFL);
    }
}
