package mb.fw.net.common;

import mb.fw.net.common.message.TCPRemoteRequest;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;

/**
 * What a TCP adaptor offers inside systems, over REST and over JMS.
 */
public interface NetworkAdaptorAPI {

	TCPRequestAck send(TCPRequest request);

	TCPResponse request(TCPRequest request);

	TCPResponse remoteRequest(TCPRemoteRequest request);
}
