// Stand-in for the billing partner's client library (HTTP billing platform): nothing is
// contacted; init only records that it ran and every balance is 0.
package com.xy.billing.partner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingAPI {

	private static final Logger log = LoggerFactory.getLogger(BillingAPI.class);

	public static boolean inited = false;

	public static void init(int gameCode, String partition, boolean enabled, String billingUrl, String coinName) {
		inited = true;
		log.info("[BILLING]stand-in, gameCode[{}]partition[{}]url[{}] not contacted", gameCode, partition, billingUrl);
	}

	/**
	 * Calls a billing method with key/value pairs; answers [balance in cents], always 0.
	 */
	public static String[] billingCall(String method, String[] kvPairs, boolean post) throws PartnerException {
		if (!inited) {
			throw new PartnerException("billing not inited");
		}
		return new String[] { "0" };
	}
}
