/*
 * Loads a text resource through the inherited input stream, optionally decrypts and caches it, and
 * when processing is on runs a small template language over it. Processing forces newline
 * omission, then calls processInsert on the raw text. processInsert scans {@statement:...}
 * directives: insert pulls in another resource with variables substituted into its {@name}
 * placeholders, set and unset edit the variable map, put emits a value, and if, ifnot and endif
 * drop regions. Each inserted resource gets its own merged copy of the variables, so a set inside
 * it does not reach the parent.
 */
package ir.sybevio.inside.sharedlibs.resources;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import ir.sybevio.inside.sharedlibs.$;
import ir.sybevio.inside.sharedlibs.AppBase;
import ir.sybevio.inside.sharedlibs.connect.EncImp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceText extends IResource {

    public static final boolean DEBUG_FORCE_USE_ASSETS = false;

    private static final String TAG = "ResourceText";

    /**
     * Names beginning with this prefix are counter placeholders and are never looked up in the
     * variable map.
     */
    private static final String SPECIAL_VAR_START = "@_";
    private static final String VAR_START = "@";
    private static final String CONCAT_CHAR = "+";
    /**
     * The backslash is needed because split takes a regex, in which a bare plus is a quantifier.
     */
    private static final String CONCAT_CHAR_REGEX = "\\" + CONCAT_CHAR;
    private static final String LINE_SEPARATOR = "\n";

    private static final String STATEMENT_INSERT = "insert";
    private static final String STATEMENT_SET = "set";
    private static final String STATEMENT_UNSET = "unset";
    private static final String STATEMENT_IF = "if";
    private static final String STATEMENT_IF_NOT = "ifnot";
    private static final String STATEMENT_END_IF = "endif";
    private static final String STATEMENT_PUT = "put";

    private static final Pattern STATEMENT_PATTERN = Pattern.compile(
            "\\{@(" +
                    STATEMENT_INSERT + "|" +
                    STATEMENT_SET + "|" +
                    STATEMENT_UNSET + "|" +
                    STATEMENT_IF + "|" +
                    STATEMENT_IF_NOT + "|" +
                    STATEMENT_END_IF + "|" +
                    STATEMENT_PUT +
                    ")\\s*:([^}]*)\\}");
    private static final Pattern REPLACEMENT_PATTERN = Pattern.compile("\\s*(@[a-zA-Z0-9_]*)\\s*=\\s*(.*?)\\s*");
    /**
     * Either bound may be empty in the pattern, but "..3" then fails Integer.valueOf and parseVar
     * discards it.
     */
    private static final Pattern RANGE_REPLACEMENT_PATTERN = Pattern.compile("(\\d*)\\.\\.(\\d*)");
    private static final Pattern REPLACE_FINDER_PATTERN = Pattern.compile("\\{(@[a-zA-Z0-9_" + CONCAT_CHAR_REGEX + "]*)(?:>([a-zA-z0-9_, ]*))?\\}");
    /**
     * The optional single digit selects one of the ten counter slots in getFileContentWithReplace,
     * so indexes stay in 0..9.
     */
    private static final Pattern COUNTER_VAR = Pattern.compile("^" + SPECIAL_VAR_START + "COUNTER(?:_(\\d))?$");
    private static final Pattern COUNTER_LAST_VAR = Pattern.compile("^" + SPECIAL_VAR_START + "COUNTER(?:_(\\d))?_LAST$");

    /**
     * When true, content is read line by line with the breaks dropped. The flag is part of the
     * cache key and is inherited by inserted resources.
     */
    protected boolean omitNewLine = false;

    private boolean doProcess = false;
    private boolean decrypt = true;
    private boolean cacheEnabled = true;

    public ResourceText(String base, String fileName, Context context) throws IOException {
        this(base, fileName, null, context);
    }

    public ResourceText(String base, String filename, byte[] key, Context context) throws IOException {
        this(base, filename, key, context, false);
    }

    public ResourceText(String base, String filename, byte[] key, Context context, boolean doProcess) throws IOException {
        super(base, filename, key, context);
        this.doProcess = doProcess;
    }

    @Override
    public String getFullFileName() {
        // The two parts are joined directly, so base must end with its own separator.
        return base + filename;
    }

    @Override
    public String getFileContent() throws IOException {
        return getFileContent(doProcess);
    }

    /**
     * Processing sets omitNewLine on this instance for good, so later raw reads drop newlines as
     * well. getFileContentWithReplace gets an empty map here and returns the raw text unchanged,
     * and processInsert then builds a fresh map.
     */
    @Override
    protected String getFileContent(boolean doRunProcess) throws IOException {
        if (doRunProcess) {
            setOmitNewLine(true);
        }
        return (doRunProcess ? processInsert(getFileContentWithReplace(null, initializeVarList()), null)
                : getFileContentRaw());
    }

    /**
     * The cache key holds the reading mode, so a text read with its newlines is kept apart from
     * one read without. Decryption runs before caching, so decrypted text is stored. Null is
     * never cached.
     */
    @Override
    public String getFileContentRaw() throws IOException {
        String fileContent;
        TextCache cache = null;
        String cacheKey = omitNewLine + ":" + fullFileName;
        if (cacheEnabled) {
            cache = AppBase.getTextCache();
            if (cache != null) {
                fileContent = cache.get(cacheKey);
                // An empty cached string counts as a miss, so empty content is read again each
                // time.
                if ($.notEmpty(fileContent)) {
                    Log.v(TAG, "load file from cache : " + fullFileName);
                    return fileContent;
                }
            }
        }
        Log.v(TAG, "load file : " + fullFileName);
        if (omitNewLine) {
            fileContent = readerText(true);
        } else {
            fileContent = readerBinary();
        }
        // Decryption runs only with a key, non-empty content and decryption not disabled.
        if (key != null && $.notEmpty(fileContent) && decrypt) {
            fileContent = EncImp.decrypt(fileContent, key);
        }
        if (cacheEnabled && cache != null && fileContent != null) {
            cache.put(cacheKey, fileContent);
        }
        return fileContent;
    }

    /**
     * readLine strips the line ending, so with omitNewline the lines are joined with nothing
     * between them. A missing stream gives null here, whereas readerBinary gives an empty string.
     */
    private String readerText(boolean omitNewline) throws IOException {
        StringBuilder buf = new StringBuilder();
        InputStream is = getInputStream();
        if (is != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String str;
            while ((str = br.readLine()) != null) {
                buf.append(str);
                if (!omitNewline) buf.append(LINE_SEPARATOR);
            }
            is.close();
            return buf.toString();
        } else {
            return null;
        }
    }

    private String readerBinary() throws IOException {
        InputStream is = getInputStream();
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // available() is used only to size the builder; reading does not depend on it.
            int bufferSize = is.available();
            StringBuilder builder;
            if (bufferSize > 0) {
                builder = new StringBuilder(bufferSize);
            } else {
                builder = new StringBuilder();
            }
            char[] buffer = new char[2048];
            int numRead;
            while ((numRead = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, numRead);
            }
            is.close();
            return builder.toString();
        } else {
            return "";
        }
    }

    @Override
    public InputStream getInputStream() {
        return super.getInputStream();
    }

    /**
     * currentVars are copied first and replaceVars second, so an insert's own arguments override
     * outer values of the same name. When both maps are empty the text comes back untouched, with
     * neither placeholder nor statement processing.
     */
    private String getFileContentWithReplace(@Nullable VarList replaceVars, @Nullable VarList currentVars) throws IOException {
        String string = getFileContentRaw();
        if (string == null) {
            string = "";
        } else if (((replaceVars != null && !replaceVars.isEmpty()) || (currentVars != null && !currentVars.isEmpty()))) {
            VarList variables = new VarList();
            if (currentVars != null) {
                variables.putAll(currentVars);
            }
            if (replaceVars != null) {
                variables.putAll(replaceVars);
            }
            Matcher matcher = REPLACE_FINDER_PATTERN.matcher(string);
            StringBuffer buf = new StringBuffer(string.length());
            String replaceString;
            String tmp;
            int[] counter = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            while (matcher.find()) {
                replaceString = matcher.group(1);
                if ($.notEmpty(replaceString)) {
                    // For {@item+type} with @type set to "A", the name becomes "@itemA" and is
                    // then looked up. Parts with no value are dropped.
                    if (replaceString.contains(CONCAT_CHAR)) {
                        String[] splitted = replaceString.split(CONCAT_CHAR_REGEX);
                        StringBuilder builder = new StringBuilder(replaceString.length());
                        builder.append(splitted[0]);
                        String val;
                        for (int i = 1; i < splitted.length; i++) {
                            val = variables.get(VAR_START + splitted[i]);
                            if (val != null) {
                                builder.append(val);
                            }
                        }
                        replaceString = builder.toString();
                    }
                    // COUNTER increments its slot and emits the new count, while COUNTER_LAST
                    // emits the count without changing it: three {@_COUNTER} then {@_COUNTER_LAST}
                    // give 1, 2, 3, 3. The counters are local to this call, so each file and each
                    // loop pass starts from zero.
                    if (replaceString.startsWith(SPECIAL_VAR_START)) {
                        Matcher m1 = COUNTER_VAR.matcher(replaceString);
                        Matcher m2 = COUNTER_LAST_VAR.matcher(replaceString);
                        if (m1.matches()) {
                            tmp = m1.group(1);
                            int i = ($.notEmpty(tmp)) ? Integer.valueOf(tmp) : 0;
                            counter[i]++;
                            replaceString = String.valueOf(counter[i]);
                        } else if (m2.matches()) {
                            tmp = m2.group(1);
                            int i = ($.notEmpty(tmp)) ? Integer.valueOf(tmp) : 0;
                            replaceString = String.valueOf(counter[i]);
                        }

                    } else if (variables.containsKey(replaceString)) {
                        replaceString = variables.get(replaceString);
                        tmp = matcher.group(2);
                        if ($.notEmpty(tmp)) {
                            // Functions apply only to defined variables, in the order they are
                            // listed after ">".
                            replaceString = TextFunctions.runFunctions(replaceString, tmp.split(","));
                        }
                    }
                    // Quoting keeps $ and backslash in values literal instead of being read as
                    // group references.
                    matcher.appendReplacement(buf, Matcher.quoteReplacement(replaceString));
                }
            }
            matcher.appendTail(buf);
            string = processInsert(buf.toString(), variables);
        }
        return string;
    }

    @Deprecated
    protected String processInsert(String string) throws IOException {
        return processInsert(string, null);
    }

    /**
     * Makes one pass over the directives. Text leading up to a match goes to buf while output is
     * on and to the discarded falseBuf while it is off, so a failed condition drops everything up
     * to the next endif. Only one flag tracks conditions, so nested blocks are not counted.
     */
    protected String processInsert(String string, @Nullable VarList currentVars) throws IOException {
        long start = System.currentTimeMillis();
        StringBuffer buf = new StringBuffer(string.length());
        StringBuffer falseBuf = new StringBuffer();
        Matcher m = STATEMENT_PATTERN.matcher(string);
        String replaceString;
        if (currentVars == null) {
            currentVars = initializeVarList();
        }
        boolean currentIf = true;
        while (m.find()) {
            replaceString = "";
            String statement = m.group(1);
            String statementString = m.group(2);
            if ($.notEmpty(statement) && $.notEmpty(statementString)) {
                // parts[0] is the resource name for insert and is ignored by the other statements.
                // The remaining parts are variables, and if several are ranges the last one wins.
                String[] parts = statementString.split(":");
                VarList replaceVars = new VarList();
                VarRange loopVars = null;
                if (parts.length > 0) {
                    Var rep;
                    for (int i = 1; i < parts.length; i++) {
                        rep = parseVar(parts[i]);
                        if (rep != null) {
                            if (rep instanceof VarRange) {
                                loopVars = (VarRange) rep;
                            } else {
                                replaceVars.put(rep);
                            }
                        }
                    }
                }
                // While output is off, only endif is acted on: it switches output back on, and the
                // skipped text is sent to falseBuf.
                if (!currentIf && STATEMENT_END_IF.equals(statement)) {
                    currentIf = true;
                    m.appendReplacement(falseBuf, replaceString);
                    continue;
                }
                if (currentIf) {
                    if (STATEMENT_INSERT.equals(statement)) {
                        // loop
                        StringBuffer loopBuf = null;
                        // A valid range repeats the insert with the variable set to each value
                        // from "from" to "to" inclusive, so "@i=1..3" inserts three times with @i
                        // as 1, 2 and 3. If from is greater than to, the do-while still runs once.
                        boolean isLoop = (loopVars != null && loopVars.isRange());
                        Integer loopIndex = null;
                        if (isLoop) {
                            loopIndex = loopVars.from;
                        }
                        do {
                            if (isLoop) {
                                replaceVars.put(loopVars, loopIndex);
                            }
                            // process
                            ResourceText anotherResource;
                            try {
                                // Any failure, such as a missing file, is printed and inserts an
                                // empty string.
                                anotherResource = getAnotherResource(parts[0]);
                                replaceString = anotherResource.getFileContentWithReplace(replaceVars, currentVars);
                            } catch (Exception e) {
                                replaceString = "";
                                e.printStackTrace();
                            }

                            // append string
                            if (isLoop) {
                                if (loopBuf == null) {
                                    // The capacity estimate uses the first pass length times the
                                    // count: 100 characters over 1..3 give 300, over 3..1 (one
                                    // pass) 100.
                                    loopBuf = new StringBuffer(replaceString.length() * Math.max(loopVars.to - loopVars.from + 1, 1));
                                }
                                loopBuf.append(replaceString);
                                loopIndex++;
                            }
                        } while (isLoop && loopIndex <= loopVars.to);
                        if (loopBuf != null) {
                            replaceString = loopBuf.toString();
                        }
                    } else if (STATEMENT_SET.equals(statement)) {
                        // Values starting with @ are resolved against the current map, so
                        // "{@set:x:@a=@b}" copies @b's value into @a.
                        currentVars.putAll(replaceVars, currentVars);
                    } else if (STATEMENT_UNSET.equals(statement)) {
                        for (String key : replaceVars.keySet()) {
                            currentVars.remove(key);
                        }
                    } else if (STATEMENT_PUT.equals(statement)) {
                        String key;
                        String tmp;
                        for (Map.Entry<String, String> entry : replaceVars.entrySet()) {
                            key = entry.getKey();
                            if (key != null) {
                                tmp = currentVars.get(key);
                                if (tmp != null) {
                                    replaceString = tmp;
                                    break;
                                }
                            }
                        }
                    } else if (STATEMENT_IF.equals(statement) && currentIf) {
                        currentIf = true;
                        String key;
                        String tmp;
                        for (Map.Entry<String, String> entry : replaceVars.entrySet()) {
                            key = entry.getKey();
                            tmp = $.noNull(entry.getValue());
                            if (key != null) {
                                if (!tmp.equals($.noNull(currentVars.get(key)))) {
                                    currentIf = false;
                                    break;
                                }
                            }
                        }
                        if (!currentIf) {
                            // Text before the failing if is kept in the output, and the directive
                            // itself is removed.
                            m.appendReplacement(buf, "");
                            continue;
                        }
                    } else if (STATEMENT_IF_NOT.equals(statement) && currentIf) {
                        currentIf = true;
                        String key;
                        String tmp;
                        for (Map.Entry<String, String> entry : replaceVars.entrySet()) {
                            key = entry.getKey();
                            tmp = $.noNull(entry.getValue());
                            if (key != null) {
                                if (tmp.equals($.noNull(currentVars.get(key)))) {
                                    currentIf = false;
                                    break;
                                }
                            }
                        }
                        if (!currentIf) {
                            m.appendReplacement(buf, "");
                            continue;
                        }
                    }
                }
            }
            if (currentIf) {
                m.appendReplacement(buf, Matcher.quoteReplacement(replaceString));
            } else {
                m.appendReplacement(falseBuf, "");
            }
        }
        // Text after the last directive is appended to the output.
        m.appendTail(buf);
        String result = buf.toString();
        long stop = System.currentTimeMillis();
        Log.v(TAG, "insert process in time : " + String.valueOf(stop - start) + "ms");
        return result;
    }

    /**
     * initialise global variable map before process
     *
     * @return initial list of variables
     */
    protected VarList initializeVarList() {
        return new VarList();
    }

    private Var parseVar(String replaceString) {
        Matcher m1 = REPLACEMENT_PATTERN.matcher(replaceString);
        Var result = null;
        if (m1.matches()) {
            String name = m1.group(1);
            String value = m1.group(2);
            Matcher m2 = RANGE_REPLACEMENT_PATTERN.matcher(value);
            if (m2.matches()) {
                try {
                    result = new VarRange();
                    ((VarRange) result).from = Integer.valueOf(m2.group(1));
                    ((VarRange) result).to = Integer.valueOf(m2.group(2));
                    result.name = name;
                } catch (NumberFormatException ignore) {
                    result = null;
                }
            } else {
                result = new Var();
                result.name = name;
                result.value = value;
            }
        }
        return result;
    }

    /**
     * The new resource shares base, key and context and copies omitNewLine, but processing,
     * decryption and cache settings start from their defaults.
     */
    public ResourceText getAnotherResource(String filename) throws IOException {
        return new ResourceText(base, filename, key, context).setOmitNewLine(this.omitNewLine);
    }

    public ResourceText setOmitNewLine(boolean omit) {
        this.omitNewLine = omit;
        return this;
    }

    public void disableDecryption() {
        this.decrypt = false;
    }

    public void disableCache() {
        this.cacheEnabled = false;
    }

    public boolean isProcessingEnabled() {
        return this.doProcess;
    }

    public ResourceText setProcessing(boolean active) {
        this.doProcess = active;
        return this;
    }

    /**
     * Maps names, including the leading @, to their string values.
     */
    protected static class VarList extends HashMap<String, String> {

        public VarList() {
            super();
        }

        public VarList(int initialCapacity) {
            super(initialCapacity);
        }

        public VarList(int initialCapacity, float loadFactor) {
            super(initialCapacity, loadFactor);
        }

        public VarList(Map<? extends String, ? extends String> m) {
            super(m);
        }

        public String put(Var rep) {
            return super.put(rep.name, rep.value);
        }

        public String put(VarRange var, Integer index) {
            // A null index leaves the map unchanged.
            if (index == null) {
                return null;
            }
            return super.put(var.name, String.valueOf(index));
        }

        /**
         * With a currentVar map, values starting with @ are replaced by that variable's value
         * before being stored. If that variable is not present, null is stored.
         */
        public void putAll(VarList variable, VarList currentVar) {
            if (variable != null) {
                String key, value;
                if (currentVar == null) {
                    putAll(variable);
                } else {
                    for (Map.Entry<String, String> entry : variable.entrySet()) {
                        key = entry.getKey();
                        value = entry.getValue();
                        if (value != null && value.startsWith(VAR_START)) {
                            value = currentVar.get(value);
                        }
                        put(key, value);
                    }
                }
            }
        }
    }

    private static class VarRange extends Var {
        Integer from = null;
        Integer to = null;

        /**
         * A range is usable only with both bounds parsed and a non-empty name.
         */
        public boolean isRange() {
            return (from != null && to != null && $.notEmpty(name));
        }
    }

    private static class Var {
        String name = null;
        String value = null;
    }
}
