/*
 * Binds the fixed-length adaptor's extractor settings from its configuration prefix; all of the
 * extraction logic comes unchanged from ByteBufExtractor.
 */
package mb.fw.net.fixedlength;

import mb.fw.net.common.util.ByteBufExtractor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.tcp-message.fixed-length.extractor", ignoreUnknownFields = true)
public class FixedLengthExtractor extends ByteBufExtractor {
}
