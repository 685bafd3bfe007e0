/*
 * Lists the AI states, each with its own byte code, and maps codes back to states through a table
 * filled once when the enum class loads.
 */
package com.xy.world.ai;

import gnu.trove.map.hash.TByteObjectHashMap;

public enum AIState {
	Idle((byte) 0),
	Patrol((byte) 1),
	Chase((byte) 2),
	Battle((byte) 3),
	DEAD((byte) 4),
	Follow((byte) 5),;

	static TByteObjectHashMap<AIState> valuesMap = new TByteObjectHashMap<>(AIState.values().length);
	static {
		for (AIState type : AIState.values()) {
			// If two constants share a code, class initialisation fails, so getState can never
			// quietly return only one of them.
			if (valuesMap.containsKey(type.getValue())) {
				throw new IllegalArgumentException("duplicate type.getValue()=" + type.getValue());
			}
			valuesMap.put(type.getValue(), type);
		}
	}

	private byte value;

	private AIState(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static AIState getState(int state) {
		// The int is cast to byte, so 258 wraps to 2 and yields Chase; an unknown code throws.
		AIState ret = valuesMap.get((byte) state);
		if (ret != null) {
			return ret;
		} else {
			throw new IllegalArgumentException();
		}
	}

}
