/*
 * Parses an MMP XML stream with SAX into an MMPInfo. parseMMPXml configures the parser, attaches a
 * fresh handler and returns what that handler built. The handler keeps one text buffer, cleared at
 * every start tag, so each end tag reads the text gathered since the last start tag. An MMPInfo is
 * created at MediaFiles, one video entry at each MediaFile and one companion at each Companion;
 * each entry is added to the result at its end tag if it passes its checks.
 */
package com.jalvilix.android.player.mmp;

import com.jalvilix.android.player.companion.Companion;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MMpXmlParse {
	public static final String TAG = "MMpXmlParse";
	
	public MMPInfo parseMMPXml(InputStream trXmlInputStream)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler matches elements by localName, which only a namespace-aware parser fills.
		factory.setNamespaceAware(true);
		// Do not resolve external entities from the downloaded XML; ignored where unsupported
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SAXParser parser = factory.newSAXParser();
		XMLReader xmlreader = parser.getXMLReader();
		
		// A new handler per call, so no parsing state carries over between documents.
		MMPHander mmpHander = new MMPHander();
		xmlreader.setContentHandler(mmpHander);
		xmlreader.parse(new InputSource(trXmlInputStream));
		
		// Null when the document has no MediaFiles element.
		return mmpHander.getResult();
	}

	public class MMPHander extends DefaultHandler {
		private static final String TAG = "MMPHander";
		
		private StringBuffer buffer = new StringBuffer();
		private MMPInfo result = null;
		private MMPVideoInfo current = null;

		private boolean mStartCompanionAd = false;
		private Companion mCurrentCompanion = null;
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Clearing here means text read at an end tag holds only what came after the most
			// recent start tag.
			buffer.setLength(0);
			if (localName.equals("MediaFiles")) {
				result = new MMPInfo();
			} else if (localName.equals("MediaFile")) {
				current = new MMPVideoInfo();
				// If any numeric attribute is missing or not a number, current is set to null and
				// endElement then drops this entry.
				try {
					current.bitrate = Integer.parseInt(atts.getValue("bitrate"));
					current.delivery = atts.getValue("delivery");
					current.type = atts.getValue("type");
					current.bitrate = Integer.parseInt(atts.getValue("bitrate"));
					current.width = Integer.parseInt(atts.getValue("width"));
					current.height = Integer.parseInt(atts.getValue("height"));
				} catch (Exception e) {
					e.printStackTrace();
					current = null;
				}
			} else if(localName.equals("CompanionAds")) {
				mStartCompanionAd = true;
			} else if(localName.equals("Companion")) {
				mCurrentCompanion = new Companion(1);
				mCurrentCompanion.setM_id(atts.getValue("id"));
				mCurrentCompanion.setM_width(atts.getValue("width"));
				mCurrentCompanion.setM_height(atts.getValue("height"));
			} else if(localName.equals("StaticResource")) {
				// The creative type is recorded only once some Companion has been opened.
				if(mCurrentCompanion != null){
					mCurrentCompanion.setM_static_type(atts.getValue("creativeType"));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equals("MediaFile")) {
				if(current != null){
					// The element text, the video URL, is stored exactly as read, including any
					// surrounding whitespace.
					current.url = buffer.toString();
					this.result.addOneVideo(current);
				}
			} else if(localName.equals("CompanionAds")) {
				mStartCompanionAd = false;
			} else if(localName.equals("Companion")) {
				// Only companions that report themselves valid are added to the result.
				if(mCurrentCompanion != null && mCurrentCompanion.isValid()){
					result.addOneCompanion(mCurrentCompanion);
				}
			} else if(localName.equals("StaticResource")) {
				if(mCurrentCompanion != null){
					mCurrentCompanion.setM_static_resource(buffer.toString());
				}
			} else if(localName.equals("CompanionClickThrough")) {
				if(mCurrentCompanion != null){
					mCurrentCompanion.setM_click_url(buffer.toString());
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may deliver one element's text in several chunks, so the chunks are appended
			// rather than replaced.
			this.buffer.append(ch, start, length);
		}

		public MMPInfo getResult() {
			return result;
		}
	}
}
