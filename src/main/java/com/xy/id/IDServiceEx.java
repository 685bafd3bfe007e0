/*
 * Extends IDService with named sequence keys and a buff-id sequence fetched once at startup.
 */
package com.xy.id;

import java.util.HashMap;
import java.util.Map;

import jif.id.IDSequence;
import jif.id.IDService;

public class IDServiceEx extends IDService {
	protected Map<String, IDSequence> sequences = new HashMap<String, IDSequence>();
	

	public static final String ID_PLAYER_NAME = "ID_PLAYER_NAME";
	public static final String ID_PLAYER = "ID_PLAYER";
	public static final String ID_BUFF = "ID_BUFF";
	public static final String ID_GUILD = "ID_GUILD";
	public static final String ID_MAIL = "ID_MAIL";
	public static final String ID_TRADE = "ID_TRADE";
	private IDSequence buffIdSeq;

	@Override
	public synchronized void startup() throws Exception {
		super.startup();
		// buffIdSeq is set only here, after the base startup, so nextBuffInstanceId must not be
		// called before startup.
		buffIdSeq = getIDSequence(ID_BUFF);
	}

	public long nextBuffInstanceId() {
		return buffIdSeq.getNextID();
	}
}
