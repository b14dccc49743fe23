package pl.edu.sybeto.yadda.aal.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the form of values.
 */
public final class ValidationUtils {

	private static final Pattern IP_ADDRESS = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

	private ValidationUtils() {
	}

	/**
	 * @return whether the address is a dotted IPv4 address, each of its four numbers 0 to 255
	 */
	public static boolean isValidIPAddress(String address) {
		Matcher matcher = IP_ADDRESS.matcher(address);
		if (!matcher.matches()) {
			return false;
		}
		for (int i = 1; i <= 4; i++) {
			if (Integer.parseInt(matcher.group(i)) > 255) {
				return false;
			}
		}
		return true;
	}
}
