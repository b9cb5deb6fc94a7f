// Stand-in for gobandroid's GnuGo binding (no registry serves it): runs Debian's gnugo in GTP mode as a child process.
package org.ligi.gobandroidhd.ai.gnugo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Speaks GTP to a gnugo process, started when none runs; replies come back as GTP sends them,
 * status and closing blank line included ("= C5\n\n", "? illegal move\n\n").
 */
public class GnuGoConnection {
	private static final String DEBIAN_GNUGO = "/usr/games/gnugo";

	private static Process process;
	private static BufferedReader reader;
	private static Writer writer;

	public static synchronized void initGTP(float komi) {
		playGTP("komi " + komi);
	}

	public static synchronized String playGTP(String command) {
		try {
			if (process == null || !process.isAlive())
				start();
			String reply = exchange(command);
			// A process that is still ending after "quit" answers nothing: start a new one.
			if (reply.isEmpty()) {
				start();
				reply = exchange(command);
			}
			return reply;
		} catch (IOException e) {
			process = null;
			return "? " + e.getMessage() + "\n\n";
		}
	}

	private static String exchange(String command) throws IOException {
		StringBuilder reply = new StringBuilder();
		try {
			writer.write(command + "\n");
			writer.flush();
		} catch (IOException e) {
			return "";
		}
		String line;
		while ((line = reader.readLine()) != null) {
			reply.append(line).append('\n');
			if (line.isEmpty() && reply.length() > 1)
				break;
		}
		return reply.toString();
	}

	private static void start() throws IOException {
		String binary = new File(DEBIAN_GNUGO).exists() ? DEBIAN_GNUGO : "gnugo";
		process = new ProcessBuilder(binary, "--mode", "gtp").start();
		reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		writer = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
	}
}
