/*
 * write() handles each OUT frame under the board's lock and queues its replies. read(), called on
 * the app's reader threads, takes the replies off that queue and also ends an update round whose
 * data stopped arriving more than 2.5 s earlier.
 */
package com.landavel.antiobsession.board;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.HexFormat;

/**
 * Stand-in for the STM32 lock board on USB, which STM32Service drives (replaces the hardware).
 * It is a CDC-style device (vendor/product id 0/0; a control interface and a data interface with a
 * bulk OUT and a bulk IN endpoint). It takes the 64-byte frames [cmd][len][sub][data] the app
 * writes, keeps its state from them (lock, phone id, rules, clock, registration, versions) and
 * queues the 28-byte replies STM32Service parses. Its key can be pressed briefly or long.
 * BoardConnection carries the frames both ways.
 */
public class LockBoard {
    public static volatile LockBoard attached;
    static final List<Thread> readers = new ArrayList<>();

    public final UsbDevice device = usbDevice();
    final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    public boolean locked = true, registered, heartOn, account, lost, interfere, call, screen, test;
    public byte[] phoneId = new byte[8];
    public final Map<Integer, byte[]> rules = new TreeMap<>();
    public int[] version = {1, 0}, bootloader = {1, 0};
    /** The hardware code (an STM32's 96-bit unique id, 12 bytes) in the lower-case hex the app reads. */
    public static final String HW_CODE = "4c4230310033001e3438b5a1";
    public byte[] hwCode = HexFormat.of().parseHex(HW_CODE);
    public int shortUsed, longUsed;
    LocalDateTime clock = LocalDateTime.of(2000, 1, 1, 0, 0);
    long clockAt = System.nanoTime();
    boolean ota;
    int otaRound;
    ByteArrayOutputStream otaData = new ByteArrayOutputStream();
    /** Flash written by the update: each verified round of 10240 bytes at its place. */
    public byte[] flash = new byte[0];
    long otaLast;

    static UsbDevice usbDevice() {
        UsbInterface control = new UsbInterface(0, 0, "CDC", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, "CDC Data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "", 0x80, 50);
        config.setInterfaces(new Parcelable[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0, 0, UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0, "STM",
                "Lock board", "1.0", new UsbConfiguration[]{config}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "0001";
            }
        });
    }

    public LocalDateTime now() {
        return clock.plusNanos(System.nanoTime() - clockAt);
    }

    void reply(int... b) {
        byte[] f = new byte[28];
        for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
        replies.add(f);
    }

    /** Presses the board's key; the board opens a short or long unlock window as its rules allow. */
    public synchronized void press(boolean longPress) {
        reply(0x39, 1, longPress ? 1 : 0);
        LocalDateTime t = now();
        int day = 1 << (t.getDayOfWeek().getValue() % 7), min = t.getHour() * 60 + t.getMinute();
        byte[] rule = null;
        for (byte[] r : rules.values())
            if ((r[9] & day) != 0 && min >= r[10] * 60 + r[11] && min < r[12] * 60 + r[13]) rule = r;
        int type = longPress ? 0x19 : 0x18;
        if (rules.isEmpty()) reply(type, 1, longPress ? 9 : 7);
        else if (lost) reply(type, 1, longPress ? 6 : 5);
        else if (rule == null) reply(type, 1, longPress ? 7 : 6);
        else if (!longPress && rule[4] > 0 && shortUsed >= rule[4]) reply(0x18, 3, 4, 0, 60);
        else if (longPress && longUsed >= rule[5]) reply(0x19, 1, 4);
        else if (!longPress) { shortUsed++; reply(0x18, 3, 1, 0, rule[2]); }
        else reply(0x19, 7, 1, rule[5] - ++longUsed, rule[3] / 60, 0, rule[3] / 60, rule[3] % 60, 0);
    }

