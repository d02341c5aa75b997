package com.mb.indigo2.springsupport;

import lombok.Data;

/**
 * Stand-in for the maker's framework: the process-wide holder of the adaptor name.
 */
@Data
public class AdaptorConfig {
	private static final AdaptorConfig INSTANCE = new AdaptorConfig();

	String adaptorName;

	public static AdaptorConfig getInstance() {
		return INSTANCE;
	}
}
