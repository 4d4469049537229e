/*
 * Reads an XML response with a pull parser and reduces it to one string. It returns "OK" when a
 * status element holds 1; otherwise it returns the text of the first code element, or null if
 * neither appears. Any parsing failure is rethrown as a RuntimeException.
 */
package com.calvevio.buttonview.Parser;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class CheckAppInstallConnection {
	
	private StringReader in;

	public CheckAppInstallConnection(StringReader url) {
		super();
		this.in = url;

	}
	
	public String parse() {

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(this.in);
			int evento = parser.getEventType();

			while (evento != XmlPullParser.END_DOCUMENT) {
				switch (evento) {
				case XmlPullParser.START_TAG:
					String etiqueta = parser.getName();

					if (etiqueta.equals("status")) {
						String statusResponse = parser.nextText();
						if (statusResponse.equals("1")){
							return "OK";
						}
					}
					
					// A status other than 1 does not stop the scan, so a later code element can
					// still supply the result.
					if (etiqueta.equals("code")) {
						return parser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					etiqueta = parser.getName();
					break;
				}
				evento = parser.next();
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	
	}
	
	
	
}
