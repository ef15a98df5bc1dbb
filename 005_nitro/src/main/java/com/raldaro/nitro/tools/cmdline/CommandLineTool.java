/*
 * Runs a server-side command from the command line. It parses connection options, fills gaps from
 * built-in defaults and a properties file in the user's home directory, then calls a
 * CommandLineService proxy looked up from a Spring context. execute drives the flow: parse
 * options, turn host, protocol and port into the service URL, have the service prepare the
 * command, redirect to the primary server when needed, make file paths absolute, and invoke. For
 * any host other than localhost, input files are uploaded by HTTP POST first and output files
 * downloaded by HTTP GET afterwards. initOptions must run before execute, which invoke ensures
 * while mapping exceptions to negative exit codes.
 */
package com.raldaro.nitro.tools.cmdline;

import com.raldaro.nitro.service.sl.impl.cmdline.Argument;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLinePrepareResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLineService;
import com.raldaro.nitro.service.sl.interfaces.cmdline.RemoteCommandException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.remoting.RemoteAccessException;

public class CommandLineTool {
  /**
   * Destination for messages and debug stack traces; System.out unless another stream is given to
   * the constructor.
   */
  private PrintStream out; 
  //Command line options definitions
  protected static final String COMMAND_FLAG = "cmd";
  protected static final String COMMAND_NAME = "command";
  protected static final String USERNAME_FLAG = "usr";
  protected static final String USERNAME_NAME = "username";
  protected static final String PASSWORD_FLAG = "pwd";
  protected static final String PASSWORD_NAME = "password";
  protected static final String SERVER_FLAG = "srv";
  protected static final String SERVER_NAME = "server name or ip";
  protected static final String SERVER_PORT_FLAG = "port";
  protected static final String SERVER_PORT_NAME = "server port";
  private static final String DEBUG_NAME = "debug";
  private static final String SECURE = "ssl";
  /**
   * The parser accepts this flag but it is left out of the help text; it selects the RMI proxy
   * bean instead of the HTTP invoker one.
   */
  protected static final String RMI_FLAG = "rmi";
  protected static final String NOREDIRECT_FLAG = "noredirect";
  /**
   * Chunk size in bytes for copying a downloaded response body into the local file.
   */
  private static final int BUFFER_SIZE = 4096;

  //The constants for multiple files separator used by CommandLineService
  protected static final String FILE_NAME_RESPONCE_SEPARATOR = "\n";
  
  //Server & Service declaration
  protected static final String SERVER_CONTEXT = "RemoteServiceContext.xml"; // the server config file

  /**
   * Bean names looked up in the Spring context; initContext picks one of them from the -rmi flag.
   */
  protected static final String COMMAND_SERVICE = "CommandLineServiceHttpInvokerProxy";

  protected static final String COMMAND_RMI_SERVICE = "commandLineServiceRmiInvokerProxy";

  //the time out is 5 minutes
  protected static final int UPLOAD_CONNECTION_TIMEOUT = 300000;
  
  /**
   * Query parameter name that carries the remote path in download requests.
   */
  public static final String FILE_PARAM = "filename";
  BeanFactory mFactory;
  CommandLineService mCommandService = null;
  /**
   * GNU-style parser shared by every execute call on this instance.
   */
  private CommandLineParser mParser = new GnuParser();
  /**
   * Help output shows mPublicOptions, while parsing uses mOptions, which holds the same options
   * plus the hidden rmi one.
   */
  private Options mPublicOptions = new Options();// options for console help
  private Options mOptions = new Options(); // options for CommandService
  /**
   * Protocol, host and port start as plain http on localhost, port 8080. execute overwrites them
   * from the options and, on a redirect, from the primary server URL.
   */
  String mServiceProtocol = "http";
  String mServiceHost = "localhost";
  protected static final int DEFAULT_SSL_PORT = 8443;
  int mServicePort = 8080;


  /**
   * Paths appended to host and port to build the service, upload and download URLs.
   */
  protected static final String mServiceFile = "/foglight-sl/CommandLineService";

  protected static final String mUploadFile = "/foglight-sl/upload";
  
