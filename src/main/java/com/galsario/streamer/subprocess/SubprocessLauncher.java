/*
 * Starts a child process from a SubprocessSpec and waits for it to end. setSpec must be called
 * before start. start copies the spec's environment and command, then closes all three pipes, so
 * the child gets no stdin and its output is never read. waitForExit blocks until exit and drops
 * the Process.
 */
package com.galsario.streamer.subprocess;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class SubprocessLauncher implements SubprocessHandle {

	/**
	 * Returns the first line of this process's security context attribute, trimmed.
	 */
	public static String readSecurityContext() throws IOException {
		FileInputStream fin = new FileInputStream("/proc/self/attr/current");
		BufferedReader br = new BufferedReader(new InputStreamReader(fin));
		try {
			return br.readLine().trim();
		} finally {
			fin.close();
		}
	}

	private int uid = android.os.Process.myUid();
	private Process process;
	private SubprocessSpec spec;

	@Override
	public void waitForExit() {
		// Interrupts are swallowed and the wait is retried, so this returns only after the process
		// has exited.
		while (true) {
			try {
				process.waitFor();
				break;
			} catch (InterruptedException e) {
			}
		}

		process = null;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setSpec(SubprocessSpec spec) {
		this.spec = spec;
	}

	@Override
	public void start() throws IOException {
		ProcessBuilder pb = new ProcessBuilder();

		Map<String, String> env = spec.getEnvironment();

		if (env != null) {
			pb.environment().putAll(env);
		}

		pb.command(spec.getArgs());
		process = pb.start();

		process.getInputStream().close();
		process.getErrorStream().close();
		process.getOutputStream().close();
	}

	@Override
	public int getUid() {
		return uid;
	}

}
