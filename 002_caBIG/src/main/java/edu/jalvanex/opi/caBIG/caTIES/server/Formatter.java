/*
 * Strips bold tags and turns line-break tags into newlines in the SPR column of a MySQL table,
 * marking each rewritten row with coder_version 'PENDING'. The constructor stores the connection
 * settings and counts the table's rows, then runFormatter pages through the table in windows of
 * WINDOW_SIZE rows by offset, runs formatText on each row and writes it back by OID. rowCount and
 * count are static, so they are shared by every instance; the constructor resets count to zero,
 * and runFormatter must follow it on the same instance.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;


public class Formatter
{
	private static Logger logger = Logger.getLogger(Formatter.class);
		
	private Connection con;
	private static final int WINDOW_SIZE = 100;
	/**
	 * Set by the constructor; if counting fails it keeps its earlier value, which is zero on first
	 * use, so runFormatter then reads nothing.
	 */
	private static int rowCount = 0;
	/**
	 * Offset of the next window; it grows by WINDOW_SIZE per pass, so it ends at the first
	 * multiple of 100 reaching rowCount, e.g. 300 for 250 rows.
	 */
	private static int count = 0;
		
	private String dbUrl;
	private String dbName;
	private String dbTable;
	private String dbUser;
	private String dbPswd;
	
	
	public Formatter(String url,String databaseName,String databaseTable,String username,String password)
	{
		try
		{
			count = 0;
				
			dbUrl = url;
			dbName = databaseName;
			dbTable = databaseTable;
			dbUser = username;
			dbPswd = password;			
			
			openDBConnection();
			String query = "select count(*) from " + databaseTable;
			
			PreparedStatement stmt = con.prepareStatement(query);
	   
			ResultSet rs = stmt.executeQuery();
			while( rs.next() )
			{
				// Reads the column by its label "count(*)"; the loop keeps the last row's value,
				// and a count query returns one row.
				rowCount = rs.getInt("count(*)");
			}
			
			logger.debug("Row Count = " + rowCount);
	        
			
			closeDBConnection();
	        
		}
		
		catch(Exception e)
		{
			e.printStackTrace();	
		} // catch
	}
	
	
	public void runFormatter()
	{
		try
		{
			openDBConnection();
			
			logger.debug("Got Connection");
			
			while(count < rowCount)
			{
				ResultSet rows = readWindowFromDB();
				
				while(rows.next())
				{
					String sprText = rows.getString("SPR");
					String id = rows.getString("OID");
					
					logger.debug(id);
						
					String formatedSprText = formatText(sprText);
						
					// Each row gets its own prepared statement, with the new text and the OID
					// bound as parameters.
					String query = "update " + dbTable + " set SPR=?,coder_version='PENDING' where OID=?;";
					PreparedStatement stmt = con.prepareStatement(query);
					stmt.setString(1,formatedSprText);
					stmt.setString(2,id);
						
					stmt.executeUpdate();
				} // inner while
					
				count += WINDOW_SIZE;
			} // outer while
				
			closeDBConnection();
			logger.debug("All updates successful");
			logger.debug("Closed Connection");
				
		}
		
		catch(Exception e)
		{
			e.printStackTrace();	
		} // catch		
	}
	
	
	/**
	 * Example: "a <b>x</b> <br> y<br>z" loses its bold tags to become "a x <br> y<br>z", then the
	 * spaced tag gives "a x\ny<br>z" and the bare tag gives "a x\ny\nz".
	 */
	public String formatText(String s)
	{
		// A row without text has nothing to format.
		if (s == null)
		{
			return null;
		}
		StringBuffer buffer = new StringBuffer(s);
		
		int startIndex = 0;
		int endIndex = -1;
		
		// Removing Begining and Ending Tag of <b> </b>
		while((startIndex = buffer.indexOf("<b>")) != -1)
		{
			endIndex = startIndex + 3;
			buffer.delete(startIndex, endIndex);
		} // while
		
		while((startIndex = buffer.indexOf("</b>"))!= -1)
		{
			endIndex = startIndex + 4;
			buffer.delete(startIndex, endIndex);
		} // while
			
		// Changing <br> tags to newlines
		while((startIndex = buffer.indexOf(" <br> ")) != -1)
		{
			endIndex = startIndex + 6;
			buffer.replace(startIndex, endIndex, "\n");	
		} // while
		
		while((startIndex = buffer.indexOf("<br>")) != -1)
		{
			endIndex = startIndex + 4;
			buffer.replace(startIndex, endIndex, "\n");
		} // while
		
		return buffer.toString();
	} // formatText

	
	public void openDBConnection() throws Exception
	{
		String db;
		
		db = "com.mysql.jdbc.Driver";	
		Class.forName(db).newInstance();
	        
		con = DriverManager.getConnection("jdbc:mysql://" + dbUrl + "/" + dbName, dbUser, dbPswd);
	} // openDBConnection
	
	public ResultSet readWindowFromDB() throws Exception
	{
		// Offset paging: with count 200 this reads rows 200 to 299 in the table's default order.
		String query = "select * from " + dbTable + " limit " + count + "," + WINDOW_SIZE + ";";
			
		PreparedStatement stmt = con.prepareStatement(query);

		return stmt.executeQuery();
	} // readWindowFromDB

	public void closeDBConnection() throws Exception
	{
		con.close();
	} // closeDBConnection
	
	public static void main(String[] args) 
	{
		String userName = args[0];
		String password = args[1];
		
		// The host comes from the caties.formatter.host system property, falling back to a fixed
		// default; the username and password are the first two arguments.
		Formatter f = new Formatter(System.getProperty("caties.formatter.host", "10.0.2.13"),"catiespublic","caties_spr",userName,password);
		f.runFormatter();
	}
	
}
