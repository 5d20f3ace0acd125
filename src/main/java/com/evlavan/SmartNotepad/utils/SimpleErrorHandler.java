/*
 * SAX error handler that logs warnings, recoverable errors and fatal errors the same way at debug
 * level, and never rethrows.
 */
package com.evlavan.SmartNotepad.utils;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

// error during the parsing of an XML document
public class SimpleErrorHandler implements ErrorHandler {
	
	private final static String LOG_TAG1 = "SimpleErrorHandler";
	private final static String LOG_TAG2 = "SmartNotes";
	
	// warning condition 
	@Override
	public void warning(SAXParseException exception) {
		Logger.d(LOG_TAG1, LOG_TAG2, "SAXParseException() : " + exception.getMessage());
	}

	// error condition 
	@Override
	public void error(SAXParseException exception) {
		// Because nothing is rethrown, a validity error does not end the parse; the parser
		// continues.
		Logger.d(LOG_TAG1, LOG_TAG2, "SAXParseException() : " + exception.getMessage());
	}

	// fatalError condition 
	@Override
	public void fatalError(SAXParseException exception) {
		// Swallowing the exception here does not make the document usable, because the SAX
		// contract lets the parser stop after a fatal error.
		Logger.d(LOG_TAG1, LOG_TAG2, "SAXParseException() : " + exception.getMessage());
	}
	
}
