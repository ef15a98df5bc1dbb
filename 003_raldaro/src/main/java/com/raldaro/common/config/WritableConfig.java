package com.raldaro.common.config;

import com.raldaro.common.config.parser.ConfigLexer;
import com.raldaro.common.config.parser.ConfigParserTokenTypes;
import com.raldaro.common.util.CommonFileUtil;
import com.raldaro.common.util.SequencedHashMap;
import com.raldaro.common.util.regexp.Regexp;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A configuration file whose properties can be changed and written back. The file is edited in
 * place: the value of a property that is set replaces its old value wherever the property is
 * assigned (in every case of a %switch too), and a new property is added at the end, so
 * comments, order and layout of the file stay as they are. The values read through the
 * {@link Config} methods stay those of the file as it was read.
 */
public class WritableConfig extends Config {

    private static final String ENCODING = "UTF-8";

    /** Suffix of the copy of the file that {@link #writeToFile} makes before writing. */
    public static final String BACKUP_SUFFIX = ".backup";

    private final File mConfigFile;

    private String mText;

    private final Map mChanges = new SequencedHashMap();

    public WritableConfig(String name, File file)
        throws FileNotFoundException, InvalidConfigException {
        super(name, file);
        mConfigFile = file;
        try {
            mText = readFile(file);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidConfigException(file, e);
        }
    }

    public void setString(String name, String value) {
        setValue(name, value);
    }

    public void setBoolean(String name, boolean value) {
        setValue(name, Boolean.valueOf(value));
    }

    public void setList(String name, List value) {
        setValue(name, value);
    }

    /**
     * Returns the properties of the file in file order.
     * 
     * @param includeChanges true to include the values set on this object and not yet written.
     */
    public Map getPropertiesOfFile(boolean includeChanges) {
        Map result = new SequencedHashMap(getFileProperties());
        if (includeChanges) {
            result.putAll(mChanges);
        }
        return result;
    }

    /**
     * Writes the file with the values set so far.
     * 
     * @param backup true to copy the file as it is to the file name plus {@link #BACKUP_SUFFIX}
     *        first.
     * @param onlyIfChanged true to leave the file alone if nothing was set since the last write.
     * @return true if the file was written.
     * @throws ConfigBackupFailureException if the backup copy could not be made; the file is not
     *         written then.
     */
    public synchronized boolean writeToFile(boolean backup, boolean onlyIfChanged)
        throws IOException {
        if (onlyIfChanged && mChanges.isEmpty()) {
            return false;
        }
        if (backup) {
            File backupFile = new File(mConfigFile.getPath() + BACKUP_SUFFIX);
            try {
                CommonFileUtil.copyFile(mConfigFile, backupFile);
            } catch (IOException e) {
                throw new ConfigBackupFailureException("Could not back up " + mConfigFile
                                                       + " to " + backupFile, e);
            }
        }
        File tmp = new File(mConfigFile.getPath() + ".tmp");
        Writer out = new OutputStreamWriter(new FileOutputStream(tmp), ENCODING);
        try {
            out.write(mText);
        } finally {
            CommonFileUtil.close(out);
        }
        if (!mConfigFile.delete() && mConfigFile.exists()) {
            tmp.delete();
            throw new IOException("Could not replace " + mConfigFile);
        }
        if (!tmp.renameTo(mConfigFile)) {
            throw new IOException("Could not rename " + tmp + " to " + mConfigFile);
        }
        mChanges.clear();
        return true;
    }

    //-------------------------------------------------------------------------------------------
    // INTERNAL
    //-------------------------------------------------------------------------------------------

    private synchronized void setValue(String name, Object value) {
        String valueText = format(value);
        try {
            mText = replaceValue(mText, name, valueText);
        } catch (TokenStreamException e) {
            // The text was parsed when this object was made, so it is known to be well-formed.
            throw new IllegalStateException("Config text of " + getName() + " cannot be read: "
                                            + e);
        }
        mChanges.put(name, value);
    }

