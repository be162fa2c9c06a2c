/*
 * Runs a thread that connects as a client to a local socket at SOCKET_PATH and copies everything
 * it receives into java.pcm under external storage. run reads until end of stream or an error,
 * closes the file, and loops again while not stopped. shutdown, called from another thread, closes
 * the socket to break a blocked read and sets the volatile stop flag.
 */
package com.galsario.m360;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Environment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalSocketReader extends Thread {
    private final Logger LOG = LoggerFactory.getLogger("ST-M360");
    public final int BUFFER_SIZE = 4096;
    /**
     * run fills at most the first 2048 of these 4096 bytes per read, and bytesRead holds what the
     * last read returned.
     */
    public byte[] buffer = new byte[BUFFER_SIZE];
    public int bytesRead = 0;
    public int totalBytes = 0;
    public int errorCount = 0;

    private LocalSocket socket;
    private volatile boolean stopped;
    private InputStream input;
    /**
     * Static and public, so a different path must be assigned before start for it to take effect.
     */
    public static String SOCKET_PATH = "/test/socket/localNativeServer";

    public LocalSocketReader() {
        socket=new LocalSocket();
        stopped = false;
    }

    public void shutdown() {
        LOG.trace("");
        try {
            // Shutting down and closing the socket is what releases a read blocked in run; the
            // interrupt alone does not wake blocking stream I/O.
            socket.shutdownInput();
            socket.shutdownOutput();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        stopped = true;
        interrupt();
    }
    @Override
    public void run() {
        LOG.trace("");
        String filePath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/java.pcm";
        FileOutputStream fos=null;
        while(stopped==false){
            if (socket==null){
                LOG.error("The localSocket client is NULL !!!");
                stopped = true;
                break;
            }
            try {
                LOG.debug("begins to connect()");
                socket.connect(new LocalSocketAddress(SOCKET_PATH));
            } catch (Exception e) {
                LOG.error("connect() failed!!!");
                e.printStackTrace();
                break;
            }
            LOG.debug("connected to server:{}", SOCKET_PATH);
            try {
                input=socket.getInputStream();
            } catch (IOException e) {
                LOG.error("getInputStream() failed!!!");
                e.printStackTrace();
                // Goes back to connect on the same socket instead of leaving the loop.
                continue;
            }
            fos=null;
            try {
                // Opening without append truncates the file, so each successful connection starts
                // java.pcm afresh.
                fos=new FileOutputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                break;
            }

            while (true) {
                if (socket!=null){
                    try {
                        bytesRead = input.read(buffer, 0, 2048);
                    } catch (IOException e) {
                        LOG.error("there is an exception when reading socket");
                        e.printStackTrace();
                        break;
                    }
                    // A read of 0 writes nothing and keeps looping; only -1 at end of stream
                    // leaves the inner loop.
                    if (bytesRead >= 0) {
                        LOG.debug("Receive data from socket, bytesRead:{}", bytesRead);
                        try {
                            fos.write(buffer, 0, bytesRead);
                        } catch (IOException e) {
                            // A failed file write is only logged and that chunk is lost, while
                            // reading continues.
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } // end while

            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LOG.debug("The LocalSocketJavaClient thread is going to stop !!!");
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
