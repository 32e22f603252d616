package at.evronix.helper;

public class StringHelper {
		
	/**
	 * Returns wether the provided string is null or empty.
	 * @param str the string which should be checked
	 * @return true if the provided string is null or empty (length < 1), otherwise false
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() < 1;
	}
	
	/**
	 * Adds spaces to the left side of the provided string to build a string with the provided length.
	 * If the provided string is longer than the provided length the provided string will be returned without any modifications.
	 * @param str the string which should be right aligned.
	 * @param length the length of the resulting string.
	 * @return the right aligned string.
	 */
	public static String padLeft(String str, int length) {
		// The length is spliced into the format pattern and must be positive. For example,
		// padLeft("7", 3) gives "  7", and a null str prints as "null".
		return String.format("%1$" + length + "s", str);
	}
	
	/**
	 * Adds spaces to the right side of the provided string to build a string with the provided length.
	 * If the provided string is longer than the provided length the provided string will be returned without any modifications.
	 * @param str the string which should be left aligned.
	 * @param length the length of the resulting string.
	 * @return the left aligned string.
	 */
	public static String padRight(String str, int length) {
		// The same length rule applies here; padRight("ab", 4) gives "ab  ".
		return String.format("%1$-" + length + "s", str);
	}
	
	/**
	 * Centers the provided string and adds spaces to the left to build a string with the provided length.<br>
	 * If the string has multiple lines, the centered text of every line will be added to the resulting string.
	 * @param str the string which should be centered.
	 * @param length the length of the resulting string.
	 * @return the centered string.
	 */
	public static String centerString(String str, int length) {
		// Accepts \n or \r\n line ends. The output uses the platform separator after every line,
		// but only when there are several lines.
		String[] lines = str.split("\\r?\\n");
		String centeredString = "";
		
		for(String line : lines) {
			String stringBuilder = new String();
			// Pads on the left only, by length/2 - line.length()/2 in integer division. With
			// length 24 and a line of 5 chars that is 12 - 2 = 10 spaces. Lines longer than length
			// get no padding.
			for (int i = 0; i < length / 2 - line.length() / 2; i++) {
				stringBuilder = stringBuilder + " ";
			}
			stringBuilder = stringBuilder + line;
			
			if(lines.length > 1) {
				stringBuilder += System.lineSeparator();
			}
			
			centeredString = centeredString + stringBuilder;
		}
		
		return centeredString;
	}
	
	/**
	 * Truncates a string to a specified maximum length.
	 * @param str the string.
	 * @param maxLength maximum string length.
	 * @return truncated string.
	 */
	public static String truncate(String str, int maxLength) {
		if (str == null) {
			return null;
		}
		// maxLength must not be negative, or substring throws.
		int length = Math.min(maxLength, str.length());
		return str.substring(0, length);
	}
	
	
	/**
	 * Replaces the chars within a string with a specific symbol between provided start and endPos
	 * @param str text whose chars should be replaced 
	 * @param startPos starting position, inclusive
	 * @param endPos ending position, exclusive
	 * @param symbol Char to replace chars in text between startPos and endPos
	 * @return See Description
	 */
	public static String maskString(String str, int startPos, int endPos, char symbol) {
		
		/* Initial Parameter Check */
		if(str == null || str.equals("")) {
			// Both positions are clamped to the string. A start past the end returns "", and equal
			// positions return str unchanged. For example, maskString("1234567890", 2, 6, '*')
			// gives "12****7890".
			return "";
		} else if(startPos < 0) {
			startPos = 0;
		} if(endPos > str.length()) {
			endPos = str.length();
		} if(startPos > endPos) {
			return "";
		}
		
		int subLength = endPos - startPos;
		if(subLength == 0) {
			return str;
		}
		
		StringBuilder maskedSequence = new StringBuilder(subLength);
		for(int i = 0; i < subLength; ++i) {
			maskedSequence.append(symbol);
		}
		
		return str.substring(0, startPos) + maskedSequence.toString() + str.substring(startPos + subLength);
	}
}
