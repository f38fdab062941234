/*
 * Stand-in for the ksoap2 SOAP client library, which no registry reached here serves: only the
 * members that WSTMService uses, written from its calls.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.2. */
	public static final int VER12 = 120;

	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
}
