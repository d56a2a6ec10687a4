/*
 * Concrete exception for common code; each constructor passes its arguments unchanged to
 * GMException, which stores the key and variables.
 */
package pelterio.common.exception;

public class GMCommonException extends GMException {

	private static final long serialVersionUID = 2162370956283105595L;

	/**
	 * Leaves the key as the empty string and the variables as null.
	 */
	public GMCommonException() {
	}

	public GMCommonException(String key) {
		super(key);
	}

	public GMCommonException(String key, Throwable cause) {
		super(key, cause);
	}

	public GMCommonException(Throwable cause) {
		super(cause);
	}
	
	public GMCommonException(String key, Object... variables) {
		super(key, variables);
	}
	
	public GMCommonException(String key, Throwable cause, Object... variables) {
		super(key, cause, variables);
	}

}
