// Stand-in for ksoap2, which no registry here serves: a small SOAP 1.1 client with only the members
// that the app calls, written from its callers. This is the envelope's base: the version and the
// request and answer bodies.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyOut;
	public Object bodyIn;

	/**
	 * The version is ignored, so the envelope is always SOAP 1.1. ksoap2 uses the version to pick
	 * the envelope's namespaces.
	 */
	public SoapEnvelope(int version) {
	}
}
