/*
 * Exposes a POST endpoint that receives a generic MCI request, logs its arrival, and relays it to
 * a second adaptor over REST. The target URL comes from configuration keyed by the request's
 * adaptor name, and the client API is chosen by its pattern. Header fields and the free-form
 * lnk_data map are copied onto the generated client request by reflection on setter names. The
 * reply is converted to a snake_case map; its header fields move into the returned RequestAck and
 * the rest is returned as lnk_data. Size-limit, downstream-failure and success paths log a ROUTE
 * OUT entry, and errors are answered with result codes rather than exceptions.
 */
package mb.fw.net.provider.rest.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.swagger.annotations.ApiOperation;
import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.api.CmsRestControllerApi;
import io.swagger.client.api.TcpLengthRestControllerApi;
import io.swagger.client.model.CMSRequest;
import io.swagger.client.model.CMSRequestAck;
import io.swagger.client.model.MciHistoryLog;
import io.swagger.client.model.TcpLengthRequest;
import io.swagger.client.model.TcpLengthRequestAck;

import java.util.Map;
import java.util.Set;

import mb.fw.net.common.et.MCIPattern;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.provider.rest.RestNetworkAdaptor;
import mb.fw.net.provider.rest.message.Request;
import mb.fw.net.provider.rest.message.RequestAck;

import org.apache.commons.text.CaseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Registered only when network.adaptor.provider.rest.enabled is true; a missing property leaves
 * the controller out.
 */
@CrossOrigin
@RestController
@RequestMapping(value = "/mci/rest")
@ConditionalOnProperty(name = "network.adaptor.provider.rest.enabled", matchIfMissing = false)
public class MCIRestController {
	private static final Logger log = LoggerFactory.getLogger(MCIRestController.class);

	@Autowired
	Environment env;

	@Autowired
	RestNetworkAdaptor restAdaptor;

	@Autowired
	AdaptorConfigBean bean;

	public MCIRestController() {
		log.info("#####MCIRestController START");
	}

	String regex = "([a-z])([A-Z]+)";

	String replacement = "$1_$2";

