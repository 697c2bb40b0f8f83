package edu.jalvanex.opi.caBIG.common;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes HTTP URLs. Connections made through them follow the JVM's proxy settings
 * (http.proxyHost, http.proxyPort).
 */
public class ProxyURLFactory {

	public static URL createHttpUrl(String url) throws MalformedURLException {
		return new URL(url);
	}
}
