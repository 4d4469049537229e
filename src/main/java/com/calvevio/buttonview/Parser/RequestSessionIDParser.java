/*
 * Extracts a login outcome from an XML response with a pull parser. The first sessionID element
 * ends parsing at once with a success pair. Each code element records a failure pair, and a later
 * code overwrites an earlier one. status text is read and thrown away. Any exception is rethrown
 * as a RuntimeException.
 */
package com.calvevio.buttonview.Parser;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class RequestSessionIDParser {
	
	private StringReader in;

	public RequestSessionIDParser(StringReader url) {
		super();
		this.in = url;

	}

	/**
	 * Returns {"1", sessionID} as soon as a sessionID element is read. Reaching the end of the
	 * document returns {"0", code} when a code element was read, else null.
	 */
	public String[] parse() {

		XmlPullParser parser = Xml.newPullParser();
		String[] resposta = new String[2];
		try {
			parser.setInput(this.in);
			int evento = parser.getEventType();
			

			while (evento != XmlPullParser.END_DOCUMENT) {
				switch (evento) {
				case XmlPullParser.START_TAG:
					String etiqueta = parser.getName();

					if (etiqueta.equals("status")) {
						// Reads past the status text so it is neither used nor mistaken for
						// another element.
						parser.nextText();
					}

					else if (etiqueta.equals("sessionID")) {
						// A sessionID wins even after an earlier code, because it overwrites both
						// slots and returns at once.
						String sessionID = parser.nextText();
						resposta[0] = "1";
						resposta[1] = sessionID;
						return resposta;
					}

					else if (etiqueta.equals("code")) {
						String error = parser.nextText();
						resposta[0] = "0";
						// Only codes B1 to B11 are copied into resposta[1]; any other code still
						// sets resposta[0] to "0" but leaves resposta[1] as it was, null unless an
						// earlier code set it.
						if (error.equals("B1")) {
							resposta[1] = error;
						} else if (error.equals("B2")) {
							resposta[1] = error;
						} else if (error.equals("B3")) {
							resposta[1] = error;

						} else if (error.equals("B4")) {
							resposta[1] = error;

						} else if (error.equals("B5")) {
							resposta[1] = error;

						} else if (error.equals("B6")) {
							resposta[1] = error;

						} else if (error.equals("B7")) {
							resposta[1] = error;

						} else if (error.equals("B8")) {

							resposta[1] = error;

						} else if (error.equals("B9")) {
							resposta[1] = error;

						} else if (error.equals("B10")) {
							resposta[1] = error;

						} else if (error.equals("B11")) {
							resposta[1] = error;

						}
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
		return resposta[0] != null ? resposta : null;
	}
}
