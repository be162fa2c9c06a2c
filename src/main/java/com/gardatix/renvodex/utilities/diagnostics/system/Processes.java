/*
 * Reads the process table by running ps and turns each matching row into a Process keyed by pid in
 * a SparseArray. get and all only choose the substring filters passed to System.query. snapshot()
 * wraps all() in a cache that reruns ps at most about every 20 seconds. Snapshot.added and removed
 * compare two such arrays by pid to find processes that appeared or disappeared.
 */
package com.gardatix.renvodex.utilities.diagnostics.system;

import android.util.SparseArray;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;

import java.io.BufferedReader;
import java.util.List;

public class Processes {
    
    
    
    public static class Snapshot {
        
        
        
        public final TimeSpan timestamp;
        
        public final SparseArray<Process> processes;
        
        
        
        private Snapshot(TimeSpan timestamp, SparseArray<Process> processes) {
            this.timestamp = timestamp;
            this.processes = processes;
        }
        
        
        
        /**
         * Returns the entries of rightDiff whose pid is absent from leftDiff, without comparing
         * names or users; left {1, 2} and right {2, 3} give {3}. A null rightDiff gives an empty
         * array, and a null leftDiff returns rightDiff itself.
         */
        public static SparseArray<Process> added(SparseArray<Process> rightDiff, SparseArray<Process> leftDiff) {
            if (rightDiff == null)
                return new SparseArray<>();
            
            if (leftDiff == null)
                return rightDiff;
            
            SparseArray<Process> result = new SparseArray<>();
            
            for (int index = 0; index < rightDiff.size(); ++index) {
                Process rp = rightDiff.valueAt(index);
                
                Process lp = leftDiff.get(rp.pid);
                if (lp == null)
                    result.put(rp.pid, rp);
            }
            
            return result;
        }
        
        /**
         * Swaps the arguments, so the same example yields {1}.
         */
        public static SparseArray<Process> removed(SparseArray<Process> rightDiff, SparseArray<Process> leftDiff) {
            return Snapshot.added(leftDiff, rightDiff);
        }
    }
    
    public static class Process {
        
        
        
        public final String user;
        
        public final int pid;
        
        public final String name;
        
        
        
        private Process(String user, int pid, String name) {
            this.user = user;
            this.pid = pid;
            this.name = name;
        }
    }
    
    public static class System {
        
        
        
        /**
         * Rows are lowercased before filtering, so match and antiMatch are tested against
         * lowercase text. A null match, as all() passes, accepts every row. Otherwise a row must
         * contain match and none of the antiMatch entries.
         */
        private static SparseArray<Process> query(String match, List<String> antiMatch) {
            TimeSpan timer = TimeSpan.now();
            SparseArray<Process> snapshot = new SparseArray<>();
            
            try {
                final String Ps = "ps";
                BufferedReader reader = Common.cli(Ps);
                
                String line = reader.readLine();
                while (Common.isNotEmpty(line)) {
                    line = line.toLowerCase();
                    
                    if (Common.isEmpty(match) || (line.contains(match) && ((antiMatch == null) || (antiMatch.size() == 0) || isNotFiltered(antiMatch, line)))) {
                        try {
                            final String Pattern = "\\s+";
                            String[] fields = line.split(Pattern);
                            // Short rows are skipped. The header row, whose pid column is not a
                            // number, throws into the empty catch and is dropped like other
                            // malformed rows. A repeated pid overwrites the earlier entry.
                            if (fields.length >= Fields.Max.value) {
                                int pid = Integer.valueOf(fields[Fields.Pid.value]);
                                
                                snapshot.put(
                                    pid
                                  , new Process(fields[Fields.User.value], pid, fields[Fields.Name.value])
                                  );
                            }
                        }
                        
                        catch (Exception e) {
                        }
                    }
                    
                    line = reader.readLine();
                }
            }
            
            catch (Exception e) {
                Common.Logging.e(TAG, "processes.snapshot.create    EXCEPTION  " + e);
            }
            
            Common.Logging.v(TAG, "processes.snapshot.create  COMPLETE  total= " + snapshot.size() + "  delta= " + TimeSpan.getDelta(timer));
            
            return snapshot;
        }
        
        private static boolean isFiltered(List<String> filter, String line) {
            for (String match : filter) {
                if (line.contains(match))
                    return true;
            }
            
            return false;
        }
        
        private static boolean isNotFiltered(List<String> filter, String line) {
            return !System.isFiltered(filter, line);
        }
        
        private System() {}
        
        
        
        // Column positions in a line of ps output
        public enum Fields {
            User (0)
          , Pid (1)
          , Ppid (2)
          , Vsize (3)
          , Rss (4)
          , Wchan (5)
          , Pc (6)
          , Unknown (7)
          , Name (8)
          , Max (9);
            
            
            
            public final int value;
            
            
            
            Fields(int value) {
                this.value = value;
            }
        }
    }
    
    public static SparseArray<Process> get(String names, List<String> excluding) {
        return System.query(names, excluding);
    }
    
    public static SparseArray<Process> get(String names) {
        return System.query(names, null);
    }
    
    public static SparseArray<Process> all() {
        return System.query(null, null);
    }
    
    public static Snapshot snapshot() {
        synchronized (Lock) {
            TimeSpan now = TimeSpan.now();
            // Refreshes once now minus LastCacheUpdate plus the 0.5 s epsilon reaches 20 s, i.e.
            // after 19.5 s. Callers wait on Lock, so only one ps run happens at a time and the
            // others reuse its result.
            if (now.subtract(LastCacheUpdate).add(CacheExpirationEpsilon).greaterThanOrEqual(CacheExpiration)) {
                LastCacheUpdate = now;
                LastSnapshot = new Snapshot(now, Processes.all());
            }
        }
        
        return LastSnapshot;
    }
    
    private static final Object Lock = new Object();
    
    private static TimeSpan LastCacheUpdate = TimeSpan.Zero;
    
    private static final TimeSpan CacheExpiration = TimeSpan.fromSeconds(20d);
    
    private static final TimeSpan CacheExpirationEpsilon = Processes.CacheExpiration.multiply(0.025d);
    
    /**
     * Static fields initialise in textual order, so the lock and time spans above are set before
     * this line runs snapshot() at class load, and it sees LastCacheUpdate as Zero. TAG is a
     * constant string, so logging during this call can already use it.
     */
    private static Snapshot LastSnapshot = Processes.snapshot();
    
    private static final String TAG = "diagnostics.processes";
}
