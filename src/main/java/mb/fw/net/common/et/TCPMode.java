package mb.fw.net.common.et;

/**
 * ASync keeps client connections open and matches replies by message id; Sync opens a connection
 * per request.
 */
public enum TCPMode {
	ASync, Sync
}
