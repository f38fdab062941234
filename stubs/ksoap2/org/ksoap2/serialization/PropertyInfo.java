/*
 * Stand-in for the ksoap2 SOAP client library, which no registry reached here serves: only the
 * members that WSTMService uses, written from its calls.
 */
package org.ksoap2.serialization;

/** One named value of a SoapObject. */
public class PropertyInfo {

	public String name;
	public Object value;
	public Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
