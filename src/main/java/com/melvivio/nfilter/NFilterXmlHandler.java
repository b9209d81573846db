/*
 * Collects the text inside a pub element and returns it, trimmed, through getParsedData.
 * startElement resets the buffer and turns collection on, characters appends text while collection
 * is on, and endElement turns it off.
 */
package com.melvivio.nfilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML handler parse server connection data for Encryption
 * */
public class NFilterXmlHandler extends DefaultHandler {
	private boolean isPointTag = false;
	private String nfilter_pub_data;

	private enum Tags {
		nfilter, pub
	}

	public String getParsedData() {
		return nfilter_pub_data;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// valueOf throws IllegalArgumentException for any element name other than nfilter or pub.
		Tags element = Tags.valueOf(localName);

		switch (element) {
		case pub:
			String value = attributes.getValue("desc");

			nfilter_pub_data = "";
			isPointTag = true;

			break;

		default:
			break;
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		Tags element = Tags.valueOf(localName);

		switch (element) {
		case pub:
			isPointTag = false;
			nfilter_pub_data = nfilter_pub_data.trim();
			break;

		default:
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (isPointTag) {
			// Text is appended because characters may be called several times for one element.
			nfilter_pub_data += new String(ch, start, length);
		}
	}

}
