/*
 * Static helpers for a database migration tool. They detect the config file format, build JDBC
 * URLs and connections, and quote identifiers per database type. They also run a command over HTTP
 * on a remote management agent and parse its HTML reply. Stored passwords are handled with raw RSA
 * on a fixed private key and Base64, and DOM documents are serialized to indented text. Most
 * database-specific helpers get the type from getDatabaseType(Connection), which reads the
 * connection's product name, so they need a live MySQL or Oracle connection. The class holds no
 * mutable shared state apart from the timeout value.
 */
package com.raldaro.nitro.migration.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.DbVarsBasedConfig;
import com.raldaro.nitro.migration.MigrationException;
import com.raldaro.nitro.migration.MigrationToolConfig;
import com.raldaro.nitro.migration.MigrationToolFileBaseConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;

public class MigUtils {
    private static final LogCategory CAT = LogCategory.getInstance(MigUtils.class);
    
    /**
     * Matches an exit-control line: after "^exit:" and optional whitespace, group 1 captures the
     * digits and group 2 the rest, so "^exit: 2 failed" gives group 1 = "2".
     */
    private static Pattern sPatExitCode = Pattern.compile("^\\^exit:\\s*(\\d+)(.*)$");
  
    static {
        // Loading each driver class by name lets it register with DriverManager, so getConnection
        // can resolve jdbc:mysql and jdbc:oracle URLs; a missing driver is only logged at debug
        // level, so either driver may be absent from the classpath.
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e1) {
            CAT.debug("Failed to load MySQL jdbc driver", e1);
        }
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e1) {
            CAT.debug("Failed to load Oracle jdbc driver", e1);
        }
    }
    
    
    private static long sTimeout = 30000; 
    
    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String HTML_TAG_BODY = "<body>";
    public static final String HTML_TAG_BR = "<BR>";

    /**
     * Compared against a lower-cased line in execRemoteQuery, so it must stay in lower case.
     */
    public static final String CTL_EXIT_LINE = "^exit:";

    private MigUtils() {}

    public long setTimeout(long timeout) {
        long previousTimeOut = sTimeout;
        sTimeout = timeout;
        return previousTimeOut;
    }
   
    /**
     * Picks the config parser by sniffing the file: the first trimmed line starting with
     * "DBDRIVER=" selects the DB-vars format, and the first starting with "db.type" selects the
     * property-file format; whichever appears first wins. A file with neither yields null, and any
     * exception, including a parser failure, is rethrown wrapped in MigrationException.
     */
    public static MigrationToolConfig loadMigrationConfig(File configFile) throws MigrationException {
        try {
            FileInputStream stream = new FileInputStream(configFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            boolean isDbVars = false, isConfig = false;
            
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("DBDRIVER=")) {
                    isDbVars = true;
                    break;
                }
                else if (line.startsWith("db.type"))
                {
                    isConfig = true;
                    break;
                }
            }
            // The file is closed before the chosen parser reopens it by path.
            reader.close();
            stream.close();
            
            if (isDbVars == true)
                return DbVarsBasedConfig.loadConfig(configFile);
            else if (isConfig == true)
                return MigrationToolFileBaseConfig.loadConfig(configFile);
            else
                return null;
        } catch (Exception e) {
            throw new MigrationException(e);
        }
    }
    
    public static String getOracleURL(String host, int port, String sid) {
        return "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
    }
    
    public static String getMySQLURL(String host, int port, String dbname) {
        StringBuffer url = new StringBuffer("jdbc:mysql://");
        url.append(host).append(":").append(port).append("/").append(dbname);
        return url.toString();
    }
    
    /**
     * Builds one debug line from the query and its parameters, for example query "SELECT ?" with
     * params 1 and "a" gives "Executing statement: SELECT ?      Parameters: 1; a"; with no params
     * only the query is written. The message goes to this class's own logger.
     */
    public static void logStatement(LogCategory cat, String query, Object ... params) {
        StringBuffer msg = new StringBuffer("Executing statement: ");
        msg.append(query);
        if (params.length > 0) {
            msg.append("      Parameters: ").append(params[0]);
        }
        
        for (int i = 1; i < params.length; i++) {
            msg.append("; ").append(params[i]);
        }
        
        CAT.debug(msg.toString());
    }
    
    public static Connection getConnection(String url, String usr, String pwd) throws SQLException {
        return DriverManager.getConnection(url, usr, pwd);
    }
    
    /**
     * Quotes a column name for the connection's database: MySQL gets backticks ("name" becomes
     * `name`), Oracle gets double quotes around the upper-cased name ("name" becomes "NAME"). The
     * Oracle name user is the exception: it is emitted as quoted lower-case "user". If the
     * metadata lookup fails with SQLException the name is returned unquoted, but an unknown
     * product makes getDatabaseType throw IllegalArgumentException, which is not caught here.
     */
    public static String escapeColumnName(Connection conn, String fieldName) {
        String databaseName = null;
        try {
            switch(getDatabaseType(conn)) {
                case MYSQL:
                    return "`" + fieldName + "`";
                case ORACLE:
                    if (fieldName.equalsIgnoreCase("user")) {
                        return "\"user\"";
                    }
                    return "\"" + fieldName.toUpperCase(Locale.getDefault()) + "\"";
            }
            return fieldName;
        } catch (SQLException e) {
            CAT.ignoreException("Database metadata not available, ignoring...", e);
            return fieldName;
        }
    }
    
    public enum Fgl4DbType {
        ORACLE,
        MYSQL;
    }
    
    /**
     * Returns true only when the product name contains "oracle" and not "mysql"; the check is
     * case-insensitive. A metadata failure is logged and treated as not Oracle.
     */
    public static boolean isOracle(Connection conn) {
        String databaseName = null;
        try {
            databaseName = conn.getMetaData().getDatabaseProductName().toLowerCase(Locale.getDefault());
            if (databaseName.contains("mysql")) {
                return false;
            } else if (!databaseName.contains("oracle")){
                return false;
            } else {
                return true;
            }
        } catch (SQLException e) {
            CAT.ignoreException("Database metadata not available, ignoring...", e);
            return false;
        }
    }
    
    /**
     * Wraps the value in double quotes without escaping any quotes already inside it.
     */
    public static String qs(String value) {
        return "\"" + value + "\"";
    }
    
    public static String escapeHtml(String value) {
        // "&" is replaced first so the ampersands of the entities added afterwards are not escaped
        // again; "a<b" becomes "a&lt;b".
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    public static String unescapeHtml(String value) {
        return value.replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
    }
    
    
    /**
     * Keeps only characters allowed in XML 1.0 text, checking one UTF-16 code unit at a time. Tab,
     * LF and CR pass; other C0 controls, surrogate code units (0xD800 to 0xDFFF), 0xFFFE and
     * 0xFFFF are dropped, and each dropped char is logged at debug level. Everything else is
     * copied unchanged.
     */
    public static String filterTextContent(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char chr = text.charAt(i);
            if (((int)chr) < 0x20) {
                // Unicode C0 control characters
                if (chr == 0x9 || chr == 0xA || chr == 0xD) {
                    // Horizontal tab (0x9), Line feed (0xA), Carriage Return (0xD).
                    sb.append(chr);
                } else {
                    CAT.debug(String.format("Invalid XML 1.0 character:  0x%02X", (int)chr));
                    // simply skip it.
                }
            } else if (((int)chr) <= 0xD7FF) {
                // Unicode general characters
                sb.append(chr);
            } else if (((int)chr) < 0xE000) {
                // Unicode surrogate blocks
                CAT.debug(String.format("Invalid XML 1.0 unicode character:  0x%04X", (int)chr));
            } else if (((int)chr) == 0xFFFE) {
                // Non chars
                CAT.debug(String.format("Invalid XML 1.0 unicode character:  0x%04X", (int)chr));
            } else if (((int)chr) == 0xFFFF) {
                // Non chars
                CAT.debug(String.format("Invalid XML 1.0 unicode character:  0x%04X", (int)chr));
            } else if (((int)chr) <= 0x10FFFF) {
                sb.append(chr);
            } else {
                CAT.debug(String.format("Invalid XML 1.0 unicode character:  0x%04X", (int)chr));
            }
        }
        return sb.toString();
    }
    
    public static final String OUTPUT_FORMAT_XML = "XML";
    /**
     * Execute a remote query submitted to given Foglight management agent URL.
     * 
     * @param hostUrl  foglight management agent URL in format of HOST:PORT
     * @param dbCmd    query command to be executed.
     * @return query result is List of java.lang.String
     */
    public static List<String> execRemoteQuery(String hostUrl, String dbCmd) {
        String cmdPrefix = "/foglight/cmdservlet?cmd=";
        String httpProto = "http://";
        StringBuilder cb = new StringBuilder(httpProto);
        cb.append(hostUrl);
        
        String encodedDbCmd = null;
        try {
            encodedDbCmd = URLEncoder.encode(dbCmd, ENCODING_UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new MigrationException(e);
        } 
        
        cb.append(cmdPrefix).append(encodedDbCmd);
        
        URL dbCmdUrl = null;
        try {
            dbCmdUrl = new URL(cb.toString());
        } catch (MalformedURLException e) {
            throw new MigrationException(e);
        }
        
        // Holds the reply lines between the <body> line and the first exit-control line.
        List<String> result = new ArrayList<String>();
        
        BufferedReader brd = null;
        try {
            brd = new BufferedReader(new InputStreamReader(dbCmdUrl.openStream()));
            
            String line;
            boolean afterBodyTag = false;
            boolean sawExitLine = false;
            
            while ( (line = brd.readLine()) != null) { 
                // The body line itself is not collected. Lines before it, such as the HTML head,
                // are ignored.
                if (line.toLowerCase(Locale.getDefault()).startsWith(HTML_TAG_BODY)) {
                    afterBodyTag = true;
                } else if (line.toLowerCase(Locale.getDefault()).startsWith(CTL_EXIT_LINE)) {
                    sawExitLine = true;
                    // The regex runs on the raw line and is case-sensitive, so a non-zero code
                    // throws only when the marker is lower case and followed by digits. "^exit: 0"
                    // is accepted, and "^exit: 3 error" throws with the whole line as the message.
                    Matcher m = sPatExitCode.matcher(line);
                    if (m.matches()) {
                        int exitCode = Integer.valueOf(m.group(1));
                        if (exitCode != 0) {
                            throw new MigrationException(line);
                        }
                    }
                } else if (afterBodyTag && !sawExitLine) { 
                    // A trailing <BR> in any letter case is cut off, so "row1<br>" is stored as
                    // "row1"; the length to remove is the same for both cases.
                    if (! (line.endsWith(HTML_TAG_BR) || 
                           line.toUpperCase(Locale.getDefault()).endsWith(HTML_TAG_BR))) {
                        result.add(line);
                    } else {
                        result.add(line.substring(0, line.length() - HTML_TAG_BR.length()));
                    }
                }
            }
        }  catch (IOException e) {
            // Network failures are wrapped in MigrationException; the finally block closes the
            // reader whether the loop ends normally or throws.
            throw new MigrationException(e);
        } finally {
            if (brd  != null) {
                try {
                    brd.close();
                } catch (IOException e) {
                    throw new MigrationException(e);
                }
            }
        }
        
        return result;
    }
    
    
    /**
     * Wraps an SQL expression in a cast to character type: "id" gives "CAST(id as CHAR)" on MySQL
     * and "CAST(id as VARCHAR(255))" on Oracle. getDatabaseType only returns these two values or
     * throws, so one of the cases always returns.
     */
    public static String castToChar(Connection conn, String s) throws SQLException {
        switch (getDatabaseType(conn)) {
            case MYSQL:
                return "CAST(" + s + " as CHAR)";
            case ORACLE:
                return "CAST(" + s + " as VARCHAR(255))";
        }
        assert(false);
        return null;
    }
    
    
    
    /**
     * Maps a configured type name by case-insensitive whole-string comparison, so "Oracle" and
     * "MYSQL" match but "oracle11" gives null.
     */
    public static Fgl4DbType getDatabaseType(String dbType) {
        if (dbType.compareToIgnoreCase("oracle") == 0) {
            return Fgl4DbType.ORACLE;
        } else if (dbType.compareToIgnoreCase("mysql") == 0) {
            return Fgl4DbType.MYSQL;
        } else {
            return null;
        }
    }
    
    /**
     * Decides by substring of the lower-cased product name, checking "mysql" before "oracle". Any
     * other product throws IllegalArgumentException instead of returning null.
     */
    public static Fgl4DbType getDatabaseType(Connection conn) throws SQLException {
        String dbName = conn.getMetaData().getDatabaseProductName().toLowerCase(Locale.getDefault());
        if (dbName.contains("mysql"))
            return Fgl4DbType.MYSQL;
        else if (dbName.contains("oracle"))
            return Fgl4DbType.ORACLE;
        else
            throw new IllegalArgumentException("Unknown database connection type: " + conn);
    }
    
    /**
     * These eight values, with the public exponent 65537, make up the RSA private CRT key spec
     * that both password methods build.
     */
    private static final BigInteger modulus = 
        decStrToBI("9168799130721722490698533105903068527029354813223506007131594471939990692166832211131922497138584433309551293079633261965494278984634630923411819066792459");
    private static final BigInteger privateExponent = 
        decStrToBI("4021361402161606287633529694616442646763382131487502581274555617459497573212657276033733013411121798656268354420983282488422351754668791187454370324668865");
    private static final BigInteger publicExponent = decStrToBI("65537");
    private static final BigInteger primeP = 
        decStrToBI("97027038659572044418201925375554247415285583860402625818218511105145022281967");
    private static final BigInteger primeQ = 
        decStrToBI("94497361327199380114974825037861581731565845739927467022348675450388629543077");
    private static final BigInteger primeExponentP = 
        decStrToBI("62729948808226301082497425577728748908754832747137031883420610251248908847051");
    private static final BigInteger primeExponentQ = 
        decStrToBI("47792995385070275619740841825304179136586684207327705295066438751828455907881");
    private static final BigInteger crtCoefficient = 
        decStrToBI("78043339576674479282402432111041623317801537981593275912667561640025966075648");
    
    /**
     * Create a Big integer object from its decimal string.  
     * 
     * @param value the decimal String 
     * @return the created Big integer
     */
    public static BigInteger decStrToBI(String value) {
        return new BigInteger(value);
    }
    
    /**
     * Decode the base64 bytes of given string. 
     * 
     * @param value  The base64 string to be decoded.
     * @return The decoded bytes. 
     * @throws IOException if given value can not be converted to bytes.
     */
    public static byte[] b64StrToBytes(String value) throws IOException {
        return Base64.decodeBase64(value.getBytes("US-ASCII"));
    }
    
    /**
     * Encode bytes using base64 algorithm into base64 string representation 
     * 
     * @param bytes to be encoded.    
     * @return the encoded base64 string representation of given bytes.
     * @throws UnsupportedEncodingException if the encoded bytes can not be converted to a string.
     */
    public static String bytesToB64Str(byte[] bytes) throws UnsupportedEncodingException {
        return new String(Base64.encodeBase64(bytes), "US-ASCII");
    }
    
    /**
     * Convert bytes to a string, skipping leading null bytes and stopping at the
     * next null byte. It's typically used in Foglight password decryption. 
     *  
     * @param bytes  The bytes to be converted
     * @return the string representation of the bytes. 
     */
    public static String bytesToStr(byte[] bytes) {
        // Example: {0, 0, 'a', 'b', 0, 'c'} gives j = 2 and stops i at 4, so the result is "ab".
        // An empty array gives "". The bytes are decoded with the platform default charset.
        int i, j = 0;
        for (i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                j = i; 
                break;
            }
        }
        
        for (; i < bytes.length; i++) {
            if (bytes[i] == 0) break;
        }
        
        return new String(bytes, j, i - j);
    }
    
    public static String decryptFog4Base64PwdStr(String f4B64PwdStr)  
        throws GeneralSecurityException, IOException {
        // Values that do not look like an encrypted block are returned unchanged. An encrypted
        // block is at least 88 Base64 characters ending in "==", which is the form 64 bytes take,
        // since 64 bytes encode to 22 four-character groups with two padding characters.
        if (!f4B64PwdStr.endsWith("==") || f4B64PwdStr.length() < 88) return f4B64PwdStr;
        
        // The key is rebuilt on each call from the static components; KeyFactory turns the spec
        // into a PrivateKey usable by Cipher.
        RSAPrivateCrtKeySpec rsaKeySpec 
            = new RSAPrivateCrtKeySpec(modulus, 
                                       publicExponent,
                                       privateExponent,
                                       primeP, 
                                       primeQ,
                                       primeExponentP,
                                       primeExponentQ, 
                                       crtCoefficient);
        KeyFactory keyFac = KeyFactory.getInstance("RSA");
        PrivateKey key = keyFac.generatePrivate(rsaKeySpec);

        // With NoPadding the cipher applies the bare RSA operation and returns a modulus-sized
        // block, where a short value appears after leading zero bytes; bytesToStr strips those
        // zeros and stops at the first zero after the text.
        final String ALGO_RSA = "RSA/ECB/NoPadding";
        Cipher priCipher = Cipher.getInstance(ALGO_RSA);
        priCipher.init(Cipher.DECRYPT_MODE, key);
        
        byte[] encoded = b64StrToBytes(f4B64PwdStr);
        byte[] pwdbytes = priCipher.doFinal(encoded);
        String pwd = bytesToStr(pwdbytes);
        
        return pwd; 
    }
    
    /**
     * Builds the same private key and applies raw RSA to the password bytes taken in the platform
     * default charset, then Base64-encodes the resulting block. With NoPadding the input must be
     * no longer than the modulus, or doFinal throws.
     */
    public static String encryptFog4Base64PwdStr(String password)  
        throws GeneralSecurityException, UnsupportedEncodingException {
        
        RSAPrivateCrtKeySpec rsaKeySpec 
        = new RSAPrivateCrtKeySpec(modulus, 
                                   publicExponent,
                                   privateExponent,
                                   primeP, 
                                   primeQ,
                                   primeExponentP,
                                   primeExponentQ, 
                                   crtCoefficient);
        KeyFactory keyFac = KeyFactory.getInstance("RSA");
        PrivateKey key = keyFac.generatePrivate(rsaKeySpec);

        final String ALGO_RSA = "RSA/ECB/NoPadding";
        Cipher priCipher = Cipher.getInstance(ALGO_RSA);
        priCipher.init(Cipher.ENCRYPT_MODE, key);
        
        byte[] pwdbytes = priCipher.doFinal(password.getBytes());
        return bytesToB64Str(pwdbytes);
    }
    

    /**
     * Print given document instance. 
     * 
     * @param doc the document to be printed 
     * @param output the destination (stream, file, etc) 
     */
    public static void printDoc(Document doc, Writer output)
    throws IOException {
        // Serializes the DOM through an identity Transformer with indentation on, UTF-8 declared,
        // and two spaces per level via the xml.apache.org indent-amount output property. All
        // transformer setup and transform failures are rethrown as RuntimeException.
        Source source = new DOMSource(doc);
        Result result = new StreamResult(output);
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer xformer = factory.newTransformer();
            xformer.setOutputProperty(OutputKeys.INDENT, "yes");
            xformer.setOutputProperty(OutputKeys.ENCODING, ENCODING_UTF8);
            xformer.setOutputProperty(
                    "{http://xml.apache.org/xslt}indent-amount", "2");
            xformer.transform(source, result);
        } catch (TransformerConfigurationException e) {
            throw new RuntimeException(e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new RuntimeException(e);
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static String getString(Document doc)
    throws IOException {
        // Serializes into memory. Closing the PrintWriter flushes its buffered text into the byte
        // stream before the bytes are read. The bytes are turned back into a String with the
        // platform default charset.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(os);
        printDoc(doc, writer);
        writer.close();
        os.close();
        return os.toString();
    }
}
