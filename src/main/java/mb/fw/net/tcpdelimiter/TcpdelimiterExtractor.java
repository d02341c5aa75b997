/*
 * Binds the delimiter adaptor's extractor settings from its configuration prefix; all of the
 * extraction logic comes unchanged from ByteBufExtractor.
 */
package mb.fw.net.tcpdelimiter;

import mb.fw.net.common.util.ByteBufExtractor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.tcp-message.delimiter.extractor", ignoreUnknownFields = true)
public class TcpdelimiterExtractor extends ByteBufExtractor {
}
