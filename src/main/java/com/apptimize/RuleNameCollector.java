/*
 * Visitor that gathers into one set the values each condition reports through collectValues for
 * the held ConfigContext. Only RuleSetNode and ElementNode contribute: a RuleSetNode supplies both
 * its variable list and its event list, and an ElementNode supplies its criteria. matches returns
 * false for every node it handles normally, and returns true only when collecting fails, after
 * logging the error.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import com.apptimize.ApptimizeOptions.LogLevel;

class RuleNameCollector extends MatchingVisitor {

	/**
	 * Being a HashSet, a value reported by several conditions is stored once.
	 */
	private final Set<String> collected = new HashSet<String>();
	private final ConfigContext context;

	private static final String[] errorMessages;

	static {
		String[] encoded = {"", "", ""};
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int index = 0;
			// XOR every character with a repeating five-value key
			while (index < chars.length) {
				int key;
				switch (index % 5) {
					case 0:
						key = 72;
						break;
					case 1:
						key = 123;
						break;
					case 2:
						key = 53;
						break;
					case 3:
						key = 15;
						break;
					default:
						key = 16;
						break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			}
			decoded[n] = new String(chars).intern();
		}
		errorMessages = decoded;
	}

	public RuleNameCollector(final ConfigContext context) {
		this.context = context;
	}

	/**
	 * SneakyThrows lets any other checked exception thrown here escape without being declared.
	 */
	@SneakyThrows
	@Override
	public boolean matches(final TreeNode condition) {

		// Other node types contribute nothing and yield false.
		if ((!(condition instanceof RuleSetNode)) &&
				(!(condition instanceof ElementNode))) {
			return false;
		}

		try {
			List<Condition> criteria = ((condition instanceof RuleSetNode) ?
					((RuleSetNode) condition).getVariableList() :
					((ElementNode) condition).getCriteria());
			for (final Condition c : criteria) {
				collected.addAll(c.collectValues(this.context));
			}

			if (condition instanceof RuleSetNode) {
				for (final Condition c : ((RuleSetNode) condition).getEventList()) {
					collected.addAll(c.collectValues(this.context));
				}
			}
			return false;
		} catch (final MalformedURLException e) {
			// Each caught exception type is logged at ERROR with its own message and yields true.
			// Values collected before the failure stay in the set.
			Log.logException(LogLevel.ERROR, errorMessages[0], e);
			return true;
		} catch (final UnsupportedEncodingException e) {
			Log.logException(LogLevel.ERROR, errorMessages[1], e);
			return true;
		} catch (final ConfigException e) {
			Log.logException(LogLevel.ERROR, errorMessages[2], e);
			return true;
		}
	}
}