  protected static final String mDownloadFile = "/foglight-sl/download";
  // Exit status codes.
  private static final int PARAMETER_ERROR = -1;
  /**
   * Exit statuses returned by invoke and execute: parameter problems, server or transport
   * failures, and command errors; zero means success.
   */
  private static final int SERVER_ERROR = -2;
  private static final int COMMAND_ERROR = -3;
  private static final int RETURN_OK = 0;

  // Debug.
  private boolean sDebug = false;

  public CommandLineTool() {
    out = System.out;
  }
  
  /**
   * A null stream falls back to System.out, so out is never null.
   */
  public CommandLineTool( PrintStream stream ) {
    if (stream == null) {
      stream = System.out;
    }
    out = stream;
  }

  /**
   * main
   * 
   * @param args Command line arguments
   * @throws Exception
   */
  public static void main(String[] args) throws Exception {
    CommandLineTool cmd = new CommandLineTool();
    // The status from invoke becomes the process exit code: 0 on success, negative on failure.
    int status = cmd.invoke(args);
    System.exit(status);
  }
  
  /**
   * Invoke command.
   * 
   * @param args Command line arguments
   * @throws Exception
   */
  public int invoke(String[] args) throws Exception {
    // Options must be registered before execute parses the arguments.
    initOptions();
    int returnValue = 0;
    // A RemoteCommandException, thrown for example when no console is available for a password
    // prompt, maps to COMMAND_ERROR. Transport failures and any other throwable map to
    // SERVER_ERROR.
    try {
      returnValue = execute(args);
    } catch (RemoteCommandException e) {
      handleException(null, e);
      returnValue = COMMAND_ERROR;
    } catch (RemoteAccessException e) {
      handleException(null, e);
      returnValue = SERVER_ERROR;
    } catch (Throwable e) {
      handleException(null, e);
      returnValue = SERVER_ERROR;
    }
    return returnValue;
  }

  /**
   * Prints responseString when one is given. Otherwise it builds a message from the exception
   * type: a ClassNotFoundException cause points to the server log and an IOException cause is
   * reported as a connection problem. The stack trace goes to the same stream only in debug mode.
   */
  private void handleException(String responseString, Throwable e) {
    if (responseString == null) {// construct string to be return if no responseString has given
      if (e instanceof RemoteCommandException) {
        RemoteCommandException rce = (RemoteCommandException) e;
        responseString = "Error : " + rce.getMessage();
      } else if (e instanceof RemoteAccessException) {
        RemoteAccessException rae = (RemoteAccessException) e;
        Throwable cause = rae.getCause();
        if (cause instanceof ClassNotFoundException) {
          responseString = "Unexpected server error. Please see the server log for more information.";
        } else if (cause instanceof IOException) {
          responseString = "Connection problem: " + rae.getMessage();
        } else {
          responseString = "Error : " + rae.getMessage();
        }
      } else {
        responseString = "Error : " + e.toString();
      }
    }
    out.println(responseString);
    if (sDebug) {
      e.printStackTrace(out);
    }
  }

  /**
   * Starts from built-in user, password and server values, then overlays any keys read from
   * fglcmd.properties in the user's home directory. Keys are option flags such as usr, pwd, srv,
   * cmd or port, which getOption consults when the flag is absent from the command line. A missing
   * or unreadable file leaves the built-in values.
   */
  private Properties buildDefaults() {
    Properties result = new Properties();
    result.setProperty(USERNAME_FLAG, "foglight");
    result.setProperty(PASSWORD_FLAG, "foglight");
    result.setProperty(SERVER_FLAG, "localhost");

    try {
      FileReader rd = new FileReader(new File(System.getProperty("user.home"), "fglcmd.properties"));
      try {
        result.load(rd);
      } finally {
        try {
          rd.close();
        } catch (Exception e) {
          handleException("Unable to close ~/.fglcmd.properties: ", e);
        }
      }
    } catch (IOException e) {
      if (sDebug) {
        handleException("No defaults in ~/.fglcmd.properties (" + e.getMessage() + ")", e);
      }
    }

    return result;
  }

  /**
   * The command line wins over the defaults. A flag given without a value yields an empty string,
   * so value-less flags such as -debug or -ssl still count as set, and a bare -pwd makes execute
   * prompt. Default values are trimmed. The result is null only when the option is set in neither
   * place.
   */
  private String getOption(String option, CommandLine cmdLine, Properties defaults) {
    if (cmdLine.hasOption(option)) {
      String result = cmdLine.getOptionValue(option);
      return result != null ? result : "";
    } else if (defaults.containsKey(option))
      return defaults.getProperty(option).trim();

    return null;
  }

