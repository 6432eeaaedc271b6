/*
 * Compiles a ProBuilder program in one pass. tokenize first cuts the whole text into tokens ending
 * in an end marker. A recursive descent from statement down to primary then builds Expr trees and
 * appends Instructions to one code list; forward jumps are emitted with a zero distance and later
 * filled in by patch. The per-program state (variable slots, read and assigned names, RETURN
 * labels, flags and colours) is reset at the start of parse and read back at the end, both to
 * reject variables that are never assigned and to fill the FunctionLinker entry. The static tables
 * sort the reserved words into keywords, price series, unary functions, daily fields and indicator
 * functions.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Parser and compiler of the ProBuilder language. It turns a program text into the Instructions
 * run by ProBuilderExecutor and registers the result in a FunctionLinker under the given name.
 * kind 101 is a user indicator (RETURN values), 102 a trading system (orders), 103 an alert.
 * On failure errorMessage tells why and errorPosition is the 1-based line, or -1.
 */
public final class IndicatorParser {

    /**
     * Written only on failure and never cleared by parse, so read them only after parse has
     * returned false.
     */
    public String errorMessage = "";
    public int errorPosition = -1;

    private final Reader reader;
    /**
     * The whole program text; RETURN labels are cut from it by token offsets and so keep their
     * original case, while token texts are lowercased.
     */
    private String text;
    private ArrayList tokens;
    /**
     * Index of the current token; it stays in range because the end marker is always last and
     * every loop stops there.
     */
    private int pos;

    private int kind;
    /**
     * Lowercased variable names; a name's position here is the slot argument of the load (201) and
     * store (202) instructions, and parameters take the first slots.
     */
    private ArrayList variables;
    /**
     * Maps each variable read to the line of its first read, used in the undefined-variable error.
     */
    private HashMap firstRead;
    /**
     * Every name that is ever written: parameters, FOR counters and assignment or CALL targets.
     */
    private HashSet assigned;
    private int hiddenCount;
    /**
     * Set by RETURN; after that no further statement is accepted.
     */
    private boolean returned;
    /**
     * labels, flags, colors and colourCodes run in parallel, with one entry per returned value.
     */
    private ArrayList labels;
    private ArrayList flags;
    private ArrayList colors;
    private ArrayList colourCodes;
    private FunctionLinker linker;
    /**
     * A stack of open loops; each entry is a pair of lists holding jump indices, [0] for BREAK and
     * [1] for CONTINUE.
     */
    private ArrayList loops = new ArrayList();

    public IndicatorParser(Reader reader) {
        this.reader = reader;
    }

    /** Same as parse. */
    public boolean compile(FunctionLinker linker, String name, int kind, String[] names, float[] values, boolean link) {
        return parse(linker, name, kind, names, values, link);
    }

