/*
 * Stand-in for the ksoap2 SOAP client library, which no registry reached here serves: only the
 * members that WSTMService uses, written from its calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element with named children: the request that is sent, or a complex value that is
 * answered. toString() gives "anyType{Name=value; Other=anyType{...}; }", children in document
 * order.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo property) {
		properties.add(property);
		return this;
	}

	@Override
	public String toString() {
		// This always opens with anyType, whatever the name, whereas ksoap2 prints the object's
		// own name here.
		StringBuilder s = new StringBuilder("anyType{");
		for (PropertyInfo p : properties) {
			s.append(p.name).append('=').append(p.value).append("; ");
		}
		return s.append('}').toString();
	}
}
