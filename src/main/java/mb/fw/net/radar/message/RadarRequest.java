/*
 * JSON body of /tcp/radar/send. Lombok generates the getters the controller reads. The data field
 * holds the message binary as base64 and reaches the adaptor inside this object as received.
 */
package mb.fw.net.radar.message;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

@Data
public class RadarRequest implements Serializable
{
	@ApiModelProperty(value = "연계_인터페이스", example = "")
	String lnk_interface_id;

	@ApiModelProperty(value = "연계_트렌젝션", example = "")
	String lnk_transaction_id;

	@ApiModelProperty(value = "연계_패턴", example = "")
	String lnk_pattern;

	@ApiModelProperty(value = "연계_목적지기관(시스템)", example = "")
	String lnk_trg_org;

	@ApiModelProperty(value = "연계_이용기관(시스템)", example = "")
	String lnk_src_org;

	@ApiModelProperty(value = "전문 바이너리(base64)", example = "")
	String data;
}
