// Stand-in for the Bukkit API's org.bukkit.ChatColor enum (Paper/Spigot server API): the colour-code translation only.
package org.bukkit;

public enum ChatColor {
    /**
     * Declares no colour constants, unlike Bukkit's ChatColor, which has RED, BOLD and the rest.
     */
    ;

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00A7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
