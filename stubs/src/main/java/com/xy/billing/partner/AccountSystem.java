// Stand-in for the billing partner's account system: every account name exists and gets a
// stable positive id, derived from the name so it survives restarts.
package com.xy.billing.partner;

import java.util.HashMap;
import java.util.Map;

public class AccountSystem {

	private static final Map<String, Integer> idsByName = new HashMap<String, Integer>();
	private static final Map<Integer, String> namesById = new HashMap<Integer, String>();

	/**
	 * The id of an account name (> 0); 0 for a missing name.
	 */
	public static synchronized int checkAccountName(String accName) {
		if (accName == null || accName.length() == 0) {
			return 0;
		}
		Integer id = idsByName.get(accName);
		if (id == null) {
			int i = (accName.hashCode() & 0x3fffffff) + 1;
			// Two names with the same hash get neighbouring ids instead of sharing one.
			while (namesById.containsKey(i)) {
				i = i % 0x40000000 + 1;
			}
			id = i;
			idsByName.put(accName, id);
			namesById.put(id, accName);
		}
		return id;
	}
}
