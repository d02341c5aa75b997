/*
 * Reads a configured byte range of an inbound frame and returns it as lowercase hex, which the
 * adaptor uses as the frame's work code. The start and length come from properties under the
 * extractor prefix.
 */
package mb.fw.net.radar;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.tcp-message.radar.extractor", ignoreUnknownFields = true)
public class RadarExtractor {
    private static final Logger log = LoggerFactory.getLogger(RadarExtractor.class);
    /**
     * Only element 0 of workCode (start index) and element 0 of workCodeLen (byte count) are read;
     * any further elements are ignored.
     */
    int[] workCode;
    int[] workCodeLen;

    public RadarExtractor() {
    }

    /**
     * Reads at an absolute index and leaves the reader index where it was. For example,
     * workCode[0]=0 and workCodeLen[0]=1 give the first byte as two hex digits; a range past the
     * end of the buffer throws.
     */
    public String extractWorkCode(ByteBuf buf) {
        return Hex.encodeHexString(ByteBufUtil.getBytes(buf, this.workCode[0], this.workCodeLen[0]));
    }

    @Override
    public String toString() {
        return "RadarExtractor(workCode=" + Arrays.toString(this.getWorkCode()) + ", workCodeLen=" + Arrays.toString(this.getWorkCodeLen()) + ")";
    }

    public void setWorkCode(final int[] workCode) {
        this.workCode = workCode;
    }

    public int[] getWorkCode() {
        return this.workCode;
    }

    public void setWorkCodeLen(final int[] workCodeLen) {
        this.workCodeLen = workCodeLen;
    }

    public int[] getWorkCodeLen() {
        return this.workCodeLen;
    }
}
