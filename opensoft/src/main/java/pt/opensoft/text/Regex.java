/*
 * Wraps a Pattern compiled once in the constructor. contains() and matches() each run a new
 * Matcher and keep it only when it succeeds, so getGroup() reads the groups of the last successful
 * match. A failed call leaves the earlier match in place. split() and substitute() do not touch
 * that state.
 */
package pt.opensoft.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A compiled regular expression. contains() or matches() keeps the groups of its
 * match for getGroup().
 */
public class Regex {

    /** Mask bit: ignore case. */
    public static final int CASE_INSENSITIVE = 1;

    private Pattern pattern;

    private Matcher lastMatch;

    public Regex(String pattern) {
        this(pattern, 0);
    }

    public Regex(String pattern, int mask) {
        // Only the CASE_INSENSITIVE bit of mask is read; with mask 3 the pattern is
        // case-insensitive and the other bit is ignored.
        this.pattern = Pattern.compile(pattern, (mask & CASE_INSENSITIVE) != 0 ? Pattern.CASE_INSENSITIVE : 0);
    }

    public boolean contains(String input) {
        Matcher matcher = pattern.matcher(input);
        if (!matcher.find())
            return false;
        lastMatch = matcher;
        return true;
    }

    public boolean matches(String input) {
        Matcher matcher = pattern.matcher(input);
        if (!matcher.matches())
            return false;
        lastMatch = matcher;
        return true;
    }

    public String getGroup(int n) {
        // Null until a contains() or matches() call succeeds; otherwise Matcher.group rules apply,
        // so n above the group count throws.
        return (lastMatch == null) ? null : lastMatch.group(n);
    }

    public List split(String input) {
        // Pattern.split drops trailing empty pieces: splitting "a,b,," on "," gives [a, b].
        String[] pieces = pattern.split(input);
        List list = new ArrayList(pieces.length);
        for (int i = 0; i < pieces.length; i++)
            list.add(pieces[i]);
        return list;
    }

    public String substitute(String input, String replacement) {
        // The two-argument form replaces only the first match.
        return substitute(input, replacement, 1);
    }

    /** Replaces up to count matches; -1 replaces them all. */
    public String substitute(String input, String replacement, int count) {
        Matcher matcher = pattern.matcher(input);
        StringBuffer result = new StringBuffer();
        int done = 0;
        // A count of 0 replaces nothing, and any negative count replaces every match; '$n' and
        // backslashes in replacement are read as group references and escapes by
        // appendReplacement.
        while ((count < 0 || done < count) && matcher.find()) {
            matcher.appendReplacement(result, replacement);
            done++;
        }
        // Copies the text after the last replaced match, or the whole input if nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }

    public String toString() {
        return pattern.pattern();
    }
}
