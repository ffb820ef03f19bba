/*
 * Sends each connection's bulk transfers to the board that was attached when the connection's
 * shadow was created.
 */
package com.landavel.antiobsession.board;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.landavel.antiobsession.service.STM32Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

/**
 * Stand-in for the USB wire (replaces Robolectric's UsbDeviceConnection shadow, whose IN transfers
 * never return data; registered in robolectric.properties): bulk OUT frames go to the LockBoard
 * plugged in when the connection was opened, bulk IN reads return its next reply frame. An
 * unplugged board fails every transfer, an IN read after its timeout.
 */
@Implements(UsbDeviceConnection.class)
public class BoardConnection extends ShadowUsbDeviceConnection {
    private LockBoard board = LockBoard.attached;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        boolean in = endpoint.getDirection() == UsbConstants.USB_DIR_IN;
        if (board == null || board != LockBoard.attached) {
            if (in) {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return -1;
        }
        // OUT always sends 64 bytes from offset and returns 64, whatever length asks for, unlike
        // Android, which returns the number of bytes actually sent.
        if (!in) return board.write(Arrays.copyOfRange(buffer, offset, offset + 64));
        synchronized (LockBoard.readers) {
            if (!LockBoard.readers.contains(Thread.currentThread())) LockBoard.readers.add(Thread.currentThread());
        }
        return board.read(buffer, offset, length, timeout);
    }

    /** Between tests: the board is unplugged and the app's process ends (its reader threads stop). */
    @Resetter
    public static void reset() {
        LockBoard.attached = null;
        synchronized (LockBoard.readers) {
            for (Thread t : LockBoard.readers) t.interrupt();
            LockBoard.readers.clear();
        }
        STM32Service.instance = null;
        STM32Service.otaMode = false;
    }
}
