/*
 * Stand-in for the ksoap2 SOAP client library, which no registry reached here serves: only the
 * members that WSTMService uses, written from its calls.
 */
package org.ksoap2;

/** A SOAP Fault answered by the server; its message is the fault's reason text. */
public class SoapFault extends Exception {

	public SoapFault(String reason) {
		super(reason);
	}
}
