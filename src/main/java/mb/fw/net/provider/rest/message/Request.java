/*
 * Body of a routing request: the interface and transaction ids, the pattern, the source and target
 * organizations, the target adaptor name, and the data as a free-form map. Lombok @Data generates
 * accessors named after the underscored fields, such as getLnk_interface_id.
 */
package mb.fw.net.provider.rest.message;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import lombok.Data;

@Data
public class Request
{
	@ApiModelProperty(value = "연계_인터페이스", example = "")
	String lnk_interface_id;

	@ApiModelProperty(value = "연계_트렌젝션", example = "")
	String lnk_transaction_id;

	/**
	 * CMS_FILE or TCP_LENGTH.
	 */
	@ApiModelProperty(value = "연계_패턴", example = "TCP_LENGTH")
	String lnk_pattern;

	@ApiModelProperty(value = "연계_목적지기관(시스템)", example = "")
	String lnk_trg_org;

	@ApiModelProperty(value = "연계_이용기관(시스템)", example = "")
	String lnk_src_org;

	/**
	 * Name of the route.<name>.base-path setting that leads to the target adaptor.
	 */
	@ApiModelProperty(value = "연계_대상 Adaptor", example = "")
	String lnk_Adaptor;

	@ApiModelProperty(value = "연계_데이터", example = "")
	Map<String, Object> lnk_data;
}
