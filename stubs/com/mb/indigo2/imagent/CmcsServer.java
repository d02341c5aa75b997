package com.mb.indigo2.imagent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's management listener: a small TCP listener on port that answers each
 * connection with a line holding the heartbeat message type, until stopServer closes it.
 */
@Setter
public class CmcsServer extends Thread {
	private static final Logger log = LoggerFactory.getLogger(CmcsServer.class);

	int port;
	int timeOut;
	boolean reuseAddress;
	String heartbeatMsgType;
	@Setter(AccessLevel.NONE)
	volatile ServerSocket serverSocket;

	@Override
	public void run() {
		try (ServerSocket server = new ServerSocket()) {
			serverSocket = server;
			server.setReuseAddress(reuseAddress);
			server.bind(new InetSocketAddress(port));
			log.info("CmcsServer listening on {}", port);
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					socket.setSoTimeout(timeOut);
					socket.getOutputStream().write((heartbeatMsgType + "\n").getBytes(StandardCharsets.UTF_8));
					// the client closes first, so the port is free again as soon as the server closes
					socket.getInputStream().read();
				} catch (SocketTimeoutException e) {
					log.info("CmcsServer client timed out");
				} catch (IOException e) {
					if (server.isClosed()) throw e;
					log.info("CmcsServer client closed : {}", e.getMessage());
				}
			}
		} catch (IOException e) {
			log.info("CmcsServer closed : {}", e.getMessage());
		}
	}

	public void stopServer() {
		try {
			if (serverSocket != null) serverSocket.close();
		} catch (IOException e) {
			log.warn("CmcsServer close", e);
		}
	}
}
