// Stand-in for the billing partner's client library: the error its calls throw.
package com.xy.billing.partner;

public class PartnerException extends Exception {

	private static final long serialVersionUID = 1L;

	public PartnerException(String message) {
		super(message);
	}
}