    /**
     * Compiles the program and, when it is correct, stores it in linker under name with names as
     * its parameters (values are their defaults). With link set, the calls to other functions are
     * also checked now.
     */
    public boolean parse(FunctionLinker linker, String name, int kind, String[] names, float[] values, boolean link) {
        this.linker = linker;
        this.kind = kind;
        variables = new ArrayList();
        firstRead = new HashMap();
        assigned = new HashSet();
        labels = new ArrayList();
        flags = new ArrayList();
        colors = new ArrayList();
        colourCodes = new ArrayList();
        // Parameters take slots 0 to n-1 and count as assigned, so reading one never triggers the
        // undefined-variable error; with names {"p"}, p is slot 0.
        for (int i = 0; i < names.length; i++) {
            varIndex(names[i]);
            assigned.add(names[i].toLowerCase());
        }
        ArrayList code = new ArrayList();
        try {
            StringBuffer buf = new StringBuffer();
            char[] chunk = new char[4096];
            int n;
            while ((n = reader.read(chunk)) > 0) buf.append(chunk, 0, n);
            text = buf.toString();
            tokenize();
            while (!peekIs(null)) statement(code);
            // The error names the line of the end marker, which is the last line of the text.
            if (kind == 101 && !returned) throw error(TextsManager.getString("probuilder.kBuilderErrorSyntax") + ": RETURN", line(tokens.size() - 1));
            // Order in the text is not checked: a name read before its only assignment passes,
            // while "x = y + 1" with y never assigned fails at y's first line.
            java.util.Iterator it = firstRead.keySet().iterator();
            while (it.hasNext()) {
                String v = (String) it.next();
                if (!assigned.contains(v)) throw error(TextsManager.getString("probuilder.kBuilderErrorSyntax") + " (" + firstRead.get(v) + "): " + v, ((Integer) firstRead.get(v)).intValue());
            }
            // After the returned values come a 5060 and one colour entry per value, in the same
            // order: 5061 when the value has no colour expression, or the expression's own code.
            if (returned) {
                code.add(new Instruction(5060));
                for (int i = 0; i < colourCodes.size(); i++) {
                    if (colourCodes.get(i) == null) code.add(new Instruction(5061));
                    else ((Expr) colourCodes.get(i)).gen(code);
                }
            }
        } catch (ParseError e) {
            errorMessage = e.getMessage();
            errorPosition = e.line;
            return false;
        } catch (IOException e) {
            errorMessage = String.valueOf(e.getMessage());
            errorPosition = -1;
            return false;
        }
        // A compile error returns before this point and leaves the linker untouched; a link
        // failure below happens after the function has already been registered.
        IndicatorData2 f = linker.addFunction(name, kind, names, values);
        // Variable slots from the function's current output count onward are added as named
        // outputs.
        for (int i = f.getOutputCount(); i < variables.size(); i++) f.findOrAddOutput((String) variables.get(i));
        ListStack ops = new ListStack();
        ops.addAll(code);
        f.addOps(ops);
        f.setLabels(new ListStack(labels));
        f.ensureDefaults();
        // Pads flags with "std" and colours with null so both have one entry per label.
        while (flags.size() < f.getLabelCount()) { flags.add("std"); colors.add(null); }
        f.setStandardFlags(new ListStack(flags));
        f.setColors(new ListStack(colors));
        // With link set, calls to other functions are resolved now, and a failure reports the
        // linker's own message without a line.
        if (link && !linker.link(f)) {
            errorMessage = linker.errorMessage;
            errorPosition = -1;
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ tokens

    private static final class Token {
        int type; // 0 number, 1 word, 2 string, 3 symbol
        String text;
        float value;
        int line;
        /**
         * Character offsets into text, with end exclusive; RETURN uses them to cut its default
         * label. The end marker uses type -1.
         */
        int start;
        int end;
    }

    /**
     * Carries the 1-based line that parse copies into errorPosition.
     */
    private static final class ParseError extends Exception {
        int line;
        ParseError(String message, int line) {
            super(message);
            this.line = line;
        }
    }

    private ParseError error(String message, int line) {
        return new ParseError(message, line);
    }

    /**
     * Reports the current token: the end marker shows as <EOF> and a string token in quotes.
     */
    private ParseError unexpected() {
        Token t = (Token) tokens.get(pos);
        String what = t.type == -1 ? "<EOF>" : t.type == 2 ? "\"" + t.text + "\"" : t.text;
        return error(TextsManager.getString("probuilder.kBuilderErrorSyntax") + " (" + (t.line) + "): " + what, t.line);
    }

    private void tokenize() throws ParseError {
        tokens = new ArrayList();
        pos = 0;
        int i = 0, line = 1, len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            // Newlines are counted before the general whitespace test, so every token and error
            // keeps its line number.
            if (c == '\n') { line++; i++; continue; }
            if (Character.isWhitespace(c)) { i++; continue; }
            // A // comment runs to the newline, and that newline is still counted on the next pass
            // of the loop.
            if (c == '/' && i + 1 < len && text.charAt(i + 1) == '/') {
                while (i < len && text.charAt(i) != '\n') i++;
                continue;
            }
            // A { } comment may span lines, which are counted inside it; an unclosed one reports
            // the line where it opened.
            if (c == '{') {
                int start = line;
                while (i < len && text.charAt(i) != '}') { if (text.charAt(i) == '\n') line++; i++; }
                if (i >= len) throw error(TextsManager.getString("probuilder.kBuilderErrorSyntax") + ": }", start);
                i++;
                continue;
            }
            Token t = new Token();
            t.line = line;
            t.start = i;
            // Digits with an optional fraction; a leading point needs a digit after it, so ".5"
            // gives 0.5 and "5." gives 5.
            if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(text.charAt(i + 1)))) {
                int j = i;
                while (j < len && Character.isDigit(text.charAt(j))) j++;
                if (j < len && text.charAt(j) == '.') { j++; while (j < len && Character.isDigit(text.charAt(j))) j++; }
                t.type = 0;
                t.text = text.substring(i, j);
                t.value = Float.parseFloat(t.text);
                i = j;
            } else if (Character.isLetter(c) || c == '_' || (c == '%' && i + 1 < len && Character.isLetter(text.charAt(i + 1)))) {
                int j = i + 1;
                while (j < len && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) j++;
                t.type = 1;
                t.text = text.substring(i, j).toLowerCase();
                i = j;
                // REM comments out the rest of the line, like //.
                if (t.text.equals("rem")) {
                    while (i < len && text.charAt(i) != '\n') i++;
                    continue;
                }
            } else if (c == '"') {
                // Strings stop at the closing quote and may not span lines; they have no escapes
                // and the quotes are stripped.
                int j = i + 1;
                while (j < len && text.charAt(j) != '"' && text.charAt(j) != '\n') j++;
                if (j >= len || text.charAt(j) != '"') throw error(TextsManager.getString("probuilder.kBuilderErrorSyntax") + ": \"", line);
                t.type = 2;
                t.text = text.substring(i + 1, j);
                i = j + 1;
            } else {
                String two = i + 1 < len ? text.substring(i, i + 2) : "";
                t.type = 3;
                // Two-character operators are tried first; "=<", "=>" and "==" become "<=", ">="
                // and "=", so the parser only ever meets those three spellings.
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("=<") || two.equals("=>") || two.equals("==")) {
                    t.text = two.equals("=<") ? "<=" : two.equals("=>") ? ">=" : two.equals("==") ? "=" : two;
                    i += 2;
                } else if ("()[],=+-*/<>".indexOf(c) >= 0) {
                    t.text = String.valueOf(c);
                    i++;
                } else {
                    // Any other character, for example ";", is still stored as a token so that
                    // unexpected() can report it with its line, and then the parse fails.
                    t.text = String.valueOf(c);
                    tokens.add(t);
                    pos = tokens.size() - 1;
                    throw unexpected();
                }
            }
            t.end = i;
            tokens.add(t);
        }
        // The end marker carries the last line, so errors at the end of the text point there.
        Token eof = new Token();
        eof.type = -1;
        eof.text = "";
        eof.line = line;
        eof.start = eof.end = len;
        tokens.add(eof);
    }

    private Token peek() {
        return (Token) tokens.get(pos);
    }

    private Token peek(int ahead) {
        // Looking past the end returns the end marker instead of throwing.
        return (Token) tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    /** Word or symbol test; null tests the end of the text. */
    private boolean peekIs(String s) {
        Token t = peek();
        if (s == null) return t.type == -1;
        // Only words and symbols match, so a number or string token never equals a keyword or
        // operator.
        return (t.type == 1 || t.type == 3) && t.text.equals(s);
    }

    private boolean accept(String s) {
        if (peekIs(s)) { pos++; return true; }
        return false;
    }

    private Token expect(String s) throws ParseError {
        if (!peekIs(s)) throw unexpected();
        return (Token) tokens.get(pos++);
    }

    private int line(int index) {
        // Clamps the index to the token list, so -1 or a past-the-end index still yields a line.
        return ((Token) tokens.get(Math.max(0, Math.min(index, tokens.size() - 1)))).line;
    }

    // ------------------------------------------------------------------ names

    private static final HashSet KEYWORDS = new HashSet();
    private static final HashMap PRICES = new HashMap();
    private static final HashMap UNARY = new HashMap();
    private static final HashMap DAILY = new HashMap();
    private static final HashMap FUNCTIONS = new HashMap();

    /** name, opcode, bracket parameters, input series (null for none), offset mode (0 none). */
    private static void function(String name, int code, int params, String series, int mode) {
        FUNCTIONS.put(name, new Object[] {new Integer(code), new Integer(params), series, new Integer(mode)});
    }

    static {
        // Some words are also in the other tables (not, min, max, estimatedvolume); the earlier
        // checks in primary decide how each is compiled.
        String[] words = {"if", "then", "else", "elsif", "endif", "while", "do", "wend", "for", "to", "downto", "next",
            "continue", "break", "return", "coloured", "colored", "as", "once", "call", "buy", "sell", "sellshort", "exitshort",
            "at", "market", "limit", "stop", "set", "timeframe", "equityframe", "default", "alert", "crosses", "and", "or", "xor",
            "not", "mod", "min", "max", "undefined", "onmarket", "longonmarket", "shortonmarket", "countoflongshares",
            "countofshortshares", "countofposition", "entryindex", "entryquote", "previoustrade", "shares", "cash",
            "%capital", "%liquidity", "thisbaronclose", "nextbaropen", "nextbarclose", "todayonclose", "tomorrowopen",
            "tomorrowclose", "realtime", "estimatedvolume"};
        for (int i = 0; i < words.length; i++) KEYWORDS.add(words[i]);
        String[] prices = {"open", "high", "low", "close", "customclose", "volume", "range", "typicalprice", "weightedclose",
            "medianprice", "totalprice", "time", "minute", "hour", "date", "day", "month", "year", "dayofweek", "days",
            "barindex", "intradaybarindex"};
        // Codes follow list order from 102: open is 102, close 105 and intradaybarindex 123,
        // directly before the daily fields at 124 to 127.
        for (int i = 0; i < prices.length; i++) PRICES.put(prices[i], new Integer(102 + i));
        PRICES.put("openofnextbar", new Integer(128));
        PRICES.put("opennextbar", new Integer(128));
        String[] clock = {"today", "yesterday", "currenttime", "currentsecond", "currentminute", "currenthour",
            "currentmonth", "currentyear", "currentdayofweek"};
        // From 701 in list order, so today is 701 and currentdayofweek 709.
        for (int i = 0; i < clock.length; i++) PRICES.put(clock[i], new Integer(701 + i));
        PRICES.put("estimatedvolume", new Integer(512));
        String[] unary = {"sgn", "abs", "neg", "not", "round", "square", "sqrt", "log", "exp", "cos", "sin", "tan", "atan"};
        // From 401 in list order, giving neg 403 and not 404 as used by the unary minus and NOT;
        // sqr is a second name for square, 406.
        for (int i = 0; i < unary.length; i++) UNARY.put(unary[i], new Integer(401 + i));
        UNARY.put("sqr", new Integer(406));
        DAILY.put("dopen", new Integer(124));
        DAILY.put("dhigh", new Integer(125));
        DAILY.put("dlow", new Integer(126));
        DAILY.put("dclose", new Integer(127));
        // Each entry gives the opcode, the number of bracket parameters, the default input series
        // (null when the function takes none) and the mode passed to the offset instruction.
        function("average", 602, 1, "close", 6);
        function("exponentialaverage", 603, 1, "close", 7);
        function("weightedaverage", 604, 1, "close", 6);
        function("wilderaverage", 605, 1, "close", 7);
        function("triangularaverage", 606, 1, "close", 7);
        function("endpointaverage", 607, 1, "close", 6);
        function("timeseriesaverage", 608, 1, "close", 6);
        function("dema", 610, 1, "close", 7);
        function("tema", 611, 1, "close", 7);
        function("cumsum", 612, 0, "close", 0);
        function("summation", 613, 1, "close", 6);
        function("lowest", 614, 1, "close", 6);
        function("highest", 615, 1, "close", 6);
        function("accumdistr", 616, 0, "close", 0);
        function("adx", 617, 1, null, 7);
        function("adxr", 618, 1, null, 7);
        function("aroonup", 619, 1, null, 5);
        function("aroondown", 620, 1, null, 5);
        function("averagetruerange", 621, 1, "close", 7);
        function("bollingerup", 622, 1, "close", 6);
        function("bollingerdown", 623, 1, "close", 6);
        function("bollingerbandwidth", 624, 1, "close", 6);
        function("cci", 625, 1, "typicalprice", 6);
        function("chandekrollstopup", 626, 3, null, 11);
        function("chandekrollstopdown", 627, 3, null, 11);
        function("moneyflow", 628, 1, "close", 6);
        function("chaikinosc", 629, 2, "close", 11);
        function("chandle", 630, 1, "close", 7);
        function("cmo", 630, 1, "close", 7);
        function("cycle", 631, 0, "close", 4);
        function("diminus", 632, 1, "close", 7);
        function("di", 633, 1, "close", 7);
        function("diplus", 634, 1, "close", 7);
        function("dpo", 635, 1, "close", 7);
        function("easeofmovement", 636, 1, null, 7);
        function("emv", 637, 0, null, 3);
        function("forceindex", 638, 0, "close", 3);
        function("historicvolatility", 639, 1, "close", 5);
        function("linearregression", 640, 1, "close", 6);
        function("linearregressionslope", 641, 1, "close", 6);
        function("macd", 642, 3, "close", 14);
        function("macdline", 643, 3, "close", 14);
        function("massindex", 644, 1, null, 7);
        function("momentum", 645, 1, "close", 5);
        function("moneyflowindex", 646, 1, null, 5);
        function("negativevolumeindex", 647, 0, "close", 4);
        function("obv", 648, 0, "close", 4);
        function("positivevolumeindex", 649, 0, "close", 4);
        function("priceoscillator", 650, 2, "close", 11);
        function("pvt", 651, 0, "close", 4);
        function("r2", 652, 1, "close", 6);
        function("repulse", 653, 1, "close", 7);
        function("roc", 654, 1, "close", 5);
        function("rsi", 655, 1, "close", 7);
        function("sar", 656, 3, null, 4);
        function("saratdmf", 657, 3, null, 4);
        function("smi", 658, 3, "close", 14);
        function("supertrend", 659, 2, null, 4);
        function("std", 660, 1, "close", 6);
        function("ste", 661, 1, "close", 6);
        function("stochastic", 662, 2, "close", 8);
        function("smoothedstochastic", 663, 2, "close", 8);
        function("tr", 664, 0, "close", 3);
        function("trix", 665, 1, "close", 7);
        function("variation", 666, 0, "close", 3);
        function("volatility", 667, 2, null, 8);
        function("volumeoscillator", 668, 2, null, 11);
        function("volumeroc", 669, 1, null, 5);
        function("williams", 670, 1, "close", 6);
        function("williamsaccumdistr", 671, 0, "close", 4);
        function("zigzag", 672, 1, "close", 4);
        function("zigzagpoint", 673, 1, "close", 4);
    }

    /**
     * Any word found in one of the tables can't be assigned to or used as a FOR counter.
     */
    private boolean isReserved(String word) {
        return KEYWORDS.contains(word) || PRICES.containsKey(word) || UNARY.containsKey(word)
            || DAILY.containsKey(word) || FUNCTIONS.containsKey(word);
    }

    /**
     * Case-insensitive linear lookup that adds missing names at the end, so "X" and "x" share a
     * slot.
     */
    private int varIndex(String name) {
        String key = name.toLowerCase();
        for (int i = 0; i < variables.size(); i++)
            if (((String) variables.get(i)).equals(key)) return i;
        variables.add(key);
        return variables.size() - 1;
    }

    /**
     * Gives each FOR loop a new bound name from the counter, so nested loops keep separate bounds.
     */
    private String hiddenVariable() {
        return "\u00e8\u00e7\u00e0for" + (hiddenCount++);
    }

    // ------------------------------------------------------------------ code

    private static int emit(ArrayList code, Instruction op) {
        // Returns the instruction's index so a jump can be patched once its target is known.
        code.add(op);
        return code.size() - 1;
    }

    /** Points the jump at index to target (the executor jumps by a relative distance). */
    private static void patch(ArrayList code, int index, int target) {
        ((Instruction) code.get(index)).argument = target - index;
    }

    private abstract static class Expr {
        abstract void gen(ArrayList code);
        boolean isConstant() { return false; }
        float constant() { return Float.NaN; }
    }

    private static final class Ops extends Expr {
        Instruction[] ops;
        Ops(Instruction[] ops) { this.ops = ops; }
        void gen(ArrayList code) {
            // Builds a new Instruction from each stored one every time it is generated, so one
            // tree may be generated more than once.
            for (int i = 0; i < ops.length; i++) code.add(new Instruction(ops[i]));
        }
        /**
         * True only for one literal instruction (101), as made by constant() or by folding a unary
         * minus.
         */
        boolean isConstant() { return ops.length == 1 && ops[0].code == 101; }
        float constant() { return ops[0].value; }
    }

    /**
     * op wraps a single instruction with no operands; constant pushes a literal value.
     */
    private static Expr op(int code) { return new Ops(new Instruction[] {new Instruction(code)}); }
    private static Expr op(int code, int argument) { return new Ops(new Instruction[] {new Instruction(code, argument)}); }
    private static Expr constant(float v) { return new Ops(new Instruction[] {new Instruction(101, v)}); }

    /** Operands in order, then the opcode; with an offset mode the operands after the first
     * params ones run over the extra bars the opcode needs (see Instruction.resolveTarget). */
    private static final class Apply extends Expr {
        Expr[] args;
        int params;
        int mode;
        Instruction instruction;
        Apply(Instruction instruction, Expr[] args, int params, int mode) {
            this.instruction = instruction; this.args = args; this.params = params; this.mode = mode;
        }
        void gen(ArrayList code) {
            // Example Average[20](close) starting at index k: 20 at k, the offset (12, argument
            // 106) at k+1, close at k+2 and 602 at k+3; patch then gives the offset a distance of
            // 4 - 1 = 3.
            int offset = -1;
            for (int i = 0; i < args.length; i++) {
                if (i == params && mode > 0) offset = emit(code, new Instruction(12, 0, params * 100 + mode));
                args[i].gen(code);
            }
            // When no operand follows the parameters, as for ADX[14], the offset instruction is
            // placed just before the opcode and covers nothing.
            if (mode > 0 && offset == -1) offset = emit(code, new Instruction(12, 0, params * 100 + mode));
            code.add(new Instruction(instruction));
            if (offset != -1) patch(code, offset, code.size());
        }
    }

    /**
     * These helpers use no offset mode: operands in order, then the opcode.
     */
    private static Expr apply(int code, Expr a) { return new Apply(new Instruction(code), new Expr[] {a}, 0, 0); }
    private static Expr apply(int code, Expr a, Expr b) { return new Apply(new Instruction(code), new Expr[] {a, b}, 0, 0); }

    // ------------------------------------------------------------------ statements

    private void block(ArrayList code, String[] ends) throws ParseError {
        // Returns at an end word without consuming it, so the caller checks which word it was;
        // reaching the end of the text first is an error.
        while (true) {
            for (int i = 0; i < ends.length; i++) if (peekIs(ends[i])) return;
            if (peekIs(null)) throw unexpected();
            statement(code);
        }
    }

    private void statement(ArrayList code) throws ParseError {
        Token t = peek();
        int line = t.line;
        // Any statement after RETURN is an error.
        if (returned) throw unexpected();
        // A statement must start with a word; a number or symbol there fails.
        if (t.type != 1) throw unexpected();
        String w = t.text;
        if (w.equals("if")) {
            pos++;
            ArrayList ends = new ArrayList();
            Expr cond = expression();
            expect("then");
            // For IF a THEN x ELSE y ENDIF the code is a, 502, x, 501, y; the 502 is patched to
            // the start of y and the 501 to the end.
            cond.gen(code);
            int jump = emit(code, new Instruction(502, 0));
            block(code, new String[] {"elsif", "else", "endif"});
            while (true) {
                if (accept("elsif")) {
                    // Each new branch first closes the previous block with a jump to the end,
                    // collected in ends, and points the previous false jump at its own condition.
                    ends.add(new Integer(emit(code, new Instruction(501, 0))));
                    patch(code, jump, code.size());
                    cond = expression();
                    expect("then");
                    cond.gen(code);
                    jump = emit(code, new Instruction(502, 0));
                    block(code, new String[] {"elsif", "else", "endif"});
                } else if (accept("else")) {
                    ends.add(new Integer(emit(code, new Instruction(501, 0))));
                    patch(code, jump, code.size());
                    // After ELSE no false jump is left open, so the patch after the loop is
                    // skipped.
                    jump = -1;
                    block(code, new String[] {"endif"});
                } else {
                    expect("endif");
                    break;
                }
            }
            if (jump != -1) patch(code, jump, code.size());
            for (int i = 0; i < ends.size(); i++) patch(code, ((Integer) ends.get(i)).intValue(), code.size());
        } else if (w.equals("while")) {
            pos++;
            // The loop top comes before the condition code, so the condition is evaluated again on
            // every pass.
            int top = code.size();
            Expr cond = expression();
            accept("do");
            cond.gen(code);
            int exit = emit(code, new Instruction(502, 0));
            ArrayList[] loop = {new ArrayList(), new ArrayList()};
            loops.add(loop);
            block(code, new String[] {"wend"});
            // Skips the WEND that block stopped at.
            pos++;
            loops.remove(loops.size() - 1);
            // CONTINUE jumps to the top to re-test the condition; BREAK jumps past the loop.
            for (int i = 0; i < loop[1].size(); i++) patch(code, ((Integer) loop[1].get(i)).intValue(), top);
            patch(code, emit(code, new Instruction(501, 0)), top);
            patch(code, exit, code.size());
            for (int i = 0; i < loop[0].size(); i++) patch(code, ((Integer) loop[0].get(i)).intValue(), code.size());
        } else if (w.equals("for")) {
            pos++;
            Token v = peek();
            if (v.type != 1 || isReserved(v.text)) throw unexpected();
            pos++;
            int index = varIndex(v.text);
            assigned.add(v.text);
            expect("=");
            expression().gen(code);
            emit(code, new Instruction(202, index));
            boolean down;
            if (accept("to")) down = false;
            else { expect("downto"); down = true; }
            // The bound is evaluated once into its own hidden slot, so changes inside the loop
            // don't move it.
            int bound = varIndex(hiddenVariable());
            expression().gen(code);
            emit(code, new Instruction(202, bound));
            accept("do");
            // The top loads the counter and the bound and compares them with >= (306) for DOWNTO
            // or <= (307) for TO; FOR i = 1 TO 3 runs the body for i = 1, 2 and 3.
            int top = emit(code, new Instruction(201, index));
            emit(code, new Instruction(201, bound));
            emit(code, new Instruction(down ? 306 : 307));
            int exit = emit(code, new Instruction(502, 0));
            ArrayList[] loop = {new ArrayList(), new ArrayList()};
            loops.add(loop);
            block(code, new String[] {"next"});
            pos++;
            loops.remove(loops.size() - 1);
            // The step instruction, 203 for TO and 204 for DOWNTO, sits before the back jump, and
            // CONTINUE is patched to it so the counter still moves.
            int step = emit(code, new Instruction(down ? 204 : 203, index));
            for (int i = 0; i < loop[1].size(); i++) patch(code, ((Integer) loop[1].get(i)).intValue(), step);
            patch(code, emit(code, new Instruction(501, 0)), top);
            patch(code, exit, code.size());
            for (int i = 0; i < loop[0].size(); i++) patch(code, ((Integer) loop[0].get(i)).intValue(), code.size());
        } else if (w.equals("break") || w.equals("continue")) {
            // BREAK or CONTINUE outside a loop is an error; inside nested loops they belong to the
            // innermost one.
            if (loops.isEmpty()) throw unexpected();
            pos++;
            ArrayList[] loop = (ArrayList[]) loops.get(loops.size() - 1);
            loop[w.equals("break") ? 0 : 1].add(new Integer(emit(code, new Instruction(501, 0))));
        } else if (w.equals("once")) {
            pos++;
            // The ONCE jump is patched to just past its assignment.
            int jump = emit(code, new Instruction(503, 0));
            assignment(code);
            patch(code, jump, code.size());
        } else if (w.equals("return")) {
            if (kind != 101) throw unexpected();
            pos++;
            ArrayList values = new ArrayList();
            do {
                int first = pos;
                Expr e = expression();
                // The default label is the expression's source text, in its original case: "RETURN
                // close - open" gets the label "close - open".
                String label = text.substring(((Token) tokens.get(first)).start, ((Token) tokens.get(pos - 1)).end).trim();
                Expr colour = null;
                Color fixed = null;
                if (accept("coloured") || accept("colored")) {
                    expect("(");
                    Expr r = expression();
                    if (accept(",")) {
                        Expr g = expression();
                        expect(",");
                        Expr b = expression();
                        // Three-argument COLOURED needs literal channels and fixes one colour; one
                        // argument is a colour expression evaluated by the code emitted after
                        // 5060, and its flag is then "" instead of "std".
                        if (!r.isConstant() || !g.isConstant() || !b.isConstant()) throw unexpected();
                        fixed = new Color(clamp(r.constant()), clamp(g.constant()), clamp(b.constant()));
                    } else {
                        colour = r;
                    }
                    expect(")");
                }
                if (accept("as")) {
                    Token l = peek();
                    if (l.type != 2) throw unexpected();
                    pos++;
                    label = l.text;
                }
                values.add(e);
                labels.add(label);
                flags.add(colour == null ? "std" : "");
                colors.add(fixed);
                colourCodes.add(colour);
            } while (accept(","));
            // RETURN lets the values be computed once over every bar on the last one.
            emit(code, new Instruction(506));
            for (int i = 0; i < values.size(); i++) ((Expr) values.get(i)).gen(code);
            returned = true;
            // RETURN must be the last statement of the program.
            if (!peekIs(null)) throw unexpected();
        } else if (w.equals("buy") || w.equals("sell") || w.equals("sellshort") || w.equals("exitshort")) {
            if (kind != 102) throw unexpected();
            pos++;
            // Sides are numbered 0 buy, 1 sell, 2 sellshort and 3 exitshort.
            order(code, w.equals("buy") ? 0 : w.equals("sell") ? 1 : w.equals("sellshort") ? 2 : 3);
        } else if (w.equals("set")) {
            if (kind != 102) throw unexpected();
            pos++;
            expect("stop");
            expression().gen(code);
            // SET STOP compiles its value expression followed by 558.
            emit(code, new Instruction(558, 0));
        } else if (w.equals("timeframe") || w.equals("equityframe")) {
            pos++;
            expect("(");
            int frame = timeframe();
            expect(")");
            // Outside alerts only TIMEFRAME(DEFAULT) is allowed, and it emits nothing.
            if (kind != 103) {
                if (frame != -1) throw error(TextsManager.getString("probuilder.kBuilderErrorSyntax") + ": " + w.toUpperCase(), line);
            } else {
                emit(code, new Instruction(w.equals("timeframe") ? 510 : 511, frame));
            }
        } else if (w.equals("alert")) {
            if (kind != 103) throw unexpected();
            pos++;
            expect("[");
            Expr cond = expression();
            expect("]");
            // Both optional arguments default to undefined, and the three values are pushed before
            // 507 in the order condition, a, b.
            Expr a = constant(Float.NaN), b = constant(Float.NaN);
            if (accept("(")) {
                if (!peekIs(",")) a = expression();
                // In ALERT[c](,x) only b is given; the comma is taken whether or not a was
                // present.
                if (accept(",") && !peekIs(")")) b = expression();
                expect(")");
            }
            cond.gen(code);
            a.gen(code);
            b.gen(code);
            emit(code, new Instruction(507));
        } else {
            assignment(code);
        }
    }

    private static int clamp(float v) {
        // Rounds and clamps each channel: 300 gives 255, -4 gives 0 and 127.6 gives 128.
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /** Timeframe index 0-12 of Instruction 510, or -1 for DEFAULT. */
    private int timeframe() throws ParseError {
        if (accept("default")) return -1;
        if (accept("daily")) return 11;
        if (accept("weekly")) return 12;
        Token n = peek();
        if (n.type != 0) throw unexpected();
        pos++;
        int v = Math.round(n.value);
        Token u = peek();
        if (u.type != 1) throw unexpected();
        pos++;
        // Minutes 1, 2, 3, 5, 10, 15 and 30 map to 0 to 6, hours 1 to 4 to 7 to 10, one day to 11
        // and one week to 12; so "5 minutes" is 3 and "2 hours" is 8.
        int[] minutes = {1, 2, 3, 5, 10, 15, 30};
        if (u.text.startsWith("minute")) {
            for (int i = 0; i < minutes.length; i++) if (minutes[i] == v) return i;
        } else if (u.text.startsWith("hour")) {
            if (v >= 1 && v <= 4) return 6 + v;
        } else if (u.text.startsWith("day") && v == 1) {
            return 11;
        } else if (u.text.startsWith("week") && v == 1) {
            return 12;
        }
        // Steps back so the error names the unit word, as with "7 minutes".
        pos--;
        throw unexpected();
    }

    /** BUY/SELL/SELLSHORT/EXITSHORT [amount [unit]] AT MARKET|p LIMIT|p STOP [timing]. */
    private void order(ArrayList code, int side) throws ParseError {
        Expr amount = null;
        int sizeType = 0;
        if (!peekIs("at")) {
            amount = expression();
            // An amount without a unit counts as shares (size type 1).
            sizeType = 1;
            if (accept("shares") || accept("share") || accept("contracts") || accept("contract") || accept("lots") || accept("lot")) sizeType = 1;
            else if (accept("cash")) sizeType = 2;
            else if (accept("%capital")) sizeType = 3;
            else if (accept("%liquidity")) sizeType = 4;
        }
        expect("at");
        int type;
        Expr price = null;
        if (accept("market")) type = 0;
        else if (accept("limit")) { type = 1; price = expression(); }
        else if (accept("stop")) { type = 2; price = expression(); }
        else {
            // AT price LIMIT / AT price STOP
            price = expression();
            if (accept("limit")) type = 1;
            else { expect("stop"); type = 2; }
        }
        // Without a timing word, index 2 (nextbaropen) is used.
        int timing = 2;
        String[] timings = {"realtime", "thisbaronclose", "nextbaropen", "nextbarclose", "todayonclose", "tomorrowopen", "tomorrowclose"};
        for (int i = 0; i < timings.length; i++) if (accept(timings[i])) timing = i;
        // sizeType is 0 exactly when no amount is pushed, and type is 0 exactly when no price is
        // pushed.
        if (amount != null) amount.gen(code);
        if (price != null) price.gen(code);
        emit(code, new Instruction(557, Instruction.encode(side, sizeType, type, timing, 0)));
    }

    private void assignment(ArrayList code) throws ParseError {
        ArrayList targets = new ArrayList();
        do {
            Token v = peek();
            if (v.type != 1 || isReserved(v.text)) throw unexpected();
            pos++;
            targets.add(v.text);
        } while (accept(","));
        expect("=");
        if (accept("call")) {
            Token n = peek();
            // A word name arrives lowercased, while a quoted name keeps its case for
            // linker.getIndex.
            if (n.type != 2 && n.type != 1) throw unexpected();
            pos++;
            ArrayList args = new ArrayList();
            if (accept("[")) {
                do args.add(expression()); while (accept(","));
                expect("]");
            }
            Expr series = null;
            if (accept("(")) {
                series = expression();
                expect(")");
            }
            for (int i = 0; i < args.size(); i++) ((Expr) args.get(i)).gen(code);
            if (series != null) series.gen(code);
            // The argument packs targets * 100 + arguments: a, b = CALL "f"[10, 20] gives 202; 505
            // marks a call given an explicit series.
            Instruction call = new Instruction(series == null ? 504 : 505, linker.getIndex(n.text),
                targets.size() * 100 + args.size());
            code.add(call);
            // Each target is marked assigned so the undefined-variable check passes.
            for (int i = targets.size() - 1; i >= 0; i--) {
                String name = (String) targets.get(i);
                assigned.add(name);
                emit(code, new Instruction(202, varIndex(name)));
            }
            return;
        }
        if (targets.size() != 1) throw unexpected();
        Expr e = expression();
        e.gen(code);
        String name = (String) targets.get(0);
        assigned.add(name);
        emit(code, new Instruction(202, varIndex(name)));
    }

    // ------------------------------------------------------------------ expressions

    private Expr expression() throws ParseError {
        // Levels from loosest to tightest: OR and XOR, AND, NOT, comparisons, + and -, *, / and
        // MOD, unary sign, [n] and primaries.
        Expr a = andExpression();
        while (true) {
            if (accept("or")) a = apply(301, a, andExpression());
            else if (accept("xor")) a = apply(303, a, andExpression());
            else return a;
        }
    }

    private Expr andExpression() throws ParseError {
        Expr a = notExpression();
        while (accept("and")) a = apply(302, a, notExpression());
        return a;
    }

    private Expr notExpression() throws ParseError {
        // NOT followed by "(" is left to primary, which treats it as the unary function 404.
        if (peekIs("not") && !peek(1).text.equals("(")) {
            pos++;
            return apply(404, notExpression());
        }
        return comparison();
    }

    private Expr comparison() throws ParseError {
        Expr a = additive();
        // Comparisons chain from left to right, so a < b < c compares the result of a < b with c.
        while (true) {
            int code;
            if (accept("=")) code = 308;
            else if (accept("<>")) code = 309;
            else if (accept("<")) code = 305;
            else if (accept(">")) code = 304;
            else if (accept("<=")) code = 307;
            else if (accept(">=")) code = 306;
            else if (peekIs("crosses")) {
                pos++;
                // After CROSSES the only word other than OVER or UNDER that is accepted is ALERT;
                // it gives code 0, which means over-or-under.
                if (accept("over")) code = 310;
                else if (accept("under")) code = 311;
                else { expect("alert"); code = 0; }
            } else return a;
            Expr b = additive();
            if (code == 0) {
                // Both cross tests use offset mode 3 with no parameters, so the offset covers both
                // series, and the OR (301) combines them.
                a = apply(301, new Apply(new Instruction(310), new Expr[] {a, b}, 0, 3),
                    new Apply(new Instruction(311), new Expr[] {a, b}, 0, 3));
            } else if (code == 310 || code == 311) {
                a = new Apply(new Instruction(code), new Expr[] {a, b}, 0, 3);
            } else {
                a = apply(code, a, b);
            }
        }
    }

    private Expr additive() throws ParseError {
        Expr a = multiplicative();
        while (true) {
            if (accept("+")) a = apply(312, a, multiplicative());
            else if (accept("-")) a = apply(313, a, multiplicative());
            else return a;
        }
    }

    private Expr multiplicative() throws ParseError {
        Expr a = unary();
        while (true) {
            if (accept("*")) a = apply(314, a, unary());
            else if (accept("/")) a = apply(315, a, unary());
            else if (accept("mod")) a = apply(316, a, unary());
            else return a;
        }
    }

    private Expr unary() throws ParseError {
        if (accept("-")) {
            Expr a = unary();
            // A negated literal is folded into a literal, so -5 still counts as a constant for
            // COLOURED and for [0].
            if (a.isConstant()) return constant(-a.constant());
            return apply(403, a);
        }
        if (accept("+")) return unary();
        return postfix();
    }

    /** expr[n] is the value n bars back. */
    private Expr postfix() throws ParseError {
        Expr a = primary();
        while (accept("[")) {
            Expr n = expression();
            expect("]");
            // A literal [0] is dropped, so close[0] compiles to close alone.
            if (n.isConstant() && n.constant() == 0f) continue;
            // close[1] gives 1, an offset with argument 105, close and then 601, so the offset
            // covers only the series.
            a = new Apply(new Instruction(601), new Expr[] {n, a}, 1, 5);
        }
        return a;
    }

    private Expr primary() throws ParseError {
        Token t = peek();
        if (t.type == 0) {
            pos++;
            return constant(t.value);
        }
        if (accept("(")) {
            Expr e = expression();
            expect(")");
            return e;
        }
        if (t.type != 1) throw unexpected();
        String w = t.text;
        pos++;
        if (w.equals("undefined")) return constant(Float.NaN);
        if (PRICES.containsKey(w)) {
            int code = ((Integer) PRICES.get(w)).intValue();
            // ESTIMATEDVOLUME is allowed only in alerts; stepping back makes the error name that
            // word.
            if (code == 512 && kind != 103) { pos--; throw unexpected(); }
            // "Date(0)" style calls accept an empty or zero argument.
            return op(code);
        }
        if (DAILY.containsKey(w)) {
            // Without parentheses the daily field uses day 0, so DHigh and DHigh(0) are the same.
            Expr n = constant(0);
            if (accept("(")) {
                n = expression();
                expect(")");
            }
            return apply(((Integer) DAILY.get(w)).intValue(), n);
        }
        if (UNARY.containsKey(w)) {
            expect("(");
            Expr a = expression();
            expect(")");
            return apply(((Integer) UNARY.get(w)).intValue(), a);
        }
        if (w.equals("min") || w.equals("max")) {
            expect("(");
            Expr a = expression();
            expect(",");
            Expr b = expression();
            expect(")");
            return apply(w.equals("max") ? 317 : 318, a, b);
        }
        if (w.equals("onmarket") || w.equals("longonmarket") || w.equals("shortonmarket") || w.equals("countofposition")
            || w.equals("countoflongshares") || w.equals("countofshortshares") || w.equals("entryindex")
            || w.equals("entryquote") || w.equals("previoustrade")) {
            if (kind != 102) { pos--; throw unexpected(); }
            // Everything is derived from 551: ONMARKET is shares <> 0, LONGONMARKET shares > 0,
            // SHORTONMARKET shares < 0, COUNTOFLONGSHARES max(shares, 0) and COUNTOFSHORTSHARES
            // max(-shares, 0).
            Expr shares = op(551, 0);
            if (w.equals("onmarket")) return apply(309, shares, constant(0));
            if (w.equals("longonmarket")) return apply(304, shares, constant(0));
            if (w.equals("shortonmarket")) return apply(305, shares, constant(0));
            if (w.equals("countofposition")) return shares;
            if (w.equals("countoflongshares")) return apply(317, shares, constant(0));
            if (w.equals("countofshortshares")) return apply(317, apply(403, shares), constant(0));
            if (w.equals("entryindex")) return op(553, 0);
            if (w.equals("entryquote")) return op(554, 0);
            // PREVIOUSTRADE defaults to 1 when no parentheses follow.
            Expr n = constant(1);
            if (accept("(")) {
                n = expression();
                expect(")");
            }
            return new Apply(new Instruction(556, 0), new Expr[] {n}, 0, 0);
        }
        if (FUNCTIONS.containsKey(w)) return indicator(w);
        // A reserved word that can't start an expression here, such as THEN, is an error at that
        // word.
        if (isReserved(w)) { pos--; throw unexpected(); }
        String name = w;
        // Only the first read of each name records a line; the name then loads its variable slot.
        if (!firstRead.containsKey(name)) firstRead.put(name, new Integer(t.line));
        return op(201, varIndex(name));
    }

    /** Name[parameters](series); the series defaults to the one the function reads. */
    private Expr indicator(String w) throws ParseError {
        Object[] def = (Object[]) FUNCTIONS.get(w);
        int code = ((Integer) def[0]).intValue();
        int params = ((Integer) def[1]).intValue();
        String series = (String) def[2];
        int mode = ((Integer) def[3]).intValue();
        ArrayList args = new ArrayList();
        int variable = -1;
        if (params > 0) {
            expect("[");
            do args.add(expression()); while (accept(","));
            expect("]");
            // Average[period, kind]: the kind of average is read from a variable.
            if (code == 602 && args.size() == 2) {
                // The second argument must be a single variable load: Average[20, t] compiles to
                // 609 with t's slot, while Average[20, 1] is an error.
                Ops kindVar = args.get(1) instanceof Ops ? (Ops) args.get(1) : null;
                if (kindVar == null || kindVar.ops.length != 1 || kindVar.ops[0].code != 201) throw unexpected();
                variable = kindVar.ops[0].argument;
                args.remove(1);
                code = 609;
                mode = 7;
            }
            // A wrong number of bracket arguments fails at the last token read, normally the
            // closing bracket.
            if (args.size() != params) { pos--; throw unexpected(); }
        }
        Expr input = null;
        if (series != null) {
            if (peekIs("(")) {
                pos++;
                // Empty parentheses mean the default series, so RSI[14]() is RSI[14](close).
                if (peekIs(")")) input = op(((Integer) PRICES.get(series)).intValue());
                else input = expression();
                expect(")");
            } else {
                input = op(((Integer) PRICES.get(series)).intValue());
            }
            // The series goes after the parameters, which makes it the operand that the offset
            // instruction covers.
            args.add(input);
        }
        // Only the variable form of Average carries an argument, the slot of the kind variable.
        Instruction instruction = variable == -1 ? new Instruction(code) : new Instruction(code, variable);
        return new Apply(instruction, (Expr[]) args.toArray(new Expr[args.size()]), params, mode);
    }
}
