// Stand-in for the Bukkit API, written from the calls of the plug-in: not the real API.
package org.bukkit;

public final class ChatColor {
	/**
	 * Turns the alternate character into the colour sign where a colour or format code follows it.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			char code = Character.toLowerCase(chars[i + 1]);
			if (chars[i] == altColorChar && "0123456789abcdefklmnorx".indexOf(code) >= 0) {
				chars[i] = '\u00a7';
				chars[i + 1] = code;
			}
		}
		return new String(chars);
	}
}
