package com.jalvilix.android.player.metadata;

import java.io.ByteArrayInputStream;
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

/**
 * The Class VastXmlParser.
 */
public class VastXmlParser {

    /** The Constant TAG. */
    public static final String TAG = "VastXmlParser";

    /**
     * Parses the vast xml.
     * 
     * @param trXmlInputStream the tr xml input stream
     * @param squence the squence
     * @return the vast
     * @throws ParserConfigurationException the parser configuration exception
     * @throws SAXException the SAX exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static Vast parseVastXml(InputStream trXmlInputStream, String squence) throws ParserConfigurationException,
            SAXException, IOException {
        // The default factory is not namespace aware, so localName can be empty. The handler
        // therefore falls back to qName.
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        final SAXParser parser = factory.newSAXParser();
        final XMLReader xmlreader = parser.getXMLReader();
        // Do not resolve external entities; parsers that lack these features go on as before.
        try {
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // feature not supported by this parser.
        }
        // The handler keeps only an Ad whose sequence attribute equals squence.
        final VastHander vastHander = new VastHander(squence);
        xmlreader.setContentHandler(vastHander);
        // This blocks until the whole stream is parsed. The stream is not closed here.
        xmlreader.parse(new InputSource(trXmlInputStream));
        // This is null when no Ad matched. If several matched, the last one to close wins.
        return vastHander.getResult();
    }

    /**
     * Parses the vast xml.
     * 
     * @param data the data
     * @param squence the squence
     * @return the vast
     * @throws ParserConfigurationException the parser configuration exception
     * @throws SAXException the SAX exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static Vast parseVastXml(byte[] data, String squence) throws ParserConfigurationException, SAXException,
            IOException {
        return parseVastXml(new ByteArrayInputStream(data), squence);
    }

    /**
     * The Class VastHander.
     */
    public static class VastHander extends DefaultHandler {

        /** The Constant TAG. */
        private static final String TAG = "MMPHander";
        /** The temp target. */
        private Vast temp;
        /** The buffer. */
        private StringBuffer buffer = new StringBuffer();
        /** The re. */
        private Vast re = null;
        /** The creative state. */
        private boolean creative = false;
        /** The linear state. */
        private boolean linear = false;
        /** The track event name. */
        private String trackEventName = null;
        /** The companion state. */
        private boolean companion = false;
        /** The target squence. */
        private String mSequence;

        /** Instantiates a new vast hander. **/
        public VastHander(String sqeunce) {
            mSequence = sqeunce;
        }

        /**
         * Start element.
         * 
         * @param namespaceURI the namespace uri
         * @param localName the local name
         * @param qName the q name
         * @param atts the atts
         * @throws SAXException the SAX exception
         * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
         *      org.xml.sax.Attributes)
         */
        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException {
            // localName is empty when the parser is not namespace aware, so qName is used instead.
            final String realName = (localName != null && localName.length() > 0) ? localName : qName;
            // The buffer is cleared at every start tag. An element's text is therefore what comes
            // after its last child tag, kept untrimmed.
            buffer.setLength(0);
            // An Ad with a missing or different sequence sets temp to null. Every child is then
            // ignored until the next matching Ad.
            if (realName.equals("Ad")) {
                String sequence = atts.getValue("sequence");
                // only parse squence is match.
                if (sequence != null && sequence.equals(mSequence)) {
                    System.out.println("find ad");
                    temp = new Vast();
                } else {
                    temp = null;
                }
            } else if (temp == null) {
                // ignore for now.
            } else if (realName.equals("Impression")) {
                // ignore for now.
            } else if (realName.equals("Creative")) {
                creative = true;
            } else if (creative && realName.equals("Linear")) {
                linear = true;
            } else if (linear && realName.equals("Tracking")) {
                // The event name is held until the matching end tag. A Tracking without an event
                // attribute leaves it null, and its URL is then skipped.
                this.trackEventName = atts.getValue("event");
            } else if (realName.equals("Companion")) {
                companion = true;
                temp.companion_width = atts.getValue("width");
                temp.companion_height = atts.getValue("height");
            } else if (companion && realName.equals("StaticResource")) {
                temp.static_type = atts.getValue("creativeType");
            } else if (companion && realName.equals("Tracking")) {
                this.trackEventName = atts.getValue("event");
            }
        }

        /**
         * End element.
         * 
         * @param uri the uri
         * @param localName the local name
         * @param qName the q name
         * @throws SAXException the SAX exception
         * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            final String realName = (localName != null && localName.length() > 0) ? localName : qName;
            if (realName.equals("Ad")) {
                if (temp != null) {
                    // prepare() runs at the Ad end tag, so the duration, tracking events and
                    // impression gathered inside this Ad are all set when the timeline is built.
                    temp.prepare();
                    re = temp;
                    temp = null;
                }
            } else if (temp == null) {
                // ignore for now.
            } else if (realName.equals("Impression")) {
                // This is stored in a static field shared by all Vast objects. A later Impression
                // in the same Ad overwrites it.
                Vast.impression_url = buffer.toString();
            } else if (realName.equals("Error")) {
                Vast.error_url = buffer.toString();
            } else if (realName.equals("Creative")) {
                creative = false;
            } else if (creative && realName.equals("Linear")) {
                linear = false;
            } else if (linear && realName.equals("Duration")) {
                temp.duration = buffer.toString();
            } else if (linear && realName.equals("Tracking") && this.trackEventName != null) {
                temp.addVideoTrackingEvent(this.trackEventName, buffer.toString());
                // The name is cleared so that a following Tracking without an event attribute
                // cannot reuse it.
                this.trackEventName = null;
            } else if (linear && realName.equals("ClickThrough")) {
                temp.addClickThrough(buffer.toString());
            } else if (linear && realName.equals("MediaFile")) {
                temp.addMediaFile(buffer.toString());
            } else if (realName.equals("Companion")) {
                companion = false;
            } else if (companion && realName.equals("StaticResource")) {
                temp.static_resource = buffer.toString();
            } else if (companion && realName.equals("Tracking") && this.trackEventName != null) {
                temp.addCompanionTrackingEvent(this.trackEventName, buffer.toString());
                this.trackEventName = null;
            } else if (companion && realName.equals("CompanionClickTracking")) {
                temp.companion_click_tracking = buffer.toString();
            }
        }

        /**
         * Characters.
         * 
         * @param ch the ch
         * @param start the start
         * @param length the length
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
         */
        @Override
        public void characters(char[] ch, int start, int length) {
            // SAX may deliver one text node in several chunks, so the chunks are appended rather
            // than assigned.
            this.buffer.append(ch, start, length);
        }

        /**
         * Gets the result.
         * 
         * @return the result
         */
        public Vast getResult() {
            return re;
        }
    }
}
