/*
 * Reports an entry's key as unqualified when the shared key resolver finds no unqualified form for
 * it.
 */
package com.apptimize;

import java.util.Map;

final class UnqualifiedKeyFilter implements AttributeType {
	@Override
	public boolean matchesUnqualified(final Map.Entry<String, Object> entry)
	{
		return ExperimentKey.keyResolver.getUnqualifiedKey(entry.getKey()) == null;
	}
}
