/*
 * Relays bytes both ways between two connected sockets, using one thread per direction. The
 * constructor registers the forwarder with its PortForwardingServer. start() launches the two
 * SocketPipe threads. The forwarder is unregistered once both pipes reach end of stream, or as
 * soon as either pipe fails. stop() shuts down and closes both sockets, which ends the blocking
 * reads in the pipes.
 */
package com.gardatix.renvodex.utilities;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PortForwarder {
    private final static String TAG = "port.forwarder";
    private final Socket from_;
    private final Socket to_;
    private final PortForwardingServer server_;
    private final static int BUFFER_SIZE = 32000;
    /**
     * Counts the directions still open. Each pipe that ends normally decrements it once through
     * pipeFinished.
     */
    private int pipesOpen_ = 2;

    /**
     * Synchronized because both pipe threads call it. Starting from 2, the first finished pipe
     * returns false (1), and the second returns true (0), which triggers the unregister.
     */
    private synchronized boolean pipeFinished() {
        return --pipesOpen_ == 0;
    }

    /**
     * Each step has its own try, so a failure in shutdownInput or shutdownOutput still lets
     * close() run.
     */
    private void shutdown(Socket socket) {
        Common.Logging.e(TAG, "forwarder.shutdown  socket= " + PortForwardingServer.formatted(socket) + "  " + this);
        try {
            socket.shutdownInput();
        } catch (IOException e) {
            String strings = "socket.shutdownInput  socket= " + PortForwardingServer.formatted(socket) + "  " + this + "  EXCEPTION  " + e + "\n" + Log.getStackTraceString(e);
        }
        try {
            socket.shutdownOutput();
        } catch (IOException e) {
            String strings = "socket.shutdownOutput  socket= " + PortForwardingServer.formatted(socket) + "  " + this + "  EXCEPTION  " + e + "\n" + Log.getStackTraceString(e);
        }
        try {
            socket.close();
        } catch (IOException e) {
            String strings = "socket.close  socket= " + PortForwardingServer.formatted(socket) + "  " + this + "  EXCEPTION  " + e + "\n" + Log.getStackTraceString(e);
        }
    }

    public class SocketPipe implements Runnable {
        private Socket in_;
        private Socket out_;
        public SocketPipe(Socket in, Socket out) {
            in_ = in;
            out_ = out;
        }

        /**
         * Copies until read returns -1 at end of stream. Each chunk is written out at once through
         * a 32000-byte buffer owned by this pipe.
         */
        public void run(){
            boolean completed = false;
            try {
                Common.Logging.e(TAG, "forwarder.run.enter  " + this.toString());
                InputStream input = in_.getInputStream();
                OutputStream output = out_.getOutputStream();
                final byte[] buffer = new byte[BUFFER_SIZE];
                int bytes;
                while (true) {
                    bytes = input.read(buffer);
                    if (bytes <= 0)
                        break;
                    Common.Logging.e(TAG, "forwarder.run.recv  length= " + Common.Units.toBytes(bytes) + " · " + this.toString());
                    output.write(buffer, 0, bytes);
                }
                Common.Logging.e(TAG, "forwarder.run.recv.complete  length= " + Common.Units.toBytes(bytes) + " · " + this.toString());
                // Half-closes only the outgoing side, so the peer sees end of stream while the
                // opposite pipe can keep relaying.
                out_.shutdownOutput();
                completed = true;
            } catch (IOException e) {
                Common.Logging.e(TAG, "forwarder.run  " + this.toString() + "  EXCEPTION  " + e + "  " + Log.getStackTraceString(e));
            } finally {
                // A pipe that ends with an IOException unregisters at once, without counting. A
                // normal end unregisters only when it is the last of the two pipes.
                if (!completed || pipeFinished())
                    server_.unregister(PortForwarder.this);
            }
            Common.Logging.e(TAG, "forwarder.run.exit  " + this.toString());
        }

        public String toString() {
            return "SocketPipe[ " + in_ + " ==> " + out_ + " ]";
        }
    }

    public PortForwarder(Socket from, Socket to, PortForwardingServer server) {
        server_ = server;
        from_ = from;
        to_ = to;
        server_.register(this);
    }

    public void start() {
        Common.Logging.e(TAG, "forwarder.start  " + this);
        // The two pipes mirror each other: from_ to to_, and to_ to from_. Both threads carry the
        // same name, TAG.
        final Thread pipeline1 = new Thread(new SocketPipe(from_, to_));
        final Thread pipeline2 = new Thread(new SocketPipe(to_, from_));
        pipeline1.setName(TAG);
        pipeline2.setName(TAG);
        pipeline1.start();
        pipeline2.start();
    }

    public void stop() {
        Common.Logging.e(TAG, "forwarder.stop  " + this);
        shutdown(from_);
        shutdown(to_);
    }

    public String toString() {
        return "from= " + PortForwardingServer.formatted(from_) + "  <==>  to= " + PortForwardingServer.formatted(to_);
    }
}
