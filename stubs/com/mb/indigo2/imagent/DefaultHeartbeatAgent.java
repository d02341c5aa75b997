package com.mb.indigo2.imagent;

import com.mb.indigo2.springsupport.AdaptorConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's heartbeat agent: each run logs one heartbeat for the adaptor name.
 */
public class DefaultHeartbeatAgent implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(DefaultHeartbeatAgent.class);

	@Override
	public void run() {
		log.info("[HEARTBEAT] {}", AdaptorConfig.getInstance().getAdaptorName());
	}
}
