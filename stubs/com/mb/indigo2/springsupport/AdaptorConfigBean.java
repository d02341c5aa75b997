package com.mb.indigo2.springsupport;

import lombok.Data;

/**
 * Stand-in for the maker's framework bean that bean.xml defines: the adaptor's name, the port of
 * its CmcsServer and the heartbeat settings.
 */
@Data
public class AdaptorConfigBean {
	String adaptorName;
	String port;
	String heartBeatInterval;
	String heartbeatMsgType;
}
