/*
 * Stand-in for the ksoap2 SOAP client library, which no registry reached here serves: only the
 * members that WSTMService uses, written from its calls.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** A SOAP 1.2 envelope: the request's header and body going out, the answer coming in. */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * This stub never reads the flag, while in ksoap2 it changes how the request's child elements
	 * are namespaced.
	 */
	public boolean dotNet;
	public Element[] headerOut;

	private SoapObject bodyOut;
	private Object bodyIn;

	/**
	 * The version is ignored and SOAP 1.2 is always written, unlike ksoap2, which keeps the
	 * version and builds the envelope for it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/**
	 * The first child of the answer's response element: its text for a simple value, else a
	 * SoapObject; null before an answer came.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		return bodyIn;
	}

	/** The envelope to post: the header elements, then the request with a child per property. */
	public String createRequest() throws IOException {
		XmlSerializer x = new KXmlSerializer();
		StringWriter out = new StringWriter();
		x.setOutput(out);
		x.startDocument("UTF-8", null);
		x.setPrefix("soap12", ENV12);
		x.startTag(ENV12, "Envelope");
		if (headerOut != null) {
			x.startTag(ENV12, "Header");
			for (Element header : headerOut) {
				header.write(x);
			}
			x.endTag(ENV12, "Header");
		}
		x.startTag(ENV12, "Body");
		x.setPrefix("", bodyOut.namespace);
		x.startTag(bodyOut.namespace, bodyOut.name);
		for (PropertyInfo p : bodyOut.properties) {
			x.startTag(bodyOut.namespace, p.name);
			x.text(String.valueOf(p.value));
			x.endTag(bodyOut.namespace, p.name);
		}
		x.endTag(bodyOut.namespace, bodyOut.name);
		x.endTag(ENV12, "Body");
		x.endTag(ENV12, "Envelope");
		x.endDocument();
		return out.toString();
	}

	/** Reads the answer's body: a Fault, or the response element's first child. */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = new KXmlParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		if (!toStart(p, "Body")) {
			throw new XmlPullParserException("No SOAP Body in the answer");
		}
		p.nextTag();
		if ("Fault".equals(p.getName())) {
			bodyIn = new SoapFault(toStart(p, "Text") ? p.nextText() : "SOAP Fault");
		} else if (p.nextTag() == XmlPullParser.START_TAG) {
			bodyIn = readValue(p);
		}
	}

	private static boolean toStart(XmlPullParser p, String name) throws IOException, XmlPullParserException {
		int event;
		while ((event = p.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && name.equals(p.getName())) {
				return true;
			}
		}
		return false;
	}

	private Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(p.getNamespace(), "anyType");
				}
				PropertyInfo child = new PropertyInfo();
				child.setName(p.getName());
				child.setValue(readValue(p));
				object.addProperty(child);
			} else {
				text.append(p.getText());
			}
		}
		return object != null ? object : text.toString();
	}
}
