/*
 * Cleans recognised text before it is matched, by folding full-width characters to ASCII and
 * dropping punctuation.
 */
package cn.elvimex.voicecall.common;

/**
 * 识别文本处理
 */
public final class StringUtils {

    /**
     * Full-width characters become half-width, then punctuation is removed, so "张三，。" gives
     * "张三". A null text gives "".
     */
    public static String normalize(String s) {
        if (s == null)
            return "";
        StringBuilder builder = new StringBuilder();
        for (char c : s.toCharArray()) {
            // U+3000 becomes an ordinary space, and U+FF01 to U+FF5E shift down by 0xFEE0, so the
            // full-width comma U+FF0C becomes ','.
            if (c == '\u3000')
                c = ' ';
            else if (c >= '\uFF01' && c <= '\uFF5E')
                c = (char) (c - 0xFEE0);
            int type = Character.getType(c);
            // Dash, open, close, connector, other and quote punctuation are dropped; spaces,
            // letters, digits and symbols such as '+' are kept.
            boolean punctuation = (type >= Character.DASH_PUNCTUATION && type <= Character.OTHER_PUNCTUATION)
                    || type == Character.INITIAL_QUOTE_PUNCTUATION || type == Character.FINAL_QUOTE_PUNCTUATION;
            if (!punctuation)
                builder.append(c);
        }
        return builder.toString();
    }
}
