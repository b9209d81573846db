/*
 * Fetches an XML document from a URL on a background thread and parses it with NFilterXmlHandler
 * to get a public key string. doInBackground takes the URL as its first argument, stores the
 * parsed value in the publicKey field and also returns it. On any exception the field is set to ""
 * and the returned value stays "". The other lifecycle callbacks only call the AsyncTask defaults.
 */
package com.melvivio.nfilter.util;

import android.os.AsyncTask;

import com.melvivio.nfilter.NFilterXmlHandler;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NFAsyncTask extends AsyncTask<String, Integer, String> {

	
	/**
	 * 300 * 1000 = 300000, passed to HttpConnection.setTimeout before the stream is opened.
	 */
	private int timeout = 300* 1000;
	
	private String publicKey;
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(String... params) {
		
		// With no URL it returns "" without touching the field, so getPublicKey still returns
		// null.
		if ( params.length == 0 )
			return "";
		
		String url = params[0];
		// A local that hides the field; it changes only after parsing has fully succeeded.
		String publicKey = "";
		try {

			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			mySAXParserFactory.setNamespaceAware(true);
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			try {
				// Turning off external general and parameter entities stops the parser from
				// loading content that the fetched document points to elsewhere.
				myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			NFilterXmlHandler myXMLHandler = new NFilterXmlHandler();
			myXMLReader.setContentHandler(myXMLHandler);
            HttpConnection httpConnection = new HttpConnection();   
            httpConnection.setTimeout(timeout);
			InputSource myInputSource = new InputSource(httpConnection.getInputStream( url ));

			myXMLReader.parse(myInputSource);
			// The field is set before the local, so both hold the parsed value once parsing
			// succeeds.
			this.setPublicKey(myXMLHandler.getParsedData());		
			publicKey = myXMLHandler.getParsedData().toString();
		
		} catch (Exception e) {
			NFilterLOG.i("NFAsyncTask ", "doInBackground exception >> " + e);
			
			this.setPublicKey("");
		}
		
		NFilterLOG.i("NFAsyncTask ", "doInBackground end >> " + publicKey );
		
		return publicKey; 
	}
	
	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

}
