/*
 * Listens on a local address and port and relays each accepted connection to a fixed remote
 * address and port. start binds the server socket and launches a ServerRunner thread that blocks
 * in accept. Each accepted socket gets its own thread, which opens the remote socket and hands
 * both sockets to a new PortForwarder. Forwarders are tracked in a set guarded by its own lock,
 * while start, stop and isStarted lock the server object. stop shuts down every tracked forwarder
 * and closes the server socket, which makes the blocked accept throw and ends the runner thread.
 */
package com.gardatix.renvodex.utilities;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

public class PortForwardingServer
{
  private static final String TAG = "port.forwarding";
  


  public PortForwardingServer(InetAddress local_address, int local_port, InetAddress remote_address, int remote_port)
  {
    localAddress_ = local_address;
    localPort_ = local_port;
    remoteAddress_ = remote_address;
    remotePort_ = remote_port;
    started_ = false;
    forwarders_ = new HashSet<PortForwarder>();
  }
  
  public void register(PortForwarder forwarder)
  {
    synchronized (forwarders_) 
    {
      if ( !forwarders_.contains(forwarder) )
        forwarders_.add(forwarder);
    }
  }
  
  public void unregister(PortForwarder forwarder)
  {
    synchronized (forwarders_) 
    {
      if ( forwarders_.contains(forwarder) )
      {
        // The forwarder is stopped before it leaves the set; a forwarder that is not in the set is
        // left untouched.
        shutdown(forwarder);
        forwarders_.remove(forwarder);
      }
    }
  } 
  
  public synchronized void start() throws IOException
  {
    if ( !isStarted() )
    {
      Common.Logging.e(TAG, "service.start  " + this);
      // A backlog of 0 lets Java pick its default queue length; a local port of 0 binds an
      // ephemeral port, while localPort() keeps returning 0.
      serverSocket_ = new ServerSocket(localPort(), 0, localAddress());
      Thread t = new Thread(new ServerRunner(serverSocket_));
      t.setName(TAG);
      t.start();
      isStarted(true);
    }
  }
  
  public synchronized void stop()
  {
    if ( isStarted() )
    {
      Common.Logging.e(TAG, "service.stop  " + this + " \u00b7 connections= " + forwarders_.size());
      // Forwarders are stopped first, then the listening socket is closed; closing it unblocks
      // accept in the runner thread so that thread exits.
      clear();
      try 
      {
        serverSocket_.close();
      }
      catch (IOException e) 
      {
      }
      finally
      {
        // Runs even if close fails, so a later start can bind a new socket.
        isStarted(false);
      }
    }
  }
  
  public synchronized boolean isStarted() 
  {
    return started_;
  }
  
  private synchronized void isStarted(boolean value) 
  {
    started_ = value;
  }

  public InetAddress localAddress() { return localAddress_; }
  public int localPort() { return localPort_; }
  public InetAddress remoteAddress() { return remoteAddress_; }
  public int remotePort() { return remotePort_; }
  
  
  public static String formatted(Socket s)
  {
    // Null gives "<empty>"; otherwise the result shows the local end and the peer end, each as
    // address:port, separated by a middle dot.
    String result = "<empty>";
    if ( s != null )
    {
      result = "<" + s.getLocalAddress() + ":" + s.getLocalPort() + " \u00b7 " +
                     s.getInetAddress() + ":" + s.getPort() + ">";
    }
    return result;
  }
  
  @Override
  public String toString()
  {
    return "Port.Forwarding.Server[ " + (isStarted()?"running":"stopped") + 
             "  local= " + localPort() + " \u00b7 " +
            "remote= " + remoteAddress().getHostAddress() +  ":" + remotePort() + " ]";
  }
  
  private void clear()
  {
    synchronized (forwarders_) 
    {
      for (PortForwarder w : forwarders_)
        shutdown(w);
      forwarders_.clear();
    }
  }
  
  private void shutdown(PortForwarder w)
  {
    if ( w != null )
      w.stop();
  }
  
  
  public class ServerRunner implements Runnable
  {
    public ServerRunner(ServerSocket s)
    {
      socket_ = s;
    }
 
    @Override public void run()
    {
      try 
      {
        Common.Logging.e(TAG, "service.enter  " + PortForwardingServer.this);
        for (;;) 
        {
          // Blocks until a client connects; the IOException thrown once stop closes the socket is
          // the loop's only exit.
          final Socket s = socket_.accept();
          // The remote connect runs on a per-connection thread, so a slow or unreachable remote
          // does not delay further accepts.
          Thread t = new Thread(() -> { connectToRemote(s); });
          t.setName("");
          t.start();
        }
      }
      catch (IOException e) {}
      Common.Logging.e(TAG, "server.service.exit  " + PortForwardingServer.this);
    }
    
    private void connectToRemote(Socket local)
    {
      Socket remote = null;
      Common.Logging.e(TAG, "server.service.connect-to  from= " + formatted(local) + " \u00b7 " + this);
      try
      {
        // A connection whose thread runs after the server has stopped is closed here instead of
        // being forwarded.
        if ( !started_ )
          throw new IOException("service not started");
        
        remote = new Socket(remoteAddress(), remotePort());
        new PortForwarder(local, remote, PortForwardingServer.this).start();
      }
      catch (IOException e) 
      { 
        // forwarding could not be set up, drop the accepted connection
        try 
        {
          local.close();
        }
        catch (IOException ee) 
        {
          Common.Logging.w(TAG, "error while closing socket " + ee + "\n" + Log.getStackTraceString(ee));
        }
        finally
        {
          Common.Logging.w(TAG, "failed to start forwarding from " + local);
        }
      }
    }

    
    private ServerSocket socket_;
  }
  
 
  private ServerSocket serverSocket_;
  
  private final InetAddress localAddress_;
  private final int localPort_;
  private final InetAddress remoteAddress_;
  private final int remotePort_;
  private boolean started_;
  
  private final Set<PortForwarder> forwarders_;
}
