/*
 * Stores a lookup key and an optional array of variables beside the usual cause. It hands the
 * variables out only as copies.
 */
package pelterio.common.exception;

import java.util.Arrays;

/**
 * Base exception that carries a key, which is also its message, and optional variables.
 */
public abstract class GMException extends Exception {

	private static final long serialVersionUID = 7865883426207163294L;
	
	/**
	 * Stays the empty string when a constructor takes no key, that is, the no-argument and
	 * cause-only ones.
	 */
	private String key = "";
	/**
	 * Set only by the two varargs constructors and null otherwise.
	 */
	private Object[] variables = null;

	public GMException() {
	}

	public GMException(String key) {
		super(key);
		this.key = key;
	}

	public GMException(String key, Throwable cause) {
		super(key, cause);
		this.key = key;
	}

	public GMException(String key, Throwable cause, Object... variables) {
		super(key, cause);
		this.key = key;
		this.variables = variables;
	}

	public GMException(String key, Object... variables) {
		super(key);
		this.key = key;
		this.variables = variables;
	}

	public GMException(Throwable cause) {
		// Exception derives the message from the cause here, but key is left as the empty string.
		super(cause);
	}

	public String getKey() {
		return key;
	}

	public Object[] getVariables() {
		// Returns a fresh array each time, so callers cannot replace elements of the stored array,
		// though the element objects are shared; null stays null.
		return (variables != null) ? Arrays.copyOf(variables, variables.length) : null;
	}

}