    /**
     * Replaces the value of every assignment of the name, or appends an assignment.
     */
    static String replaceValue(String text, String name, String valueText)
        throws TokenStreamException {
        List tokens = tokenize(text);
        int[] lineStarts = lineStarts(text);
        StringBuffer sb = new StringBuffer(text.length() + valueText.length() + name.length() + 8);
        int copied = 0;
        boolean found = false;
        int depth = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = (Token)tokens.get(i);
            int type = t.getType();
            if (type == ConfigParserTokenTypes.OPEN_PARENTHESIS
                || type == ConfigParserTokenTypes.OPEN_BRACE) {
                depth++;
            } else if (type == ConfigParserTokenTypes.CLOSE_PARENTHESIS
                       || type == ConfigParserTokenTypes.CLOSE_BRACE) {
                depth--;
            } else if (depth == 0 && type == ConfigParserTokenTypes.ID && name.equals(t.getText())
                       && i + 2 < tokens.size()
                       && ((Token)tokens.get(i + 1)).getType() == ConfigParserTokenTypes.EQUALS) {
                int end = findStatementEnd(tokens, i + 2);
                if (end < 0) {
                    break;
                }
                int valueStart = offset(lineStarts, (Token)tokens.get(i + 2));
                int valueEnd = offset(lineStarts, (Token)tokens.get(end));
                sb.append(text.substring(copied, valueStart)).append(valueText);
                copied = valueEnd;
                found = true;
                i = end;
            }
        }
        sb.append(text.substring(copied));
        if (!found) {
            String newline = text.indexOf("\r\n") >= 0 ? "\r\n" : "\n";
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
                sb.append(newline);
            }
            sb.append(name).append(" = ").append(valueText).append(';').append(newline);
        }
        return sb.toString();
    }

    /** @return the index of the semicolon that ends the value starting at index, or -1. */
    private static int findStatementEnd(List tokens, int index) {
        int depth = 0;
        for (int i = index; i < tokens.size(); i++) {
            int type = ((Token)tokens.get(i)).getType();
            if (type == ConfigParserTokenTypes.OPEN_PARENTHESIS
                || type == ConfigParserTokenTypes.OPEN_BRACE) {
                depth++;
            } else if (type == ConfigParserTokenTypes.CLOSE_PARENTHESIS
                       || type == ConfigParserTokenTypes.CLOSE_BRACE) {
                depth--;
            } else if (depth == 0 && type == ConfigParserTokenTypes.SEMICOLON) {
                return i;
            }
        }
        return -1;
    }

    private static List tokenize(String text) throws TokenStreamException {
        ConfigLexer lexer = new ConfigLexer(new StringReader(text));
        List tokens = new ArrayList();
        for (Token t = lexer.nextToken(); t.getType() != Token.EOF_TYPE; t = lexer.nextToken()) {
            tokens.add(t);
        }
        return tokens;
    }

    /** Offsets of the line starts, counting lines as the lexer does. */
    private static int[] lineStarts(String text) {
        List starts = new ArrayList();
        starts.add(new Integer(0));
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n'))) {
                starts.add(new Integer(i + 1));
            }
        }
        int[] result = new int[starts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer)starts.get(i)).intValue();
        }
        return result;
    }

    private static int offset(int[] lineStarts, Token t) {
        return lineStarts[t.getLine() - 1] + t.getColumn() - 1;
    }

    /**
     * @return the value written in the config language.
     */
    static String format(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("A config value cannot be null");
        }
        if (value instanceof String) {
            return quote((String)value);
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Long) {
            return value + "L";
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return value.toString();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number)value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new IllegalArgumentException("A config value cannot be " + value);
            }
            return value.toString() + ((value instanceof Float) ? "f" : "");
        }
        if (value instanceof Regexp) {
            String pattern = ((Regexp)value).getPattern();
            StringBuffer sb = new StringBuffer("/");
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c == '/') {
                    sb.append('\\');
                }
                sb.append(c);
            }
            return sb.append('/').toString();
        }
        if (value instanceof List) {
            StringBuffer sb = new StringBuffer("(");
            for (Iterator it = ((List)value).iterator(); it.hasNext();) {
                sb.append(format(it.next()));
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.append(')').toString();
        }
        if (value instanceof Map) {
            StringBuffer sb = new StringBuffer("{");
            for (Iterator it = ((Map)value).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry)it.next();
                sb.append(' ').append(format(e.getKey())).append(" : ")
                  .append(format(e.getValue()));
                sb.append(it.hasNext() ? "," : " ");
            }
            return sb.append('}').toString();
        }
        throw new IllegalArgumentException("A config value cannot be of "
                                           + value.getClass().getName());
    }

    private static String quote(String s) {
        StringBuffer sb = new StringBuffer(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int j = hex.length(); j < 4; j++) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            Reader reader = new InputStreamReader(in, ENCODING);
            StringBuffer sb = new StringBuffer((int)file.length());
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) >= 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } finally {
            CommonFileUtil.close(in);
        }
    }
}