    /** One OUT frame from the app. */
    synchronized int write(byte[] f) {
        int cmd = f[0] & 0xff, len = f[1], sub = f[2];
        boolean command = true;
        for (int i = 3; i < 64; i++) command &= f[i] == 0;
        if (ota && cmd == 0x0F && len == 17 && sub == otaRound) {
            byte[] d = otaData.toByteArray();
            boolean ok = Arrays.equals(Arrays.copyOfRange(f, 3, 19), md5(d));
            reply(0x0F, 2, sub, ok ? 0 : 1);
            int at = (otaRound - 1) * 10240;
            if (ok) System.arraycopy(d, 0, flash = Arrays.copyOf(flash, Math.max(flash.length, at + d.length)), at, d.length);
            otaData.reset();
            if (ok && otaRound++ == 4) { ota = false; version[1]++; }
            return 64;
        }
        if (ota && !command) {
            int n = 60;
            while (n > 0 && f[n - 1] == 0) n--;
            otaData.write(f, 0, n);
            otaLast = System.nanoTime();
            if (n < 60) endOtaRound();
            return 64;
        }
        if (ota && !(cmd == 0x0E && sub == 2)) return 64;
        switch (cmd) {
            case 0x01: if (len == 0) reply(1, 2, version[0], version[1]);
                else { int[] r = new int[2 + hwCode.length]; r[0] = 1; r[1] = hwCode.length;
                    for (int i = 0; i < hwCode.length; i++) r[i + 2] = hwCode[i]; reply(r); } break;
            case 0x06: locked = sub == 0; reply(6, 1, sub); reply(7, 1, locked ? 1 : 0); break;
            case 0x08: if (len == 0) { int[] r = new int[19]; r[0] = 8; r[1] = 17; r[2] = 4;
                    for (int i = 0; i < 8; i++) r[i + 3] = phoneId[i]; reply(r); }
                else { phoneId = Arrays.copyOfRange(f, 3, 11); reply(8, 1, 1); } break;
            case 0x09: reply(9, 1, interfere ? 1 : 0); break;
            case 0x0A: if (sub < 2) heartOn = sub == 1; reply(10, 1, heartOn ? 1 : 0); break;
            case 0x0B: rules.put((int) f[8], Arrays.copyOf(f, 15)); reply(11, 1, 0); break;
            case 0x0E: if (len == 0) reply(14, 2, bootloader[0], bootloader[1]);
                else if (sub == 1) { ota = true; otaRound = 1; otaData.reset(); flash = new byte[0]; reply(15, 1, 5); }
                else { ota = false; reply(1, 2, version[0], version[1]); } break;
            case 0x0F: if (sub == 7) reply(15, 2, 7, 0);
                else if (sub == 5) { ota = true; otaRound = 1; otaData.reset(); flash = new byte[0]; reply(15, 1, 5); } break;
            case 0x10: reply(16, 1, locked ? 1 : 0); break;
            case 0x11: interfere = sub == 1; reply(17, 1, sub); break;
            case 0x12: reply(18, 1, 1); break;
            case 0x13: if (len == 0) reply(19, 1, registered ? 4 : 3); else { registered = sub == 1; reply(19, 1, sub); } break;
            case 0x14: if (len == 0) { LocalDateTime t = now(); reply(20, 8, 1, t.getYear() - 2000, t.getMonthValue(),
                        t.getDayOfMonth(), t.getDayOfWeek().getValue() % 7, t.getHour(), t.getMinute(), t.getSecond()); }
                else { clock = LocalDateTime.of(2000 + f[3], f[4], f[5], f[6], f[7], f[8]); clockAt = System.nanoTime();
                    shortUsed = longUsed = 0; reply(20, 1, sub); } break;
            case 0x16: if (len == 0) reply(22, 1, account ? 3 : 2); else { account = sub == 1; reply(22, 1, sub); } break;
            case 0x17: if (len > 0) lost = sub == 1; reply(23, 1, lost ? 3 : 2); break;
            case 0x20: if (len == 0) reply(32, 1, call ? 3 : 2); else call = sub == 1; break;
            case 0x21: screen = sub == 1; break;
            case 0x22: reply(34, 1, 1); break;
            case 0x39: test = sub == 1; break;
            default: break;
        }
        return 64;
    }

    void endOtaRound() {
        if (otaData.size() > 0) reply(0x0F, 1, otaRound);
        otaLast = 0;
    }

    /** One IN read: the next reply frame, waiting up to timeout ms as a real read does. */
    int read(byte[] buffer, int offset, int length, int timeout) {
        try {
            if (ota && otaLast != 0 && System.nanoTime() - otaLast > 2_500_000_000L) {
                synchronized (this) { endOtaRound(); }
            }
            // A timeout of 0 polls once and returns -1 at once if nothing is queued, unlike
            // Android's bulkTransfer, where 0 means no time limit.
            byte[] f = replies.poll(timeout, TimeUnit.MILLISECONDS);
            if (f == null) return -1;
            int n = Math.min(length, f.length);
            System.arraycopy(f, 0, buffer, offset, n);
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
