/*
 * Parses a plist with the JDK SAX parser into a flat map, pairing each key element's text with the
 * text of the string element that follows it. One anonymous handler keeps the running element text
 * and the pending key between callbacks. Any other element, such as dict, only resets the buffer.
 */
package com.jalvilix.android.player.util;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a plist of texts, <dict><key>K</key><string>V</string>...</dict>, into a map from key
 * to string.
 */
public class PlistParse {

	public PlistParse(){
	}

	public HashMap<String, String> parsePlistCodes(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		final HashMap<String, String> result = new HashMap<String, String>();
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		parser.parse(new InputSource(in), new DefaultHandler() {
			private StringBuilder text = new StringBuilder();
			private String key = null;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Clearing at every start tag keeps whitespace and text from enclosing elements
				// out of the value.
				text.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// The parser may deliver one element's text in several chunks, so they are
				// appended rather than assigned.
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if ("key".equals(qName)) {
					key = text.toString();
				} else if ("string".equals(qName) && key != null) {
					result.put(key, text.toString());
					key = null;
				}
				text.setLength(0);
			}

			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// The plist DOCTYPE names a remote DTD; it is not needed to read the texts.
				return new InputSource(new java.io.StringReader(""));
			}
		});
		return result;
	}
}
