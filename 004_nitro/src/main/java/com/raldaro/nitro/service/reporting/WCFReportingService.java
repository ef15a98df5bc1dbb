/*
 * Acts as the "WCF" report handler: on start it registers itself with the reporting service and
 * works out a base URL to a WCF web application on the local server, then talks to it over HTTP.
 * Each server call first performs a servlet form login as a fixed report user and sends the
 * resulting session cookie. Listing reports fetches the definitions and unmarshals them with JiBX,
 * while running a report POSTs the context's parameters as XML to a format-specific path and
 * returns the response stream. The report list is cached and dropped whenever the persistence
 * manager reports that wcf.xml was updated or removed.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;
import com.raldaro.nitro.service.wcf.WCFPersistenceManagerService;
import com.raldaro.wcf.core.services.event.ResourceEvent;
import com.raldaro.wcf.core.services.event.ResourceListener;
import com.raldaro.wcf.core.util.ReportParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.system.server.ServerConfigUtil;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

public class WCFReportingService extends AbstractNitrogenService implements WCFReportingServiceMBean {

  private static final LogCategory CAT = LogCategory.getInstance(WCFReportingService.class);

  public static final String REPORT_TYPE = "WCF";

  private static final String ADDR_ANY = "0.0.0.0";

  private static final String ADDR_LOCALHOST = "localhost";

  /**
   * Maps a format name, matched case-sensitively, to the path segment placed before the report id;
   * "PDF" gives "/pdf/", while any other name, including "pdf", makes executeReport throw.
   */
  private static Map<String, String> REL_PATH_REPORT_FORMAT = new HashMap<String, String>(4);

  static {
    REL_PATH_REPORT_FORMAT.put("PDF", "/pdf/");
    REL_PATH_REPORT_FORMAT.put("CSV", "/csv/");
    REL_PATH_REPORT_FORMAT.put("Excel", "/excel/");
    REL_PATH_REPORT_FORMAT.put("XML", "/xml/");
  }

  private ReportingService mReportingService;

  private WCFPersistenceManagerService mPersistenceManager;

  private String mWcfHost;

  private String mWcfContextPath;

  /** Port on which the application server is listening for HTTP requests */
  private String mHttpPort = System.getProperty("foglight.http.port");

  /**
   * Cache for listAvailableReports, where null means not yet loaded or invalidated; the
   * AtomicReference lets the resource listener clear it from another thread.
   */
  private AtomicReference<Collection<ReportDefinition>> mAvailableReports = new AtomicReference<Collection<ReportDefinition>>();

  /**
   * The module resource name for WCF's descriptor file.
   */
  private static final String WCF_MODULE_RESOURCE_NAME = "wcf.xml";

  private static final String USER_ANONYMOUS = "anonymous";

  public void setReportingService(ReportingService reportingService) {
    mReportingService = reportingService;
  }

  public void setWcfPersistenceManagerService(WCFPersistenceManagerService persistenceManager) {
    mPersistenceManager = persistenceManager;
  }

  @Override
  public String getHttpPort() {
    return mHttpPort;
  }

  @Override
  public void setHttpPort(String httpPort) {
    mHttpPort = httpPort;
  }

  public String getWcfContextPath() {
    return mWcfContextPath;
  }

  @Override
  public void setWcfContextPath(String wcfContextPath) {
    mWcfContextPath = wcfContextPath;
  }

  @Override
  public String getReportType() {
    return REPORT_TYPE;
  }

  @Override
  protected void startService() throws Exception {
    // Registering makes this handler known to the reporting service; stopService removes it again.
    mReportingService.registerHandler(this);
    mPersistenceManager.addResourceListener(new ResourceListener() {

      @Override
      public void resourceRemoved(ResourceEvent evt) {
        handleEvent(evt);
      }

      @Override
      public void resourceUpdated(ResourceEvent evt) {
        handleEvent(evt);
      }

      private void handleEvent(ResourceEvent evt) {
        // Only events for the WCF descriptor resource drop the cache, so the next
        // listAvailableReports call reloads from the server.
        if (WCFReportingService.WCF_MODULE_RESOURCE_NAME.equals(evt.getName())) {
          mAvailableReports.set(null);
        }
      }
    });
    // A wildcard or missing bind address can't serve as a host to connect to, so localhost takes
    // its place.
    mWcfHost = ServerConfigUtil.getDefaultBindAddress();
    if (mWcfHost == null || ADDR_ANY.equals(mWcfHost)) {
      mWcfHost = ADDR_LOCALHOST;
    }
    CAT.debug("Base WCF URL: " + this.getURL(""));
  }

  @Override
  protected void stopService() throws Exception {
    mReportingService.deregisterHandler(this);
  }

  private URL getURL(String relativePath) throws MalformedURLException {
    return new URL("http://" + mWcfHost + ":" + mHttpPort + "/" + mWcfContextPath + relativePath);
  }

  private HttpURLConnection openConnection(URL url) throws IOException {
    return (HttpURLConnection) url.openConnection();
  }

  @Override
  public Collection<ReportDefinition> listAvailableReports() {
    // On a cache miss it loads from the server and stamps each definition with the WCF type before
    // storing; the cast requires the loaded definitions to be ReportDefinitionImpl instances.
    Collection<ReportDefinition> availableReports = mAvailableReports.get();
    if (availableReports == null) {
      availableReports = this.loadAvailableReports();
      // Set the report type
      for (ReportDefinition definition : availableReports) {
        ((ReportDefinitionImpl) definition).setReportType(REPORT_TYPE);
      }
      mAvailableReports.set(availableReports);
    }
    return availableReports;
  }

  private Collection<ReportDefinition> loadAvailableReports() {
    // Declared outside the try so the finally block can log out; it stays null if authenticate
    // throws, and logout then does nothing.
    String jSessionId = null;
    try {
      jSessionId = this.authenticate();
      URL url = this.getURL(PATH_REPORTING_SERVLET + PATH_LIST_REPORTS);
      HttpURLConnection conn = this.openConnection(url);
      conn.setRequestMethod("GET");
      // The Set-Cookie value returned by authenticate is sent back unchanged as the Cookie header.
      conn.addRequestProperty("Cookie", jSessionId);
      conn.setDoInput(true);

      if (Debug.DEBUG) {
        CAT.debug("Connected (" + conn.getResponseCode() + "): " + conn);
      }

      InputStream result = conn.getInputStream();

      ReportDefinitions definitions = this.deserializeDefinitions(result);
      return definitions.getDefinitions();
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (JiBXException e) {
      throw new RuntimeException(e);
    } finally {
      // Runs on success and failure alike, so the session opened by authenticate is always closed
      // here.
      this.logout(jSessionId);
    }
  }

  private ReportDefinitions deserializeDefinitions(InputStream in) throws JiBXException {
    // Unmarshals the whole response as a single ReportDefinitions document using its JiBX binding.
    IBindingFactory bfact = BindingDirectory.getFactory(ReportDefinitions.class);
    IUnmarshallingContext uctx = bfact.createUnmarshallingContext();
    return (ReportDefinitions) uctx.unmarshalDocument(in, null);
  }

  @Override
  public ReportStream executeReport(ReportDefinition report, ReportContext reportCtx) {
    try {
      String jSessionId = this.authenticate();
      String reportFormat = reportCtx.getReportFormat();
      // An unknown format throws after logging in but before the report request is opened.
      String reportFormatRelPath = REL_PATH_REPORT_FORMAT.get(reportFormat);
      if (null == reportFormatRelPath) {
        throw new RuntimeException("Unsupported/unrecognized report format [" + reportFormat + "]");
      }
      URL reportMetaDataUrl = this.getURL(reportFormatRelPath + report.getId());
      HttpURLConnection conn = this.openConnection(reportMetaDataUrl);
      conn.setRequestMethod("POST");
      conn.addRequestProperty("Content-Type", "text/xml");
      conn.addRequestProperty("Cookie", jSessionId);
      conn.setDoOutput(true);
      OutputStream os = conn.getOutputStream();
      // Parameters are written as UTF-8 XML; closing the writer finishes the request body before
      // the status is read.
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
      this.marshalParameters(writer, reportCtx);
      writer.flush();
      writer.close();
      int status = conn.getResponseCode();
      // A non-OK status is only logged; for 4xx and 5xx statuses getInputStream then throws
      // IOException, which the catch below logs and rethrows.
      if (status != HttpURLConnection.HTTP_OK) {
        CAT.log("reportExecutionFailed", new Object[] { report.getId(), status });
      }
      // The content length is -1 when the server sends none; the open response stream is handed to
      // the caller to read.
      return new ReportStreamImpl(conn.getContentLength(), conn.getInputStream());
    } catch (MalformedURLException e) {
      CAT.errorUnexpected(e.getMessage(), e);
      throw new RuntimeException(e);
    } catch (IOException e) {
      CAT.errorUnexpected(e.getMessage(), e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Logs in through three requests and returns the Set-Cookie header of the first one as the
   * session cookie. The first GET of the application root serves only to obtain that cookie.
   */
  private String authenticate() throws MalformedURLException, IOException {
    URL url = this.getURL("");
    HttpURLConnection conn = this.openConnection(url);
    conn.connect();
    String jSessionId = conn.getHeaderField("Set-Cookie");

    if (Debug.DEBUG) {
      CAT.debug("Connected (" + conn.getResponseCode() + "): " + conn);
    }
    conn.disconnect();

    url = this.getURL("/j_security_check");
    conn = this.openConnection(url);
    conn.setRequestMethod("POST");
    conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    conn.addRequestProperty("Cookie", jSessionId);
    // Redirects are not followed so that the 302 a successful form login returns can be checked
    // directly.
    conn.setInstanceFollowRedirects(false);
    // Credentials come from the security service's user with this fixed name and are sent as UTF-8
    // URL-encoded form fields.
    SecUser reportUser = SecUtils.getSecSvcMBean().findUserByName("__report__");
    StringBuilder buf = new StringBuilder();
    buf.append("j_username=");
    buf.append(URLEncoder.encode(reportUser.getUsername(), "UTF-8"));
    buf.append("&j_password=");
    buf.append(URLEncoder.encode(reportUser.getPassword(), "UTF-8"));
    conn.setDoOutput(true);
    OutputStream os = conn.getOutputStream();
    PrintWriter writer = new PrintWriter(os);
    writer.write(buf.toString());
    writer.flush();
    writer.close();
    conn.connect();
    // Any status other than 302 is treated as a failed login.
    if (conn.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
      throw new RuntimeException(String.format("Received HTTP status code %d, expected %d", conn.getResponseCode(),
                                               HttpURLConnection.HTTP_MOVED_TEMP));
    }
    // A final GET with the cookie confirms the session is logged in; any status other than 200
    // fails.
    conn = this.openConnection(this.getURL(""));
    conn.addRequestProperty("Cookie", jSessionId);
    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new RuntimeException(String.format("Received HTTP status code %d, expected %d", conn.getResponseCode(),
                                               HttpURLConnection.HTTP_OK));
    }

    return jSessionId;
  }

  private void logout(String jSessionId) {
    // There is nothing to log out when login never produced a cookie.
    if (jSessionId == null) {
      return;
    }
    try {
      URL url = this.getURL("/logout");
      HttpURLConnection conn = this.openConnection(url);
      conn.setRequestMethod("POST");
      conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      conn.addRequestProperty("Cookie", jSessionId);
      conn.setInstanceFollowRedirects(false);
      conn.connect();
      if (Debug.DEBUG) {
        CAT.debug("Connected (" + conn.getResponseCode() + "): " + conn);
      }
    } catch (Exception e) {
      // Errors are logged and swallowed so that a failing logout in a finally block can't replace
      // the caller's result or exception.
      CAT.ignoreException("Error performing logout: " + e, e);
    }
  }

  private void marshalParameters(PrintWriter writer, ReportContext reportCtx) {
    ReportParams params = new ReportParams();
    // A context without a user name is sent as the anonymous user.
    params.setUserId(reportCtx.getUserName() != null ? reportCtx.getUserName() : USER_ANONYMOUS);
    params.getContext().putAll(reportCtx.getParameters());
    String marshalledParams = marshalParameters(params);
    CAT.debug(marshalledParams);
    writer.print(marshalledParams);
  }

  /**
   * Marshals into a byte buffer as UTF-8 with an indent of 4 and decodes it with the same charset,
   * so the returned string matches the bytes produced. JiBX errors are logged and rethrown
   * unchecked.
   */
  public static String marshalParameters(ReportParams params) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter w = new PrintWriter(new OutputStreamWriter(baos, Charset.forName("UTF-8")));
    try {
      IBindingFactory bindingFactory = BindingDirectory.getFactory(ReportParams.class);
      IMarshallingContext mctx = bindingFactory.createMarshallingContext();

      mctx.setIndent(4);
      mctx.marshalDocument(params, "UTF-8", null, w);
    } catch (JiBXException e) {
      CAT.errorUnexpected("Error marshalling report parameters.", e);
      throw new RuntimeException(e);
    }
    String marshalled = new String(baos.toByteArray(), Charset.forName("UTF-8"));
    CAT.debug(marshalled);
    return marshalled;
  }
}