  /**
   * execute COMMAND
   * 
   * @param args Command line arguments
   * @throws RemoteCommandException
   */
  public int execute(String args[]) throws RemoteCommandException {
    Properties defaults = buildDefaults();
    String password = "";
    String userName = "";
    String command = "";
    String[] serverCmdLine;
    boolean isRemote = false;
    CommandLine cmdLine;

    try {
      // stopAtNonOption is true, so parsing stops at the first token that is not a known option
      // and leaves it and every later token to getArgs. For example, in '-srv host -cmd run -x 5'
      // the tokens '-x 5' become the server command's arguments.
      cmdLine = mParser.parse(mOptions, args, true);
    } catch (MissingOptionException e) {
      printHelp();
      handleException("Missing option: " + e.getMessage(), e);
      return PARAMETER_ERROR;
    } catch (MissingArgumentException e) {
      printHelp();
      handleException(e.getMessage(), e);
      return PARAMETER_ERROR;
    } catch (AlreadySelectedException e) {
      printHelp();
      handleException("Duplicate option : " + e.getMessage(), e);
      return PARAMETER_ERROR;
    } catch (ParseException e) {
      printHelp();
      handleException(e.getMessage(), e);
      return PARAMETER_ERROR;
    }
    //extract the arguments of the server command from command line. 
    serverCmdLine = cmdLine.getArgs();

    // The command may come from the properties file, which is why cmd is not marked required in
    // initOptions.
    command = getOption(COMMAND_FLAG, cmdLine, defaults);
    if (command == null) {
      printHelp();
      out.print("Missing option: " + COMMAND_FLAG);
      return PARAMETER_ERROR;
    }

    userName = getOption(USERNAME_FLAG, cmdLine, defaults);

    password = getOption(PASSWORD_FLAG, cmdLine, defaults);
    // An empty password, from a bare -pwd or a blank default, triggers an interactive prompt.
    // Without a console the run fails with a RemoteCommandException, which invoke maps to
    // COMMAND_ERROR.
    if (password.length() == 0) {
      char pwd[] = null;
      if (System.console() == null) {
        throw new RemoteCommandException("System console is not available");
      }

      // pwd starts null, so the loop reads at least once, and it prompts again for as long as
      // readPassword returns null.
      for (; null == pwd; pwd = System.console().readPassword("%s", "Please enter your password:")) {
        // empty
      }

      password = new String(pwd);
    }
    // Any value, even an empty one, turns debug on, so a debug key in the properties file also
    // enables stack traces.
    if (getOption(DEBUG_NAME, cmdLine, defaults) != null) {
      sDebug = true;
    }

    // Only the exact string localhost counts as local. Any other host, including a loopback
    // address, is treated as remote, and files are then moved by upload and download.
    mServiceHost = getOption(SERVER_FLAG, cmdLine, defaults);

    //check whether it's a remote invocation or a local one.
    if (!mServiceHost.equals("localhost")) {
      isRemote = true;
    }


    // SSL switches to https and port 8443 before the explicit port check below, so '-ssl' alone
    // gives https on 8443 while '-ssl -port 9443' gives 9443.
    if (getOption(SECURE, cmdLine, defaults) != null) {
      mServiceProtocol = "https";
      mServicePort = DEFAULT_SSL_PORT;
    }

    // Only a port from the command line or the defaults file overrides the plain or SSL port.
    if (getOption(SERVER_PORT_FLAG, cmdLine, defaults) != null) {
      try {
        mServicePort = Integer.parseInt(getOption(SERVER_PORT_FLAG, cmdLine, defaults));
      } catch (NumberFormatException e) {
        // A non-numeric port such as 'abc' is reported and ends the run with PARAMETER_ERROR
        // before any connection is tried.
        handleException("The port number should be numeric:" + e.getMessage(), e);        
        return PARAMETER_ERROR;
      }
    }

    URL url = null;
    try {
      // With no options this is http on localhost, port 8080, plus mServiceFile. It is published
      // as the service.url system property before initContext builds the Spring context.
      url = new URL(mServiceProtocol, mServiceHost, mServicePort, mServiceFile);
      System.setProperty("service.url", url.toString());//set the service url
    } catch (MalformedURLException e) {
      handleException("The server url is invalid. Please check your host and port options. " + e.getMessage(), e);      
      return PARAMETER_ERROR;
    }
    
    // The -rmi flag is read only from the command line; unlike the other options it has no
    // properties-file fallback.
    boolean useRmi = cmdLine.hasOption(RMI_FLAG);
    //initialize spring context
    initContext(useRmi);
    //try parsing the command line for errors
    CommandLinePrepareResponse prepareResponse = mCommandService.parsePrepare(command, serverCmdLine, userName,
        password);

    // The service reports the primary server's URL for the address it was reached at; a textual
    // mismatch means this call reached a secondary server.
    URL primaryServerURL = mCommandService.getPrimaryServerURL(url);
    if (!url.toString().equals(primaryServerURL.toString())) {
      //the servlet is executed on a secondary server. re-direct to primary server if no noredect configure
      if (!cmdLine.hasOption(NOREDIRECT_FLAG)) {
        out.println("Redirect to primary server: " + primaryServerURL.toString());
        // The property changes before initContext runs again, so the new context and proxy are
        // built while it holds the primary address. Host and port are updated too, so the upload
        // and download URLs target the primary, and the command is prepared again there.
        System.setProperty("service.url", primaryServerURL.toString());
        initContext(useRmi);
        mServiceHost = primaryServerURL.getHost();
        mServicePort = primaryServerURL.getPort();
        prepareResponse = mCommandService.parsePrepare(command, serverCmdLine, userName, password);
      }
    }

    // The prepare response says which server command arguments name local input and output files.
    Arguments inputFileArguments = prepareResponse.getInputFileArguments();
    Arguments outputFileArguments = prepareResponse.getOutputFilArguments();

    // Relative paths are resolved against this process's working directory, so the overwrite
    // check, the upload and the invoke call all see absolute paths.
    buildFullPath(inputFileArguments);
    buildFullPath(outputFileArguments);

    // check output files for overwriting
    for (Argument outputFileArgument : outputFileArguments.getArguments()) {
      // Checked before anything runs on the server so an existing local file is not overwritten;
      // the first existing path stops the run with PARAMETER_ERROR.
      String[] localPaths = outputFileArgument.getValues();
      for (String path : localPaths) {
        File outFile = new File(path);
        if (outFile.exists()) {
          out.println("Output file " + outFile.getAbsolutePath() + " already exists. Please select a different path and try again.");
          return PARAMETER_ERROR;
        }
      }
    }

    // Only remote runs with at least one input file upload. Afterwards the argument values hold
    // the server-side paths returned by the upload.
    if (isRemote && !inputFileArguments.getArguments().isEmpty()) {
      // lets upload the files;
      try {
        url = new URL(mServiceProtocol, mServiceHost, mServicePort, mUploadFile);
      } catch (MalformedURLException e) {
        handleException("File upload url is invalid." + e.getMessage(), e);
        return PARAMETER_ERROR;
      }

      try {
        inputFileArguments = uploadFiles(inputFileArguments, url.toString());
      } catch (IOException e) {
        handleException("Failed to upload files to remote server. " + e.getMessage(), e);        
        return PARAMETER_ERROR;
      }
    }

    //now we are ready to invoke the command
    CommandInvocationResponse response = mCommandService.invoke(command, serverCmdLine, inputFileArguments,
        outputFileArguments, isRemote, userName, password);
    //download the output files before printing the response message
    if (isRemote && !outputFileArguments.getArguments().isEmpty()) {
      // Downloads happen before the message is printed, and only for remote runs that declared
      // output files.
      try {
        url = new URL(mServiceProtocol, mServiceHost, mServicePort, mDownloadFile);
      } catch (MalformedURLException e) {
        handleException("File upload url is invalid. " + e.getMessage(), e);
        return PARAMETER_ERROR;
      }
      // The response gives the server-side path for each output argument.
      Arguments remoteOuputFileArguments = response.getOutputFileArguments();

      for (Argument remoteArgument : remoteOuputFileArguments.getArguments()) {
        // Remote and local values are paired by argument name, then by position, so each argument
        // must list at least as many local paths as remote ones. The first failed download stops
        // the run with PARAMETER_ERROR.
        Argument localArgument = outputFileArguments.getArgument(remoteArgument.getName());
        String[] remotePaths = remoteArgument.getValues();
        String[] localPaths = localArgument.getValues();
        for (int i = 0; i < remotePaths.length; i++) {
          try {
            downloadFile(remotePaths[i], localPaths[i], url.toString());
          } catch (IOException e) {
            handleException("Failed to download the output file: " + e.getMessage(), e);           
            return PARAMETER_ERROR;
          }
        }
      }
    }

    out.println(response.getMessage());
    return RETURN_OK;//we are done with command
  }

