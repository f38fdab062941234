/*
 * Stand-in for the ksoap2 SOAP client library, which no registry reached here serves: only the
 * members that WSTMService uses, written from its calls.
 */
package org.ksoap2.transport;

import java.io.IOException;

/** The server answered with an HTTP status other than 200. */
public class HttpResponseException extends IOException {

	/**
	 * This carries no status code, unlike ksoap2's, which takes one and returns it from
	 * getStatusCode.
	 */
	public HttpResponseException(String message) {
		super(message);
	}
}
