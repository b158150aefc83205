package com.lanmetra.thechurchapp;

/**
 * The possible results of an Authentication service attempt.
 *
 */
public enum AuthenticationResultCode {
	/**
	 * These strings are the values fromString matches exactly, case and spaces included.
	 */
	ACCEPTED 						("accepted"),
	REJECTED 						("rejected"),
	REJECTED_WITH_ACTION 	("rejected with fix");

	private final String value;  
	AuthenticationResultCode(String value) { this.value = value; }


	/**
	 * Convert the given string to an AuthenticationResultCode.  If an invalid value, 
	 * then this will return AuthenticationResultCode.getDefault(). If a null value, it 
	 * will return AuthenticationResultCode.getDefault() as well.
	 * 
	 * @param theResultCodeString The <code>String</code> value of an AuthenticationResultCode. If null
	 * then the default AuthenticationResultCode is returned.
	 * @return the AuthenticationResultCode represented by the given <code>String</code>. If the String is null or
	 * an invalid string, it returns AuthenticationResultCode.getDefault().
	 */
	public static AuthenticationResultCode fromString(String theResultCodeString) {
		// Unknown or null input falls back to REJECTED, so an unrecognised code never counts as
		// accepted.
		AuthenticationResultCode result = getDefault();

		if (theResultCodeString != null) {
			AuthenticationResultCode[] possible = values();
			for (AuthenticationResultCode value : possible) {
				if (value.value.equals(theResultCodeString)) {
					result = value;
					break; 
				}
			}      
		}

		return result;
	}


	/**
	 * Returns the matched string, so fromString(code.toString()) gives back code.
	 */
	public String toString() {   
		return value;   
	}

	/**
	 * Get the default value for this enum.
	 * @return the default value: REJECTED
	 */
	public static AuthenticationResultCode getDefault() {
		return REJECTED;
	}


}
