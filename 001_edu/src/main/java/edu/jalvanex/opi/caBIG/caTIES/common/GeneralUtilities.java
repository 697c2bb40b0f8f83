package edu.jalvanex.opi.caBIG.caTIES.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Small helpers shared by the servers, the installer and the tools.
 */
public class GeneralUtilities {

	public static void downloadFileFromURL(File destination, URL url) throws IOException {
		InputStream in = url.openStream();
		OutputStream out = null;
		try {
			out = new FileOutputStream(destination);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} finally {
			try {
				if (out != null)
					out.close();
			} finally {
				in.close();
			}
		}
	}

	/**
	 * @return true when the URL answers (for HTTP, with a status below 400)
	 */
	public static boolean existsURL(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			if (connection instanceof HttpURLConnection)
				return ((HttpURLConnection) connection).getResponseCode() < 400;
			connection.getInputStream().close();
			return true;
		} catch (Exception x) {
			return false;
		}
	}

	public static String getLocalIPAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception x) {
			return "127.0.0.1";
		}
	}

	public static String getNullSafeToString(Object o) {
		return (o == null) ? "" : o.toString();
	}

	/**
	 * An SSN is invalid when its area is 000, 666 or 9xx, its group 00 or its serial 0000.
	 */
	public static boolean isSSNInvalid(String ssn) {
		if (ssn == null || !ssn.matches("\\d{9}"))
			return true;
		String area = ssn.substring(0, 3);
		return area.equals("000") || area.equals("666") || area.startsWith("9") || ssn.substring(3, 5).equals("00")
				|| ssn.substring(5).equals("0000");
	}

	public static boolean isExpired(Date endDate) {
		return endDate != null && endDate.before(new Date());
	}

	/** For example "1 h 2 min 3.456 s". */
	public static String getPrettyElapsedTime(long milliseconds) {
		long hours = milliseconds / 3600000;
		long minutes = (milliseconds % 3600000) / 60000;
		double seconds = (milliseconds % 60000) / 1000.0;
		String result = "";
		if (hours > 0)
			result += hours + " h ";
		if (hours > 0 || minutes > 0)
			result += minutes + " min ";
		return result + seconds + " s";
	}

	/**
	 * @return the CN of a distinguished name written as /O=x/CN=user or CN=user,O=x
	 */
	public static String getUseridFromDistinguishedName(String dn) {
		if (dn == null)
			return null;
		for (String part : dn.split("[/,]")) {
			part = part.trim();
			if (part.toUpperCase().startsWith("CN="))
				return part.substring(3);
		}
		return dn;
	}
}
