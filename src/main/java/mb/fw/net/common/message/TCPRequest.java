package mb.fw.net.common.message;

import lombok.ToString;
import mb.fw.net.radar.message.RadarRequest;

/**
 * What an inside system sends through a TCP adaptor: the same lnk header and base64 data as the
 * radar request. Serializable, as it also travels over JMS.
 */
@ToString(callSuper = true)
public class TCPRequest extends RadarRequest {
}
