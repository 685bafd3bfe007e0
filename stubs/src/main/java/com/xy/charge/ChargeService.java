// Stand-in for the payment callback service: no payment platform is connected, so it
// receives no charge notices.
package com.xy.charge;

import jif.service.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChargeService implements Service {

	private static final Logger log = LoggerFactory.getLogger(ChargeService.class);

	public ChargeService(ChargeInfoReceiver receiver) {
	}

	@Override
	public void startup() throws Exception {
		log.info("[CHARGE]stand-in, no payment callbacks");
	}

	@Override
	public void shutdown() throws Exception {
	}
}
