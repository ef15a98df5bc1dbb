package com.raldaro.nitro.admin.ui.data.user;

/**
 * SecurityUpdater turns names of users, groups, roles, objects and files into "safe" names that
 * the Web client can use as keys and element ids, and back.
 *
 * A safe name holds only letters and digits, plus '_' followed by the four lowercase hex digits
 * of an escaped character. It never holds "_r", so two safe names joined by "_r" can be split
 * again at the first "_r".
 */
public final class SecurityUpdater {

    private static final char ESCAPE = '_';

    private static final String HEX = "0123456789abcdef";

    private SecurityUpdater() {
    }

    /**
     * Return the safe form of a name
     *
     * @param name
     *            The name, may be null
     * @return The safe form, or null for a null name
     */
    public static String safeName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder safe = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                safe.append(c);
            } else {
                safe.append(ESCAPE);
                for (int shift = 12; shift >= 0; shift -= 4) {
                    safe.append(HEX.charAt((c >> shift) & 0xf));
                }
            }
        }
        return safe.toString();
    }

    /**
     * Return the name a safe name was made from
     *
     * @param safeName
     *            The safe name, may be null
     * @return The original name, or null for a null safe name
     * @throws IllegalArgumentException if the safe name holds a broken escape
     */
    public static String unsafeName(String safeName) {
        if (safeName == null) {
            return null;
        }
        StringBuilder name = new StringBuilder(safeName.length());
        int i = 0;
        while (i < safeName.length()) {
            char c = safeName.charAt(i);
            if (c != ESCAPE) {
                name.append(c);
                i++;
                continue;
            }
            if (i + 5 > safeName.length()) {
                throw new IllegalArgumentException("Broken escape at " + i + " in safe name: " + safeName);
            }
            int value = 0;
            for (int j = i + 1; j < i + 5; j++) {
                int digit = HEX.indexOf(safeName.charAt(j));
                if (digit < 0) {
                    throw new IllegalArgumentException("Broken escape at " + i + " in safe name: " + safeName);
                }
                value = (value << 4) | digit;
            }
            name.append((char) value);
            i += 5;
        }
        return name.toString();
    }
}
