/*
 * Exposes a JSON POST endpoint, /tcp/radar/send, that is registered only when
 * network.adaptor.tcp-message.radar.enabled is true. Each request is handed to the
 * RadarNetworkAdaptor, and the CommonResultCode it returns becomes a RadarRequestAck that echoes
 * the request's interface and transaction ids. Any exception on that path is logged and answered
 * with an LNK_E004 ack instead of leaving the handler.
 */
package mb.fw.net.radar.controller;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.buffer.Unpooled;

import mb.fw.net.common.util.DateUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.radar.RadarNetworkAdaptor;
import mb.fw.net.radar.message.RadarRequest;
import mb.fw.net.radar.message.RadarRequestAck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
@RequestMapping("/tcp/radar")
@ConditionalOnProperty(name = { "network.adaptor.tcp-message.radar.enabled" }, matchIfMissing = false)
public class RadarRestController
{

	private static final Logger log = LoggerFactory.getLogger(RadarRestController.class);

	@Autowired
	@Qualifier("adaptor")
	RadarNetworkAdaptor adaptor;

	@Autowired
	AdaptorConfigBean bean;


	@PostMapping(path = "/send", produces = "application/json", consumes = "application/json")
	public RadarRequestAck send(@RequestBody RadarRequest request)
	{
		log.info("tcpLength SendMessageRequest in {} ", request);

		CommonResultCode resultCode = null;
		// Failures from here on, a missing data field among them, become an LNK_E004 ack.
		try
		{
			Unpooled.wrappedBuffer(request.getData().getBytes());
			// A null result from send makes getMessage below throw, which lands in the catch and
			// yields an LNK_E004 ack.
			resultCode = adaptor.send(request);

			String resultMsg = resultCode.getMessage();

			RadarRequestAck response = new RadarRequestAck();
			response.setLnk_interface_id(request.getLnk_interface_id());
			response.setLnk_result_cd(resultCode.getCode());
			// The time is taken after send returns, so it marks completion rather than arrival.
			response.setLnk_result_dt(DateUtils.today17());
			response.setLnk_result_msg(resultMsg);
			response.setLnk_transaction_id(request.getLnk_transaction_id());

			log.info("ResponseAck : " + response);
			return response;
		}
		catch (Exception e)
		{
			log.error("error ", e);

			RadarRequestAck response = new RadarRequestAck();
			response.setLnk_interface_id(request.getLnk_interface_id());
			response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
			// The exception text is appended: for example, LNK_E004's message followed by ",throw
			// : null" when the exception carries no message.
			response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() + ",throw : " + e.getMessage());
			response.setLnk_result_dt(DateUtils.today17());
			response.setLnk_transaction_id(request.getLnk_transaction_id());

			log.info("ResponseAck : " + response);
			return response;
		}
	}

}
