package mb.fw.net.common;

import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

/**
 * Served by the inside system on the adaptor's callback queue: takes a received message and
 * answers with the reply, whose data (if any) goes back to the peer.
 */
public interface NetworkAdaptorCallback {

	TCPResponse call(TCPRequest request);
}
