/*
 * Installs and starts a bundled MySQL as the Windows service TIES-MySQL, then gives it a root
 * password and an application user. execute runs fixed steps in order. buildPaths fills
 * mySqlDirPath, cmd and clientCmd, which every later step reads. my.ini gets its port rewritten.
 * Any old service is stopped and deleted, and mysqld is registered and started, with sc query
 * polled after each change. Root then logs in over JDBC, first with an empty password and later
 * with the configured one. CaTIES_StreamGobbler threads drain each child process's output into the
 * logger.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * All external commands go through the one Runtime held here and rely on Windows tools, either sc
 * directly or programs started through cmd /c.
 */
public class CaTIES_InstallationTaskStartEmbeddedMySQL 
	extends CaTIES_InstallationTask {
	
	/** The logger. */
    private Logger 	logger = Logger.getLogger(
			CaTIES_InstallationTaskStartEmbeddedMySQL.class);
    
    
    private CaTIES_ConfigurationProperties configuration;
    
    private String 
    	mySqlDirPath, cmd, clientCmd; 
    
    private Runtime runtime;
    
    
    /**
     * The sc commands are kept as argument arrays, so each token reaches sc unchanged, unlike the
     * single-string commands built by the methods below.
     */
    String[] stopCmd = 
    	{"sc", "stop", "TIES-MySQL"};

    String[] deleteCmd = 
    	{"sc", "delete", "TIES-MySQL"};

    String[] queryCmd = 
    	{"sc", "query", "TIES-MySQL"};
    
    String[] startCmd = 
    	{"sc", "start", "TIES-MySQL"};

    
    /**
     * Constructor - needs the installer configuration properties.
     * 
     * Refer to class {@link CaTIES_ConfigurationProperties} for explanation.
     * 
     * @param configuration the installer configuration properties
     */
	public CaTIES_InstallationTaskStartEmbeddedMySQL(
			CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
		runtime 			= Runtime.getRuntime();
	}

	
	/**
	 * The order is required: the empty-password connection check only works before
	 * setupRootPassword, and createTiesUser logs in with the password that step sets.
	 */
	@Override
	public void execute() 
		throws SQLException, 
			ClassNotFoundException, 
			IOException, 
			InterruptedException {

		logger.debug("Started " + this.getClass().getSimpleName());
		
	    buildPaths();

		changeMySQLPort();

		removeExistingMysqlService();

		registerEmbeddedMysql();

		changeMySqlServiceDisplayName();

		startEmbeddedMySql();

		checkEmbeddedMysqlConnection("");
		
		setupRootPassword();

		createTiesUser();

		restartMySQL();
		
		logger.debug("Completed " + this.getClass().getSimpleName());
	}
	
    private void buildPaths() {
        // For example, an installation directory of C:\ties gives C:\ties\mysql5 and a cmd of "cmd
        // /c C:\ties\mysql5\bin\mysqld".
        mySqlDirPath = 
        	configuration.getInstallationDirectoryPath() + 
        	File.separator + 
        		"mysql5";
    
    	
    	
        cmd = 
        	"cmd /c " + 
        	mySqlDirPath + 
        		File.separator + 
        		"bin" + 
        		File.separator + 
        		"mysqld";
        
        
        clientCmd = 
        	"cmd /c " + 
        	mySqlDirPath + 
        		File.separator + 
        		"bin" + 
        		File.separator + 
        		"mysql";
    }


    /**
     * Rewrites my.ini in place; if the file is absent or is not a regular file, nothing changes.
     */
    private void changeMySQLPort() 
    	throws IOException {

    	String mysqlFile = 
			mySqlDirPath + 
			File.separator + 
			"my.ini";
		
		File file = new File(mysqlFile);

		if (file.exists() && 
				file.isFile()) {
			
			BufferedReader reader     		= null;
			String 
				line     					= "", 
				oldtext   					= "";
			
			reader = new BufferedReader(new FileReader(file));
			
			while((line = reader.readLine()) != null) {
			    // Lines are rejoined with CRLF, so the rewritten file has Windows line endings
			    // whatever the input used.
			    oldtext += line + 
						   "\r\n";
			}
			
			reader.close();


			// The pattern stops at the end of a line and is applied to every line where it
			// matches. For example, "port=3306" becomes "port = " followed by the public JDBC URL
			// text from index 23 on, the same value later passed to the client as -P.
			String newtext = 
				oldtext.replaceAll(
						"port\\s*=\\s*.*", 
						"port = " + 
						configuration.getPublicJDBCURL().substring(23));

			FileWriter writer = new FileWriter(mysqlFile);

			writer.write(newtext);
			
			writer.close();
		}
    }

	
    private void removeExistingMysqlService() 
     	throws IOException, 
    		InterruptedException {

		logger.info("Executing \n" + 
				Arrays.toString(stopCmd));
		
		// The two gobbler threads keep the child's pipes drained, so waitFor cannot stall on a
		// full output buffer.
		Process ps = runtime.exec(stopCmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
		
		ps.waitFor();

		
		// Polls until sc query reports STOPPED or that the service does not exist, so the delete
		// runs against a stopped service and a first install also passes.
		serviceStopped();

		
		ps = runtime.exec(deleteCmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
		
		ps.waitFor();


		// Blocks until sc query says the service no longer exists, so the --install below does not
		// meet an existing TIES-MySQL.
		serviceDeleted();
    }
    

	private void registerEmbeddedMysql()
		throws InterruptedException, IOException {
		
		String
			register 		= " --install \"TIES-MySQL\"",
			iniLocation 	= 
				" --defaults-file=" + 
				mySqlDirPath + 
				File.separator + 
				"my.ini";
	
		// The result looks like: cmd /c ...\mysqld --install "TIES-MySQL"
		// --defaults-file=...\my.ini, so the service reads the my.ini edited by changeMySQLPort.
		String registerCmd = cmd;
		
		registerCmd += 
			register;
		
		registerCmd += 
			iniLocation;

				
	    logger.info("Executing \n" + 
	    		registerCmd);
	
		Process ps = runtime.exec(registerCmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
		
		ps.waitFor();
	}

	
    private void changeMySqlServiceDisplayName()
    	throws IOException, 
    		InterruptedException {
    	    	
    	// This local shadows the cmd field. sc config expects a space after "DisplayName=".
    	String cmd = "sc config \"TIES-MySQL\" DisplayName= \"TIES MySQL\"";
		
	    logger.info("Executing \n" + 
	    		cmd);
		
		Process ps = runtime.exec(cmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
		
		ps.waitFor();
	}
	
    private void startEmbeddedMySql()
    	throws IOException, 
    		InterruptedException {
    		
		Process ps = runtime.exec(startCmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
		
		ps.waitFor();

		
		// Returns only once sc query shows RUNNING; a STOPPED state throws IOException.
		serviceStarted();

		logger.info("Started Embedded MySQL");
	}

	
	/**
	 * Returns true on the first open connection. It makes up to five tries with a 3000 ms delay
	 * before each, about 15 seconds in all. The fifth SQLException is rethrown, and false comes
	 * back only if every try yields a null or closed connection. Both callers ignore the result.
	 */
	private boolean checkEmbeddedMysqlConnection(String password)
		throws SQLException {
	
		int 
			numberOfTries 	= 0,
			maximumNumberOfTries = 5;

		Connection conn = null;
		
		while (numberOfTries < maximumNumberOfTries) {
			try {
				delay(3000);
				
				System.out.println("Checking MySQL connection..." + 
						"Try " + 
						(numberOfTries + 1) + 
						"/" + 
						maximumNumberOfTries);

				
				// Connects to the mysql database as root. execute passes an empty password because
				// setupRootPassword has not run yet; restartMySQL passes the configured one.
				conn = DriverManager.getConnection(
						configuration.getPublicJDBCURL() + 
						"/mysql", 
						"root", 
						password);
				
				if ((conn == null) || 
						conn.isClosed()) {
					
					numberOfTries++;
					
					continue;
				}
				
				
				System.out.println("Connection successful!");
				
				conn.close();
				
				
				return true;
			} 
			catch (SQLException e) {
				numberOfTries++;
				
				e.printStackTrace();
				
				if (numberOfTries == maximumNumberOfTries) {
					throw e;
				}
			}
		}
		
		
		return false;
	}
	

	private void setupRootPassword() 
		throws IOException, 
			InterruptedException {

		String 
			rootPasswordCmd = clientCmd,
			root = 
				" -uroot " + 
				" -P" + 
				configuration.getPublicJDBCURL().substring(23) + 
				" -e ",
			password1 = 
				"SET PASSWORD FOR 'root'@'localhost' = PASSWORD('" + 
				configuration.getPublicDatabasePassword() + 
				"');",
			password2 = 
				password1.replace(
						"localhost", 
						"127.0.0.1");

		rootPasswordCmd += 
			root;
			
		rootPasswordCmd += 
			"\"" + 
			password1;
			
		// Both statements sit inside one pair of double quotes, so cmd hands them to the client as
		// one -e value.
		rootPasswordCmd += 
			password2 + 
			"\"";
					
				
	    // The full command carries the password, so only its prefix is logged
	    logger.info("Executing \n" + 
	    		clientCmd + 
	    		root + 
	    		"\"SET PASSWORD ...\"");
	
		Process ps = runtime.exec(rootPasswordCmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
		
		ps.waitFor();
	}

	
	private void createTiesUser()
		throws IOException, 
			InterruptedException {
		
		// The -p value is glued to the password with no space, the form the mysql client needs; it
		// is the same public database password just set for root.
		String
			root = 
				" -uroot" + 
				" -p" + 
				configuration.getPublicDatabasePassword() + 
				" -P" + 
				configuration.getPublicJDBCURL().substring(23) + 
				" -e ",

			user = 
				"CREATE USER '" +
				configuration.getPublicDatabaseUserName() + 
				"'@'localhost' " + 
				"IDENTIFIED BY '" +
				configuration.getPublicDatabasePassword() + 
				"';",
			
			grant = 
				"GRANT ALL PRIVILEGES ON *.* TO '" + 
				configuration.getPublicDatabaseUserName()  + 
				"'@'localhost';"; 

		String createUserCmd = clientCmd;
		
		createUserCmd += 
			root;
		
		createUserCmd += 
			"\"" +
			user;
		
		createUserCmd += 
			grant + 
			"\"";

				
	    // The full command carries the password, so it is not logged
	    logger.info("Executing \n" + 
	    		clientCmd + 
	    		" (create user '" + 
	    		configuration.getPublicDatabaseUserName() + 
	    		"'@'localhost')");
	
		Process ps = runtime.exec(createUserCmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
		
		ps.waitFor();
	}


	private void restartMySQL()
		throws IOException, 
			SQLException, 
			InterruptedException {

		// The stop and start each poll sc query like the install steps. The final connection check
		// then proves the new root password works.
		Process ps = runtime.exec(stopCmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
		
		ps.waitFor();

		
		serviceStopped();
		

		ps = runtime.exec(startCmd);
		
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();

		ps.waitFor();

		
		serviceStarted();
		
		// After five failed tries this throws SQLException, which propagates out of execute.
		checkEmbeddedMysqlConnection(configuration.getPublicDatabasePassword());	
	}


	/**
	 * An interruption is printed and swallowed, so the wait can end early; Thread.sleep clears the
	 * interrupt flag when it throws.
	 */
	private void delay(long milliSecondDelay) {
		try {
			Thread.sleep(milliSecondDelay);
		} 
		catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
	

	/**
	 * execute never calls this method. It loads data\public_test.sql into TIES_PUBLIC_TEST, then
	 * private_test.sql into TIES_PRIVATE_TEST. The "<" inside the command string is handled by cmd
	 * /c as input redirection.
	 */
	public void loadTestData() throws IOException, InterruptedException {
		String
			root = 
				" -uroot" + 
				" -P" + 
				configuration.getPublicJDBCURL().substring(23) + 
				" -p" + 
				configuration.getPublicDatabasePassword() + 
				" ",
			publicTestDb =
				"TIES_PUBLIC_TEST < " + 
				configuration.getInstallationDirectoryPath() + 
				File.separator + 
				"data" + 
				File.separator + 
				"public_test.sql"; 

		// clientCmd is set only by buildPaths, so execute must have run before this method.
		String loadTestDataCmd = clientCmd;
		
		loadTestDataCmd += 
			root;
		
		loadTestDataCmd += 
			publicTestDb;

				
		Process ps = runtime.exec(loadTestDataCmd);
			
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
			
		ps.waitFor();

		
		String 
			privateTestDb =
				"TIES_PRIVATE_TEST < " + 
				configuration.getInstallationDirectoryPath() + 
				File.separator + 
				"data" + 
				File.separator + 
				"private_test.sql"; 

		loadTestDataCmd = clientCmd;
		
		loadTestDataCmd += 
			root;
		
		loadTestDataCmd += 
			privateTestDb;

				
		ps = runtime.exec(loadTestDataCmd);
			
		new CaTIES_StreamGobbler(
				ps.getInputStream(), 
				logger).start();
		
		new CaTIES_StreamGobbler(
				ps.getErrorStream(), 
				logger).start();
			
		ps.waitFor();
		
	}
	
    private void serviceStopped()
    	throws InterruptedException, 
    		IOException {
    	
    	Process ps = null;
    	
    	boolean stopped = false;
    	
    	// Starts a fresh sc query on each pass with no pause between passes, and ends only when a
    	// matching line appears.
    	while (!stopped) {
		
    		ps = runtime.exec(queryCmd);
	
    		InputStream output = ps.getInputStream();

    		InputStreamReader 
    			isr = new InputStreamReader(
    					output);
	
    		BufferedReader br = new BufferedReader(isr);
    	
    		String line = null;

    		while ((line = br.readLine()) != null) {
    			if (line.contains("STOPPED") ||
    					line.contains("The specified service does not exist as an installed service.")) {

    				stopped = true;
    			}
    		}

    		// Stdout is read to the end before waitFor; stderr is not read here.
    		ps.waitFor();
    		
    		br.close();
    	}
    }
	
	
    /**
     * Polls, with no pause, until sc query reports RUNNING; a STOPPED state means the start failed.
     */
    private void serviceStarted()
    	throws IOException, 
    		InterruptedException {
    	
    	Process ps = null;
    	
    	boolean started = false;
    	
    	while (!started) {
		
    		ps = runtime.exec(queryCmd);
	
    		InputStream output = ps.getInputStream();

    		InputStreamReader 
    			isr = new InputStreamReader(
    					output);
	
    		BufferedReader br = new BufferedReader(isr);
    	
    		String line = null;

    		while ((line = br.readLine()) != null) {
    			// A RUNNING line sets the flag, but reading continues, so a later STOPPED line
    			// still throws.
    			if (line.contains("RUNNING")) {
    				started = true;
    			}
    			else if (line.contains("STOPPED")) {
    				br.close();
    				throw new IOException("Service TIES-MySQL stopped instead of starting");
    			}
    		}

    		ps.waitFor();
    		
    		br.close();
    	}
    }
    
    
    private void serviceDeleted()
    	throws IOException, 
    		InterruptedException {
    	
    	Process ps = null;
    	
    	boolean deleted = false;
    	
    	// Only the "does not exist" message ends this loop; a STOPPED state alone keeps it
    	// polling.
    	while (!deleted) {
		
    		ps = runtime.exec(queryCmd);
	
    		InputStream output = ps.getInputStream();

    		InputStreamReader 
    			isr = new InputStreamReader(
    					output);
	
    		BufferedReader br = new BufferedReader(isr);
    	
    		String line = null;

    		while ((line = br.readLine()) != null) {
    			if (line.contains("The specified service does not exist as an installed service.")) {
    				deleted = true;
    			}
    		}
    		
    		ps.waitFor();

    		br.close();
    	}    	
    }
    

    
	public CaTIES_ConfigurationProperties getConfiguration() {
		return configuration;
	}

	/**
	 * A configuration swapped in after construction takes effect at the next execute, because
	 * buildPaths rebuilds the paths from it.
	 */
	public void setConfiguration(
			CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

}
