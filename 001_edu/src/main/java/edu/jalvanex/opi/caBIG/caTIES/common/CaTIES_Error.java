package edu.jalvanex.opi.caBIG.caTIES.common;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * An exception carried back to the caller as the result of a remote command.
 */
public class CaTIES_Error implements Serializable {

	private static final long serialVersionUID = 1L;

	private Exception exception;

	public CaTIES_Error(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	public String getExceptionAsString() {
		StringWriter sw = new StringWriter();
		if (exception != null)
			exception.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public String toString() {
		return "CaTIES_Error: " + getExceptionAsString();
	}
}
