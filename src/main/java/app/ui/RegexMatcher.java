/*
 * Tokenizes input with one regex built by SyntaxTokens, where each capturing group stands for a
 * token type. nextToken walks the matches in order and names each one by the first group that took
 * part.
 */
package app.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher {

    private SyntaxTokens source;
    private Matcher matcher;

    public RegexMatcher(SyntaxTokens model, String input) {
        source = model;
        String regex = source.buildPattern();
        // DOTALL lets a dot also match line terminators, so a token can span lines.
        matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(input);
    }

    /**
     * Group i maps to token name i - 1 because group 0 is the whole match, and the token's offset
     * is the start of the whole match. Returns null at the end of input or when no group matched.
     */
    public final Token nextToken() {
        if (matcher.find()) {
            int start = matcher.start();
            int groupCount = source.getTokenCount();
            for (int i = 1; i <= groupCount; i++) {
                String group = matcher.group(i);
                if (group != null) {
                    return new Token(group, source.getTokenName(i - 1), start);
                }
            }
        }
        return null;
    }
}
