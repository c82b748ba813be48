/*
 * Contract for supplying a string config map, an integer-to-integer resource map and smiley icon
 * ids.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import java.util.Map;

public abstract interface ImPlugin {
	public abstract Map<String, String> getProviderConfig();

	public abstract Map<Integer, Integer> getResourceMap();

	public abstract int[] getSmileyIconIds();
}
