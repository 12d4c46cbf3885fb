// Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): writes the request as a SOAP 1.1 envelope and
// reads the answer's body into SoapObjects. The request is always written the .NET way, each
// property an element in the method's namespace; a null property is an empty element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The answer's first property: the method's result. */
	public Object getResponse() {
		// An answer with no properties throws here, where ksoap2 gives null. With several
		// properties only the first is returned, where ksoap2 returns them all.
		return ((SoapObject) bodyIn).getProperty(0);
	}

	/** Used by the transport: the request, as XML. */
	public void write(OutputStream out) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
		xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.names.get(i);
			Object value = request.getProperty(i);
			xml.append('<').append(name).append('>').append(value == null ? "" : escape(String.valueOf(value))).append("</").append(name).append('>');
		}
		xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
		out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Used by the transport: reads the answer; a SOAP Fault throws. */
	public void parse(InputStream in) throws IOException {
		Element response;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
			response = firstElement(body.getFirstChild());
		} catch (Exception e) {
			throw new IOException("The SOAP answer can't be read", e);
		}
		if (response == null) throw new IOException("The SOAP answer has an empty body");
		if (response.getLocalName().equals("Fault")) throw new IOException("SOAP Fault: " + response.getTextContent().trim());
		bodyIn = read(response);
	}

	private static Element firstElement(Node node) {
		while (node != null && !(node instanceof Element)) node = node.getNextSibling();
		return (Element) node;
	}

	private static Object read(Element element) {
		Element child = firstElement(element.getFirstChild());
		if (child == null) return element.getTextContent();
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (; child != null; child = firstElement(child.getNextSibling())) object.addProperty(child.getLocalName(), read(child));
		return object;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