	/**
	 * Snake-case naming makes convertValue emit keys such as lnk_interface_id for a lnkInterfaceId
	 * property, which is what outHeaderParsing reads.
	 */
	ObjectMapper mapper = new ObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);

	/**
	 * Shared client instances whose ApiClient is replaced on each request so calls go to the base
	 * path resolved for that request.
	 */
	private final CmsRestControllerApi cmsAPI = new CmsRestControllerApi();

	private final TcpLengthRestControllerApi tcpLengthAPI = new TcpLengthRestControllerApi();

	@ApiOperation(value = "MCI 요청", notes = "MCI 요청")
	@PostMapping(value = { "/request" }, produces = "application/json", consumes = "application/json")
	public RequestAck requestSync(@RequestBody final Request request) {

		log.info("in Request : {} ", request);

		// 수신 로깅 (ROUTE IN)
		sendLogging(request);

		RequestAck retAck = new RequestAck();

		// Target BasePath 조회
		String basePath = env.getProperty("route." + request.getLnk_Adaptor() + ".base-path");
		if (basePath == null) {
			log.error("ROUTE 정보가 존재 하지 않음 라우팅 불가 ==> " + request.getLnk_Adaptor());
			// 내부오류 처리
			RequestAck errAck = new RequestAck();
			errAck.setLnk_interface_id(request.getLnk_interface_id());
			errAck.setLnk_transaction_id(request.getLnk_transaction_id());
			errAck.setLnk_result_cd(CommonResultCode.LNK_E100.getCode());
			errAck.setLnk_result_msg(CommonResultCode.LNK_E100.getMessage());
			errAck.setLnk_result_dt(DateUtils.today17());

			return errAck;
		}

		log.info("targetBasePath : " + basePath);

		// 패턴별 분기
		switch (MCIPattern.valueOf(request.getLnk_pattern())) {

		case CMS_FILE: {
			Map<String, Object> lnk_data = request.getLnk_data();

			// Data 송신일경우
			if ("S".equals(lnk_data.get("sr_flag"))) {
				// 메시지가 기준값보다 큰 경우
				String data = (String) lnk_data.get("data");
				// Size is counted in bytes of the platform default charset, so multi-byte
				// characters count more than once.
				if (data.getBytes().length > restAdaptor.getSendlimitSize()) {
					log.error("Data Limit Over : " + restAdaptor.getSendlimitSize() + " < " + data.getBytes().length);
					
					// 오류 로깅
					RequestAck logAck = new RequestAck();
					logAck.setLnk_result_cd(CommonResultCode.LNK_E105.getCode());
					logAck.setLnk_result_msg(CommonResultCode.LNK_E105.getMessage() + ",throw : Data Limit Over : " + restAdaptor.getSendlimitSize() + " < " + data.getBytes().length);
					logAck.setLnk_result_dt(DateUtils.today17());
					// The logged message carries the limit and the actual size, while the caller
					// gets only the plain LNK_E105 message.
					this.resultLogging(request, logAck);

					// 길이 초과 처리
					RequestAck errAck = new RequestAck();
					errAck.setLnk_interface_id(request.getLnk_interface_id());
					errAck.setLnk_transaction_id(request.getLnk_transaction_id());
					errAck.setLnk_result_cd(CommonResultCode.LNK_E105.getCode());
					errAck.setLnk_result_msg(CommonResultCode.LNK_E105.getMessage());
					errAck.setLnk_result_dt(DateUtils.today17());

					return errAck;
				}
			}
			ApiClient apiClient = new ApiClient();
			apiClient.setBasePath(basePath);

			HttpClientUtils.sslBasicAuthConfigProduct(apiClient.getHttpClient());
			// The client gets its base path, SSL and basic-auth settings, and a read timeout
			// converted from seconds to milliseconds (e.g. 30 gives 30000) before the call.
			cmsAPI.setApiClient(apiClient);
			// read timeout 설정
			apiClient.setReadTimeout(restAdaptor.getRequestTimeOutSec() * 1000);

			CMSRequest req = new CMSRequest();

			// Header fields are set first, then every lnk_data entry whose name matches a setter,
			// so an lnk_data key such as lnk_pattern would overwrite the header value.
			inHeaderParsing(request, req);
			inDataParsing(request.getLnk_data(), req);

			CMSRequestAck ack = null;
			try {
				ack = cmsAPI.requestSyncUsingPOST(req);
			} catch (ApiException e) {
				log.error("2Layer Adaptor Call Fail : {}", e.getMessage());
				// 오류 로깅
				RequestAck logAck = new RequestAck();
				logAck.setLnk_result_cd(CommonResultCode.LNK_E101.getCode());
				// The downstream response body is kept in the log only; the caller gets LNK_E101
				// without it.
				logAck.setLnk_result_msg(CommonResultCode.LNK_E101.getMessage() + ",throw : " + e.getResponseBody());
				logAck.setLnk_result_dt(DateUtils.today17());
				this.resultLogging(request, logAck);

				// 2번째 layer adaptor 오류 발생 처리
				RequestAck errAck = new RequestAck();
				errAck.setLnk_interface_id(request.getLnk_interface_id());
				errAck.setLnk_transaction_id(request.getLnk_transaction_id());
				errAck.setLnk_result_cd(CommonResultCode.LNK_E101.getCode());
				errAck.setLnk_result_msg(CommonResultCode.LNK_E101.getMessage());
				errAck.setLnk_result_dt(DateUtils.today17());

				return errAck;
			}
			// A mutable Map lets outHeaderParsing remove the header keys so lnk_data holds only
			// the body fields.
			Map map = mapper.convertValue(ack, Map.class);

			outHeaderParsing(retAck, map);
			retAck.setLnk_data(map);
			break;
		}

		case TCP_LENGTH: {
			ApiClient apiClient = new ApiClient();
			apiClient.setBasePath(basePath);

			HttpClientUtils.sslBasicAuthConfigProduct(apiClient.getHttpClient());
			tcpLengthAPI.setApiClient(apiClient);

			TcpLengthRequest req = new TcpLengthRequest();
			// read timeout 설정
			apiClient.setReadTimeout(restAdaptor.getRequestTimeOutSec() * 1000);

			inHeaderParsing(request, req);
			inDataParsing(request.getLnk_data(), req);

			TcpLengthRequestAck ack = null;
			try {
				ack = tcpLengthAPI.sendUsingPOST(req);
			} catch (ApiException e) {
				log.error("2Layer Adaptor Call Fail : {}", e.getMessage());
				// 오류 로깅
				RequestAck logAck = new RequestAck();
				logAck.setLnk_result_cd(CommonResultCode.LNK_E101.getCode());
				logAck.setLnk_result_msg(CommonResultCode.LNK_E101.getMessage() + ",throw : " + e.getResponseBody());
				logAck.setLnk_result_dt(DateUtils.today17());
				this.resultLogging(request, logAck);

				// 2번째 layer adaptor 오류 발생 처리
				RequestAck errAck = new RequestAck();
				errAck.setLnk_interface_id(request.getLnk_interface_id());
				errAck.setLnk_transaction_id(request.getLnk_transaction_id());
				errAck.setLnk_result_cd(CommonResultCode.LNK_E101.getCode());
				errAck.setLnk_result_msg(CommonResultCode.LNK_E101.getMessage());
				errAck.setLnk_result_dt(DateUtils.today17());

				return errAck;
			}

			Map map = mapper.convertValue(ack, Map.class);

			outHeaderParsing(retAck, map);
			retAck.setLnk_data(map);
			break;
		}

		default:
			break;
		}
		// Reached on success and in the default case, where the ack has no result fields set.
		this.resultLogging(request, retAck);
		return retAck;
	}

	/**
	 * (ROUTE IN) MCI 로그
	 * 
	 * @param request
	 */
	private void sendLogging(final Request request) {
		// Records arrival with result LNK_0001; interface id, transaction id, direction and
		// adaptor must be non-empty or the logging service drops the entry.
		MciHistoryLog logData = new MciHistoryLog();
		logData.setInterfaceId(request.getLnk_interface_id());
		logData.setTransactionId(request.getLnk_transaction_id());
		logData.setPattern(request.getLnk_pattern());
		logData.setSrcOrg(request.getLnk_src_org());
		logData.setTrgOrg(request.getLnk_trg_org());
		logData.setDirection("ROUTE IN");
		logData.setAdaptor(bean.getAdaptorName());
		logData.setResultCd(CommonResultCode.LNK_0001.getCode());
		logData.setResultMsg(CommonResultCode.LNK_0001.getMessage());
		logData.setResultDt(DateUtils.today17());
		logData.setPattern(request.getLnk_pattern());

		restAdaptor.getService().send(logData);
	}

	/**
	 * (ROUTE OUT) MCI 로그
	 * 
	 * @param request
	 * @param ack
	 */
	private void resultLogging(final Request request, final RequestAck ack) {

		// Result code and message come from the ack, which lets error paths pass a separate ack
		// holding the detailed message.
		MciHistoryLog logData = new MciHistoryLog();
		logData.setInterfaceId(request.getLnk_interface_id());
		logData.setTransactionId(request.getLnk_transaction_id());
		logData.setPattern(request.getLnk_pattern());
		logData.setSrcOrg(request.getLnk_src_org());
		logData.setTrgOrg(request.getLnk_trg_org());
		logData.setDirection("ROUTE OUT");
		logData.setAdaptor(bean.getAdaptorName());
		logData.setResultCd(ack.getLnk_result_cd());
		logData.setResultMsg(ack.getLnk_result_msg());
		logData.setResultDt(DateUtils.today17());
		logData.setPattern(request.getLnk_pattern());

		restAdaptor.getService().send(logData);
	}

	/**
	 * 전문 out Header 파싱
	 * 
	 * @param retAck
	 * @param map
	 */
	private void outHeaderParsing(final RequestAck retAck, final Map map) {
		// Each value is cast to String; a missing key yields null.
		retAck.setLnk_interface_id((String) map.get("lnk_interface_id"));
		retAck.setLnk_result_cd((String) map.get("lnk_result_cd"));
		retAck.setLnk_result_dt((String) map.get("lnk_result_dt"));
		retAck.setLnk_result_msg((String) map.get("lnk_result_msg"));
		retAck.setLnk_transaction_id((String) map.get("lnk_transaction_id"));

		// Header keys are removed so they are not repeated inside lnk_data.
		map.remove("lnk_interface_id");
		map.remove("lnk_result_cd");
		map.remove("lnk_result_dt");
		map.remove("lnk_result_msg");
		map.remove("lnk_transaction_id");
	}

	/**
	 * 전문 In Header 파싱
	 * 
	 * @param request
	 * @param req
	 */
	private void inHeaderParsing(final Request request, final Object req) {
		// Setters are looked up on the runtime class; if one is missing, the rest are skipped and
		// the error is only logged.
		try {
			req.getClass().getMethod("setLnkInterfaceId", String.class).invoke(req, request.getLnk_interface_id());

			req.getClass().getMethod("setLnkPattern", String.class).invoke(req, request.getLnk_pattern());

			req.getClass().getMethod("setLnkSrcOrg", String.class).invoke(req, request.getLnk_src_org());

			req.getClass().getMethod("setLnkTrgOrg", String.class).invoke(req, request.getLnk_trg_org());

			req.getClass().getMethod("setLnkTransactionId", String.class).invoke(req, request.getLnk_transaction_id());
		} catch (Exception e) {
			log.error("inHeaderParsing error", e);
		}
	}

	/**
	 * 전문 In data 파싱
	 * 
	 * @param lnk_data
	 * @param req
	 */
	private static void inDataParsing(final Map<String, Object> lnk_data, final Object req) {

		Set<String> keySet = lnk_data.keySet();

		Class<? extends Object> clazz = req.getClass();


			// Each key becomes a setter name through CaseUtils.toCamelCase with '_' as delimiter
			// and a capital first letter, e.g. sr_flag becomes setSrFlag.
			keySet.forEach((name) -> {

				try {
					// The value's runtime simple class name picks the setter's parameter type; a
					// null value, a type other than String or Integer, or a key with no matching
					// setter throws, and that key is skipped without a log entry.
					CLAZZ type = CLAZZ.valueOf(lnk_data.get(name).getClass().getSimpleName());
					switch (type) {
					case String:
						clazz.getMethod("set" + CaseUtils.toCamelCase(name, true, '_'), String.class).invoke(req, lnk_data.get(name));
						break;
					case Integer:
						// Integer values go to a primitive int setter; reflective invoke unboxes
						// the argument.
						clazz.getMethod("set" + CaseUtils.toCamelCase(name, true, '_'), int.class).invoke(req, lnk_data.get(name));
						break;
					default:
					}
				} catch (Exception e) {

				}
			});


	}

	/**
	 * Constant names match the simple class names so valueOf can map a value's class directly.
	 */
	enum CLAZZ {
		String,
		Integer
	}
}
