/*
 * Answers NTP requests on UDP port 7010 with server-mode replies whose timestamps come from the
 * device's uptime clock rather than wall time. run loops until stopServer interrupts it, reusing
 * one request message and one reply message for every exchange.
 */
package com.galsario.m360;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NtpServerThread extends Thread {
    private final Logger LOG = LoggerFactory.getLogger("ST-M360");
    public synchronized void stopServer() {
        LOG.trace("");
        interrupt();
    }

    @Override
    public void run() {
        LOG.trace("+");
        DatagramSocket serverSocket = null;
        try {
            serverSocket = new DatagramSocket(7010);
            serverSocket.setTrafficClass(0x10);
            // receive blocks and an interrupt does not wake it, so this 3-second timeout is what
            // lets the loop re-check isInterrupted. Stopping can therefore take up to that long.
            serverSocket.setSoTimeout(3000);
            serverSocket.setReuseAddress(true);

            NtpV3Packet timeRecvMessage = new NtpV3Impl();

            NtpV3Impl timeSendMessage = new NtpV3Impl();
            // Mode 4 marks the packet as a server reply; these header fields are set once and stay
            // the same for every reply.
            timeSendMessage.setMode(4);
            timeSendMessage.setVersion(4);
            timeSendMessage.setStratum(1);
            timeSendMessage.setPoll(2);
            timeSendMessage.setReferenceId(ByteBuffer.wrap("AIRP".getBytes()).getInt());
            timeSendMessage.setPrecision(232);

            // These packets wrap the messages' own buffers, so receive fills timeRecvMessage and
            // the setters below change what sendPacket carries.
            DatagramPacket recvPacket = timeRecvMessage.getDatagramPacket();
            DatagramPacket sendPacket = timeSendMessage.getDatagramPacket();

            NtpTimestamp timeStamp1 = new NtpTimestamp();
            NtpTimestamp timeStamp2 = new NtpTimestamp();

            while (!isInterrupted()) {
                try {
                    serverSocket.receive(recvPacket);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                sendPacket.setPort(recvPacket.getPort());
                sendPacket.setAddress(recvPacket.getAddress());
                // Receive time is taken after the datagram arrives and transmit time just before
                // sending. The originate field echoes the client's transmit time so the client can
                // pair the reply with its request.
                timeStamp1.fromMillis(SystemClock.uptimeMillis());
                TimeStamp ts1 = new TimeStamp(timeStamp1.getNtp());
                timeSendMessage.setReceiveTimeStamp(ts1);
                timeSendMessage.setOriginateTimeStamp(timeRecvMessage.getTransmitTimeStamp());
                timeStamp2.fromMillis(SystemClock.uptimeMillis());
                TimeStamp ts2 = new TimeStamp(timeStamp2.getNtp());
                timeSendMessage.setTransmitTime(ts2);
                serverSocket.send(sendPacket);
            }
            serverSocket.close();
        } catch (SocketException e) {
            LOG.warn("Failed to create UDP socket\n", e);
        } catch (IOException e) {
            LOG.warn("Failed to serve NTP\n", e);
        } finally {
            if (serverSocket != null) {
                serverSocket.close();
            }
        }
        LOG.trace("-");
    }
}
