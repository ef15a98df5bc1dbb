package com.raldaro.nitro.db;

import com.raldaro.common.util.QuestHome;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops the embedded MySQL database server that ships in the mysql directory of the
 * installation (mysql/bin/mysqld, data in mysql/data). The server is taken as running as soon as
 * it accepts connections on the configured host and port.
 */
public final class EmbeddedDatabaseManager
{
	private static final EmbeddedDatabaseManager INSTANCE = new EmbeddedDatabaseManager();

	private static final String MYSQL_DIR = "mysql";

	private static final long POLL_INTERVAL = 500L;

	private String mSocketName;

	/** The server process started here, null when it was not started by this manager. */
	private Process mProcess;

	private EmbeddedDatabaseManager()
	{
	}

	public static EmbeddedDatabaseManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The local socket (or named pipe) the server also listens on; null for none.
	 */
	public void setSocketName(String socketName)
	{
		mSocketName = socketName;
	}

	/**
	 * Starts the server unless it already accepts connections, and waits until it does.
	 *
	 * @param graceTime milliseconds to wait for the server to accept connections
	 * @throws IOException when the server cannot be started or does not come up in time
	 */
	public synchronized void startup(String host, String port, String rootPassword, long graceTime)
			throws IOException, InterruptedException
	{
		if (isReachable(host, port))
		{
			return;
		}
		File mysqlDir = QuestHome.getInstallFile(MYSQL_DIR);
		List<String> command = new ArrayList<String>();
		command.add(new File(new File(mysqlDir, "bin"), "mysqld").getPath());
		command.add("--basedir=" + mysqlDir.getPath());
		command.add("--datadir=" + new File(mysqlDir, "data").getPath());
		command.add("--port=" + port);
		if (mSocketName != null)
		{
			command.add("--socket=" + mSocketName);
		}
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(mysqlDir, "mysqld.out")));
		mProcess = builder.start();

		long deadline = System.currentTimeMillis() + graceTime;
		while (!isReachable(host, port))
		{
			if (!isAlive(mProcess))
			{
				throw new IOException("The embedded database exited with code " + mProcess.exitValue());
			}
			if (System.currentTimeMillis() >= deadline)
			{
				throw new IOException("The embedded database did not start within " + graceTime + " ms");
			}
			Thread.sleep(POLL_INTERVAL);
		}
	}

	/**
	 * Asks the server to shut down (mysqladmin as root) and waits until it no longer accepts
	 * connections; a server started here that is still running then is ended.
	 *
	 * @param graceTime milliseconds to wait for the server to stop
	 */
	public synchronized void shutdown(String host, String port, String rootPassword, long graceTime)
			throws IOException, InterruptedException
	{
		if (isReachable(host, port))
		{
			File mysqlDir = QuestHome.getInstallFile(MYSQL_DIR);
			ProcessBuilder builder = new ProcessBuilder(
					new File(new File(mysqlDir, "bin"), "mysqladmin").getPath(),
					"--host=" + host, "--port=" + port, "--user=root", "shutdown");
			// the password goes through the environment, not the command line
			if (rootPassword != null)
			{
				builder.environment().put("MYSQL_PWD", rootPassword);
			}
			builder.redirectErrorStream(true);
			builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(mysqlDir, "mysqladmin.out")));
			builder.start().waitFor();

			long deadline = System.currentTimeMillis() + graceTime;
			while (isReachable(host, port) && System.currentTimeMillis() < deadline)
			{
				Thread.sleep(POLL_INTERVAL);
			}
		}
		if (mProcess != null)
		{
			if (isAlive(mProcess))
			{
				mProcess.destroy();
			}
			mProcess = null;
		}
	}

	private static boolean isAlive(Process process)
	{
		try
		{
			process.exitValue();
			return false;
		}
		catch (IllegalThreadStateException e)
		{
			return true;
		}
	}

	private static boolean isReachable(String host, String port)
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), (int) POLL_INTERVAL);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// nothing to release
			}
		}
	}
}
