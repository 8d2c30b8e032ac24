/*
 * Launches stubs/NAME.java as its own java process so tests get a server on a fixed address, then
 * blocks until that address accepts connections. The started set and the listening check keep each
 * address to one launch per JVM, and a shutdown hook kills each launched process when the JVM
 * exits.
 */
package autotest;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts a stand-in from stubs/ (java stubs/NAME.java ARGS) unless something already listens on its
 * address, and waits for it; started stand-ins end with the test JVM.
 */
public class StandIns {
	private static final Set<String> started = new HashSet<String>();

	/**
	 * Synchronized so two callers asking for the same address at once cannot both launch the
	 * script.
	 */
	public static synchronized void start(String name, String address, int port, String... args) {
		String key = address + ":" + port;
		if (started.contains(key) || listening(address, port)) return;
		// Uses the same java as the test JVM in single-file source mode; jdk.net.hosts.file makes
		// that process resolve names through stubs/hosts.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djdk.net.hosts.file=stubs/hosts", "stubs/" + name + ".java"));
		command.addAll(Arrays.asList(args));
		try {
			new File("target").mkdirs();
			Process process = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(new File("target/" + name + ".log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			started.add(key);
			// Polls up to 600 times, 100 ms apart (about a minute plus connect timeouts), and
			// stops early, naming the log, if the process has already exited.
			for (int i = 0; i < 600 && !listening(address, port); i++) {
				if (!process.isAlive()) throw new IllegalStateException(name + " stopped, see target/" + name + ".log");
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (!listening(address, port)) throw new IllegalStateException(name + " does not listen on " + key);
	}

	private static boolean listening(String address, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address, port), 300);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
