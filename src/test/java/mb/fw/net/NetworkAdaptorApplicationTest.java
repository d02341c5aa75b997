/*
 * Starts the application in a separate JVM the way a user would, then watches its merged console
 * output. start builds the child process with an extra class path entry placed ahead of this
 * build's class path, so a test can supply its own bean.xml or application.properties. A daemon
 * thread copies the output into a shared buffer, and the tests poll that buffer for log lines. One
 * test checks the pid file written at startup. The other keeps a fake master socket open to show
 * the standby waits, then closes it to show the standby takes over.
 */
package mb.fw.net;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ClassPathResource;

/**
 * Starts the program as a user does, in a separate JVM: main, bean.xml, pid file, HA standby.
 */
class NetworkAdaptorApplicationTest extends TestServers {

	@TempDir
	Path home;

	/**
	 * Runs main in home/run/dir with classPathFirst ahead of this build's class path.
	 */
	Process start(String classPathFirst, StringBuffer output) throws IOException {
		// The working directory lies two levels under the temporary home, so paths the program
		// resolves from its working directory stay inside the test's temp folder.
		Path workDir = Files.createDirectories(home.resolve("run/dir"));
		String classPath = classPathFirst + File.pathSeparator + System.getProperty("java.class.path");
		// server.port=0 lets the child bind any free web port, and merging stderr into stdout
		// gives the reader thread a single stream to follow.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dserver.port=0", "-cp", classPath, NetworkAdaptorApplication.class.getName())
				.directory(workDir.toFile()).redirectErrorStream(true).start();
		// Drains the child's output continuously, so the child never blocks on a full pipe.
		// StringBuffer is used because this thread appends while the test thread reads.
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = lines.readLine()) != null) {
					output.append(line).append('\n');
				}
			} catch (IOException e) {
				// process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		return process;
	}

	/**
	 * bean.xml comes from a jar ahead of the classes directory, as in a packaged build.
	 */
	@Test
	void mainStartsSpringAndWritesThePidTmpFile() throws Exception {
		Path pidFile = home.resolve("im/pid/NET_ADAPTOR_tmp");
		Files.createDirectories(pidFile.getParent());
		// Filled beforehand with a value that is not the child's pid, so the later equality check
		// proves the program overwrote the file.
		Files.writeString(pidFile, "99999999999");
		Path jar = home.resolve("bean.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry("bean.xml"));
			out.write(new ClassPathResource("bean.xml").getInputStream().readAllBytes());
		}
		StringBuffer output = new StringBuffer();
		Process process = start(jar.toString(), output);
		try {
			// Startup can take up to 60 s in a fresh JVM. The pid check runs only after Spring
			// reports that it started.
			await("Spring started", 60000, () -> output.toString().contains("Started NetworkAdaptorApplication"));
			assertThat(Files.readString(pidFile)).isEqualTo(String.valueOf(process.pid()));
		} finally {
			process.destroy();
			// Waiting for exit keeps the child from outliving the test and its temp directory.
			process.waitFor();
		}
	}

	@Test
	void standbyWaitsWhileTheMasterAnswersAndTakesOverWhenItStops() throws Exception {
		// The fake master accepts each connection and closes it right away. A successful connect
		// is all the standby needs to see the master as alive.
		ServerSocket master = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!master.isClosed()) {
				try {
					master.accept().close();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		Path conf = Files.createDirectories(home.resolve("conf"));
		// The directory goes first on the child's class path, so this file turns on HA and points
		// the remote check at the fake master's port.
		Files.writeString(conf.resolve("application.properties"), "network.adaptor.ha-enabled=true\nnetwork.adaptor.ha-remote-ip=127.0.0.1\nnetwork.adaptor.ha-remote-port=" + master.getLocalPort() + "\n");

		StringBuffer output = new StringBuffer();
		Process process = start(conf.toString(), output);
		try {
			await("the heartbeat", 30000, () -> output.toString().contains("[HEARTBEAT] NET_ADAPTOR"));
			// While it waits as standby, the process already answers a HEARTBEAT line on port
			// 19500.
			try (Socket cmcs = new Socket("127.0.0.1", 19500)) {
				assertThat(new BufferedReader(new InputStreamReader(cmcs.getInputStream(), StandardCharsets.UTF_8)).readLine()).isEqualTo("HEARTBEAT");
			}
			assertThat(output.toString()).doesNotContain("Started NetworkAdaptorApplication");

			// Once the master stops accepting, the standby must start Spring and log that it
			// started as the slave.
			master.close();
			await("the standby to start", 60000, () -> output.toString().contains("Started NetworkAdaptorApplication"));
			assertThat(output.toString()).contains("SLAVE ADAPTOR STARTING");
		} finally {
			// Closing a ServerSocket twice has no further effect, so this cleanup is harmless
			// after the close above.
			master.close();
			process.destroy();
			process.waitFor();
		}
	}
}
