/*
 * Turns a catalogue XML document into a list of MagazineXML objects in one pull-parser pass. An
 * Issue start tag creates the current object and fills it from its id, version, name and lang
 * attributes. Child elements copy their text into that object, and the Issue end tag appends it to
 * the list. The list is created on the initial START_DOCUMENT event, which the loop sees before
 * any tag. Any exception is rethrown as a RuntimeException.
 */
package com.calvevio.buttonview.Parser;

import android.util.Xml;

import com.calvevio.buttonview.MagazineXML;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MagazineXMLParser {

	private StringReader in;

	public MagazineXMLParser(StringReader url) {
		super();
		this.in = url;

	}

	public List<MagazineXML> parse() {

		List<MagazineXML> magazines = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(this.in);
			int evento = parser.getEventType();
			MagazineXML magazineActual = null;

			while (evento != XmlPullParser.END_DOCUMENT) {
				switch (evento) {
				case XmlPullParser.START_DOCUMENT:

					magazines = new ArrayList<MagazineXML>();
					break;
				case XmlPullParser.START_TAG:
					String etiqueta = parser.getName();

					if (etiqueta.equals("Issue")) {
						magazineActual = new MagazineXML();
						String id = parser.getAttributeValue(null, "id");
						magazineActual.setMagazineID(id);
						
						String version = parser.getAttributeValue(null, "version");
						magazineActual.setVersion(version);
						
						String name = parser.getAttributeValue(null, "name");
						// The name attribute is URL-decoded as UTF-8 before it is stored as the
						// zip value.
						magazineActual.setZip(URLDecoder.decode(name, "UTF-8"));
						String language = parser.getAttributeValue(null, "lang");
						magazineActual.setLanguage(language);

					} else if (etiqueta.equals("urlpreview1")) {
						// These preview and summary_page branches come before the null check
						// below, so they rely on an Issue having started.
						magazineActual.setPreviewImage1(parser.nextText());
					} else if (etiqueta.equals("urlpreview2")) {
						magazineActual.setPreviewImage2(parser.nextText());
					} else if (etiqueta.equals("urlpreview3")) {
						magazineActual.setPreviewImage3(parser.nextText());
					} else if (etiqueta.equals("summary_page")) {
						// The summary page text must be a plain integer; anything else throws, and
						// the catch below rethrows it.
						magazineActual.setSummaryPage(Integer.parseInt(parser.nextText()));
					} else {
						// The remaining known children are applied only once an Issue has started;
						// unknown tags are ignored.
						if (magazineActual != null) {
							if (etiqueta.equals("magazine")) {
								magazineActual.setMagazine(parser.nextText());
							} else if (etiqueta.equals("token")) {
								magazineActual.setToken(parser.nextText());
							} else if (etiqueta.equals("title")) {
								magazineActual.setTitle(parser.nextText());
							} else if (etiqueta.equals("url")) {

								magazineActual.setUrl(parser.nextText());

							} else if (etiqueta.equals("date")) {
								magazineActual.setDate(parser.nextText());
							} else if (etiqueta.equals("number")) {
								magazineActual.setNumber(parser.nextText());
							} else if (etiqueta.equals("cover_thumb")) {
								magazineActual.setCover_thumb(parser.nextText());

							} else if (etiqueta.equals("coverimage_thumb_vertical")) {
								magazineActual.setCover_thumb_vertical(parser.nextText());

							}else if (etiqueta.equals("newsstand_img")) {
								magazineActual.setNewsstand_img(parser.nextText());

							} else if (etiqueta.equals("summary")) {
								magazineActual.setSummary(parser.nextText());
							}

						}

					}
					break;
				case XmlPullParser.END_TAG:
					etiqueta = parser.getName();
					// Issues are appended in document order as each one closes.
					if (etiqueta.equals("Issue") && magazineActual != null) {
						magazines.add(magazineActual);
					}

					break;
				}
				evento = parser.next();
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return magazines;
	}

}
