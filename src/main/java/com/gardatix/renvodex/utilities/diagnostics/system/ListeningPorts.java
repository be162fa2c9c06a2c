/*
 * Lists the sockets this process is listening on by running busybox netstat once for TCP and once
 * for UDP, keeping only rows whose PID/program column names the current process. Each kept row is
 * split into an Entry. snapshot() joins the TCP and UDP lists, sorts them by protocol, local port
 * and local address, and logs one indexed line per socket. Nothing is queried unless
 * Product.instance().isGardatix() holds, and failures are logged rather than thrown, so callers
 * get an empty or partial list.
 */
package com.gardatix.renvodex.utilities.diagnostics.system;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.Product;

import java.io.BufferedReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ListeningPorts {
    
    
    
    public static class BusyboxSnapshots {
        
        
        
        public static List<Entry> tcp() {
            return snapshot("tcp");
        }
        
        public static List<Entry> udp() {
            return snapshot("udp");
        }
        
        public static class Entry {
            
            
            
            public final String protocol;
            
            public final long rxQueue;
            
            public final long txQueue;
            
            public final String localAddress;
            
            public final String remoteAddress;
            
            public final String state;
            
            /**
             * Holds the raw PID/program column text such as 1234/app, not a bare number.
             */
            public final String pid;
            
            
            
            public String getLocalAddress() {
                return address(this.localAddress);
            }
            
            public int getLocalPort() {
                return port(this.localAddress);
            }
            
            
            
            private Entry(String protocol, long rxQueue, long txQueue, String localAddress, String remoteAddress, String state, String pid) {
                this.protocol = protocol;
                this.rxQueue = rxQueue;
                this.txQueue = txQueue;
                this.localAddress = localAddress;
                this.remoteAddress = remoteAddress;
                this.state = state;
                this.pid = pid;
            }
            
            
            
            public static int compare(Entry e1, Entry e2) {
                String p1 = e1.protocol;
                String p2 = e2.protocol;
                
                if (Common.isNotEmpty(p1) && Common.isNotEmpty(p2)) {
                    int compare = p1.compareTo(p2);
                    if (compare != 0)
                        return compare;
                }
                
                int p1Port = e1.getLocalPort();
                int p2Port = e2.getLocalPort();
                
                if (p1Port < p2Port)
                    return -1;
                
                if (p1Port > p2Port)
                    return 1;
                
                String a1 = e1.getLocalAddress();
                String a2 = e2.getLocalAddress();
                
                return a1.compareTo(a2);
            }
            
            private static String address(String value) {
                try {
                    if (Common.isEmpty(value))
                        return value;
                    
                    final String Delimiter = ":";
                    int index = value.lastIndexOf(Delimiter);
                    if ((index == -1) || (index >= value.length()))
                        return value;
                    
                    return value.substring(0, index);
                }
                
                catch (Exception e) {
                    return value;
                }
            }
            
            private static int port(String value) {
                try {
                    if (Common.isEmpty(value))
                        return 0;
                    
                    final String Delimiter = ":";
                    int index = value.lastIndexOf(Delimiter);
                    if ((index == -1) || (index + 1) >= value.length())
                        return 0;
                    
                    value = value.substring(index + 1);
                    if (Common.isEmpty(value))
                        return 0;
                    
                    return Integer.parseInt(value);
                }
                
                catch (Exception e) {
                    return Integer.MIN_VALUE;
                }
            }
        }
        
        private static Entry parse(String value) {
            final String Pattern = "\\s+";
            String[] fields = value.split(Pattern);
            
            return new Entry(
                        fields[Fields.Protocol.value]
                      , Long.parseLong(fields[Fields.RxQueue.value])
                      , Long.parseLong(fields[Fields.TxQueue.value])
                      , fields[Fields.LocalAddress.value]
                      , fields[Fields.RemoteAddress.value]
                      , fields.length > Fields.Pid.value
                            ? fields[Fields.State.value]
                            : ""
                      , fields.length > Fields.Pid.value
                            ? fields[Fields.Pid.value]
                            : fields[Fields.State.value]
                    );
        }
        
        private static List<Entry> snapshot(String protocol) {
            List<Entry> result = new LinkedList<>();
            
            if (!Product.instance().isGardatix())
                return result;
            
            try {
                protocol = protocol.toLowerCase();
                
                // The flag is the protocol's first letter, giving -tnlp or -unlp.
                String command = "busybox netstat -" + protocol.toLowerCase().substring(0, 1) + "nlp";
                
                BufferedReader reader = Common.cli(command);
                
                String line = reader.readLine();
                
                // Rows must contain the protocol word and this process's id followed by a slash,
                // which is the pid/program form netstat -p prints.
                int pid = android.os.Process.myPid();
                String filter = pid + "/";
                
                // Reading stops at the first line that fails Common.isNotEmpty.
                while (Common.isNotEmpty(line)) {
                    line = line.toLowerCase();
                    
                    if (line.contains(protocol) && line.contains(filter)) {
                        try {
                            result.add(parse(line));
                        }
                        
                        catch (Exception e) {
                            // A bad row is logged and skipped so later rows are still read.
                            Common.Logging.e(TAG, "  EXCEPTION  " + e + "  line= " + line);
                        }
                    }
                    
                    line = reader.readLine();
                }
            }
            
            catch (Exception e) {
                // A command or read failure ends the scan; entries already gathered are still
                // returned.
                Common.Logging.e(TAG, "  EXCEPTION  " + e);
            }
            
            return result;
        }
        
        
        
        public enum Fields {
            Protocol (0),
            RxQueue (1),
            TxQueue (2),
            LocalAddress (3),
            RemoteAddress (4),
            State (5),
            Pid (6);
            
            
            
            public final int value;
            
            
            
            Fields(int value) {
                this.value = value;
            }
        }
    }
    
    /**
     * Sorts the caller's list in place with Entry.compare, then logs the count and one line per
     * entry, indexed from 0. Any failure is caught and logged.
     */
    private static void print(List<BusyboxSnapshots.Entry> ports) {
        try {
            Common.Logging.e(TAG, "net.listening  count= " + ports.size());
            Collections.sort(ports, BusyboxSnapshots.Entry::compare);
            
            int port = 0;
            for (BusyboxSnapshots.Entry entry : ports) {
                print(port++, entry);
            }
        }
        
        catch (Exception e) {
            Common.Logging.e(TAG, "  EXCEPTION  " + e);
        }
    }
    
    public static void snapshot() {
        if (!Product.instance().isGardatix())
            return;
        
        List<BusyboxSnapshots.Entry> ports = new LinkedList<>();
        
        ports.addAll(BusyboxSnapshots.tcp());
        ports.addAll(BusyboxSnapshots.udp());
        
        print(ports);
    }
    
    /**
     * Same as print(List), but prefixes the count line with the lowercased protocol, e.g.
     * tcp.listening.
     */
    private static void print(String protocol, List<BusyboxSnapshots.Entry> ports) {
        try {
            Common.Logging.e(TAG, protocol.toLowerCase() + ".listening  count= " + ports.size());
            Collections.sort(ports, BusyboxSnapshots.Entry::compare);
            
            int port = 0;
            for (BusyboxSnapshots.Entry entry : ports) {
                print(port++, entry);
            }
        }
        
        catch (Exception e) {
            Common.Logging.e(TAG, "  EXCEPTION  " + e);
        }
    }
    
    private static void print(int port, BusyboxSnapshots.Entry entry) {
        final String Format = "[%1$d]  %2$s.listening  %3$s";
        Common.Logging.e(TAG, String.format(Locale.US, Format, port, entry.protocol.toLowerCase(), entry.localAddress));
    }
    
    
    
    private static final String TAG = "diagnostics.ports";
}
