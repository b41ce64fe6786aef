/*
 * Downloads one DFXP caption document over HTTP and turns it into the sorted entry list that
 * CcBase searches. load starts the request once. The reader callbacks then either parse the stream
 * with a SAX handler and publish ccs, max_index and the first and last times, or mark the track as
 * failed. CcHander collects the text of each p element together with its begin and end attributes.
 */
package com.jalvilix.android.player.cc;

import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.SimpleHttp;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CcDfxp extends CcBase implements SimpleHttp.HttpInputStreamReader {
	private String xml_url;

	public CcDfxp(String lan, String url) {
		super(lan);
		this.xml_url = url;
	}

	public void load() {
		super.load();
		// Only a track that was never loaded starts a request; once the status is LOADING, LOADED
		// or ERROR, further calls do nothing, so a failed download is not retried here.
		if (load_status == LOAD_STATUS_NO_LOAD) {

			load_status = LOAD_STATUS_LOADING;
			SimpleHttp http = new SimpleHttp(false, "", this);
			http.execute(this.xml_url);
		}
	}

	@Override
	public String httpInputReady(String cId, InputStream input) {
		try {
			// parse the xml steam
			XMLReader xmlreader = this.initializeReader();
			CcHander ccHandler = new CcHander();
			xmlreader.setContentHandler(ccHandler);
			xmlreader.parse(new InputSource(input));
			// ccs is assigned only after a full parse, so getCc keeps returning null while loading
			// or after an error.
			ccs = new Vector<RawCc>(ccHandler.getAllCc());

			max_index = ccs.size();

			// An empty list leaves both times at 0.
			if (ccs.size() > 0) {
				first_cc_time = ccs.get(0).begin;
				last_cc_time = ccs.get(ccs.size() - 1).end;
			}

			load_status = LOAD_STATUS_LOADED;
		} catch (Exception e) {
			load_status = LOAD_STATUS_ERROR;
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public String httpInputException(String cId, Exception e) {
		load_status = LOAD_STATUS_ERROR;
		return "";
	}

	private XMLReader initializeReader() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler matches elements by localName, which only a namespace-aware parser fills.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xmlreader = parser.getXMLReader();
		// never resolve external entities from the downloaded document
		try {
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException ignored) {
			// feature not supported by this parser, the entity resolver below still applies
		}
		// Any entity that is still requested resolves to empty text instead of being fetched.
		xmlreader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return xmlreader;
	}

	class CcHander extends DefaultHandler {
		private static final String TAG = "CcHander";
		private StringBuffer buffer = new StringBuffer();
		boolean isP = false;
		String begin = null;
		String end = null;
		List<RawCc> ccs = new ArrayList<RawCc>();
		private boolean isSpan = false;

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
			// A missing begin or end attribute comes back as null, which later makes that entry
			// invalid.
			if (localName.equals("p")) {
				buffer.setLength(0);
				begin = atts.getValue("begin");
				end = atts.getValue("end");
				isP = true;
			} else if (localName.equals("body")) {
				// Each body start discards the entries collected so far, so only the last body's
				// entries are kept.
				ccs = new ArrayList<RawCc>();
			} else if (localName.equals("span") && isP) {
				isSpan = true;
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equals("p")) {
				// Built from the raw attribute strings; entries whose times do not parse are
				// dropped.
				RawCc rc = new RawCc(begin, end, buffer.toString());
				if (rc.isValid()) {
					ccs.add(rc);
				}
				isSpan = false;
				isP = false;
			} else if (localName.equals("span")) {
				// Text after a closing span is still collected, because isP stays true until the p
				// ends.
				isSpan = false;
			} else if (localName.equals("body")) {
				// Entries are sorted only here, at the end of body.
				Collections.sort(this.ccs, new CcComparetor());

				for (RawCc rc : ccs) {
					long s = rc.begin;
					JalvilixDebuger.d(TAG, "B:" + rc.begin + ",E:" + rc.end + ",cc:" + rc.cc);
					long t = rc.end;
				}
				isSpan = false;
				isP = false;
			}

		}

		public void characters(char[] ch, int start, int length) {
			// Whitespace and the text of nested elements inside p are appended too.
			if (isP || isSpan) {
				buffer.append(ch, start, length);
			}
		}

		public List<RawCc> getAllCc() {
			return ccs;
		}

	}
}