  /**
   * Replaces each argument's values in place with absolute paths, keeping their order; an argument
   * with no values stays empty.
   */
  private void buildFullPath(Arguments fileArguments) {
    for (Argument fileArgument : fileArguments.getArguments()) {
      String[] paths = fileArgument.getValues();
      String[] fullPaths = new String[paths.length];
      int i = 0;
      for (String path : paths) {
        File file = new File(path);
        fullPaths[i++] = file.getAbsolutePath();
      }
      fileArgument.setValues(fullPaths);
    }
  }

  /**
   * Sends a GET to the download URL with the remote path as the filename query parameter and
   * streams the body into the local file. The local file is created only after a 200 status; any
   * other status raises IOException. The connection is released in every case, and both streams
   * are closed even if copying fails.
   */
  private void downloadFile(String from, String to, String downloadURL) throws IOException {
    //Download the files with Http Client
    HttpClient client = new HttpClient();
    GetMethod getMethod = new GetMethod(downloadURL);
    NameValuePair fileParam = new NameValuePair(FILE_PARAM, from);
    getMethod.setQueryString(new NameValuePair[] { fileParam });
    try {
      int status = client.executeMethod(getMethod);
      if (status == HttpStatus.SC_OK) {
        OutputStream out = new FileOutputStream(to);
        try {
          InputStream is = getMethod.getResponseBodyAsStream();
          try {
            byte buf[] = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = is.read(buf)) != -1) {
              out.write(buf, 0, bytesRead);
            }
          } finally {
            is.close();
          }
        } finally {
          out.close();
        }
      } else {
        throw new IOException("Could not download content for output file: " + to);
      }
    } finally {
      getMethod.releaseConnection();
    }
  }

  /**
   * Collects every input path across all arguments and fails before any request if one does not
   * exist. It then posts all files as one multipart request with one part per file, named after
   * the file. The server must answer 200 with a newline-separated list of stored paths in the same
   * order. These paths replace the argument values in place, and the same Arguments object is
   * returned.
   */
  protected Arguments uploadFiles(Arguments inputFiles, String uploadURL) throws IOException {

    //Upload the files with Http Client
    HttpClient client = new HttpClient();

    PostMethod postMethod = new PostMethod(uploadURL);

    //build file list
    ArrayList<File> files = new ArrayList<File>();
    for (Argument argument : inputFiles.getArguments()) {
      for (String filePath : argument.getValues()) {
        File file = new File(filePath);
        if (!file.exists()) {
          throw new IOException("File " + filePath + " does not exist.");
        }
        files.add(file);
      }
    }

    //compose the Filing parts
    Part[] parts = new Part[files.size()];

    int i = 0;
    for (File file : files) {
      // Parts keep the order in which files were collected, which the response mapping below
      // relies on.
      parts[i++] = new FilePart(file.getName(), file);
    }

    postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

    try {
      int status = client.executeMethod(postMethod);
      if (status != HttpStatus.SC_OK) {
        throw new IOException("Upload failed with HTTP status " + status);
      }

      //Extract the uploaded file name

      String remoteFilePaths = postMethod.getResponseBodyAsString();

      String[] uploadedFileNames = remoteFilePaths.split(FILE_NAME_RESPONCE_SEPARATOR);

      int j = 0;
      for (Argument arg : inputFiles.getArguments()) {
        String[] values = arg.getValues();

        for (int k = 0; k < values.length; k++) {
          values[k] = uploadedFileNames[j++].trim();
        }
        arg.setValues(values);
      }

      return inputFiles;
    } finally {
      postMethod.releaseConnection();
    }
  }

  /**
   * HelpFormatter prints to System.out rather than to out, and the help lists only the public
   * options.
   */
  private void printHelp() {
    HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp("fglcmd <connection options> -" + COMMAND_FLAG + " <command> [command options]", "",
        mPublicOptions, "Use '-" + COMMAND_FLAG + " commands' to list available commands");
  }

  /**
   * Builds a new Spring context from RemoteServiceContext.xml, loaded relative to this class.
   * mFactory and mCommandService are then replaced with the proxy bean chosen by useRmi. The
   * context class loader is set first so the remoting code loads classes through this class's
   * loader.
   */
  protected void initContext(boolean useRmi) {
    // use this class's loader as the context class loader for spring remoting
    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext(SERVER_CONTEXT, getClass());
    mFactory = appContext;
    String cmdLineSericeName = useRmi ? COMMAND_RMI_SERVICE : COMMAND_SERVICE;
    // look up the command line service proxy
    mCommandService = (CommandLineService) mFactory.getBean(cmdLineSericeName);
  }

  /**
   * OptionBuilder keeps static state: withArgName and withDescription set it, and create consumes
   * and resets it, so each trio must stay together and in this order. Each option is then marked
   * not required and given its value count.
   */
  protected void initOptions() {

    OptionBuilder.withArgName(COMMAND_NAME);
    OptionBuilder.withDescription("name of command to run");
    Option command = OptionBuilder.create(COMMAND_FLAG);
    command.setRequired(false);// make it optional for fglcmd.properties
    command.setArgs(1);

    OptionBuilder.withArgName(USERNAME_NAME);
    OptionBuilder.withDescription("name of user");
    Option user = OptionBuilder.create(USERNAME_FLAG);
    user.setRequired(false); // make it optional for fglcmd.properties
    user.setArgs(1);

    OptionBuilder.withArgName(PASSWORD_NAME);
    OptionBuilder.withDescription("password of user");
    Option password = OptionBuilder.create(PASSWORD_FLAG);
    password.setRequired(false); // make it optional for fglcmd.properties
    password.setArgs(1);
    // The value is optional, so a bare -pwd is accepted and leads to a password prompt.
    password.setOptionalArg(true);

    OptionBuilder.withArgName(SERVER_NAME);
    OptionBuilder.withDescription("server hostname or ip address");
    Option server = OptionBuilder.create(SERVER_FLAG);
    server.setRequired(false);
    server.setArgs(1);

    OptionBuilder.withArgName(SERVER_PORT_NAME);
    OptionBuilder.withDescription("server port");
    Option port = OptionBuilder.create(SERVER_PORT_FLAG);
    port.setRequired(false);
    port.setArgs(1);

    OptionBuilder.withArgName(DEBUG_NAME);
    OptionBuilder.withDescription("debug on (prints stack traces on server errors)");
    Option debug = OptionBuilder.create(DEBUG_NAME);
    debug.setRequired(false);
    debug.setArgs(0);

    OptionBuilder.withArgName(SECURE);
    OptionBuilder.withDescription("enable secure connection (SSL)");
    Option secure = OptionBuilder.create(SECURE);
    debug.setRequired(false);
    debug.setArgs(0);

    OptionBuilder.withArgName(NOREDIRECT_FLAG);
    OptionBuilder.withDescription("no redirect and run fglcmd on the secondary server in HA environment");
    Option noredirect = OptionBuilder.create(NOREDIRECT_FLAG);
    debug.setRequired(false);
    debug.setArgs(0);

    mPublicOptions.addOption(command);
    mPublicOptions.addOption(user);
    mPublicOptions.addOption(password);
    mPublicOptions.addOption(server);
    mPublicOptions.addOption(port);
    mPublicOptions.addOption(debug);
    mPublicOptions.addOption(secure);
    mPublicOptions.addOption(noredirect);

    //the parser options are the public options plus the hidden rmi option, which is left out of the help
    Collection<Option> opts = mPublicOptions.getOptions();
    for (Option opt : opts) {
      mOptions.addOption(opt);
    }
    // Created with no argument name, description or value, so -rmi is a plain switch.
    Option rmi = OptionBuilder.create(RMI_FLAG);
    mOptions.addOption(rmi);

  }
}
