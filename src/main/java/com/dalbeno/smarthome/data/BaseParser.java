/*
 * Base class for SAX handlers that parse an XML string. A subclass implements parse and receives
 * startDocument, startElement, characters, endElement and endDocument while parserXml streams the
 * text through it. parserXml builds a new reader on each call, turns off external entity expansion
 * where the reader supports it, installs the handler and parses the whole string. Redeclaring the
 * DefaultHandler callbacks as abstract makes every subclass implement all five instead of
 * inheriting empty defaults.
 */
package com.dalbeno.smarthome.data;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseParser extends DefaultHandler {
	  /**
	   * Parsing is synchronous, and any parse error reaches the caller unchanged. Null or empty
	   * text returns before any callback, not even startDocument.
	   */
	  public static void parserXml(BaseParser baseHandler, String xmlString)
	      throws Exception{
	    if(xmlString == null || xmlString.length() == 0){   // 字符串为空，直接返回
	      return;
	    }
	    SAXParserFactory factory = SAXParserFactory.newInstance();
	    SAXParser parser = factory.newSAXParser();
	    XMLReader xmlReader = parser.getXMLReader();
	    // 禁止解析外部实体，解析器不支持时忽略
	    try {
	      xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (SAXException e) {
	      // 忽略
	    }
	    // The handler must be installed before parse; a reader with no content handler drops every
	    // content event.
	    xmlReader.setContentHandler(baseHandler);
	    StringReader read = new StringReader(xmlString);
	    InputSource source = new InputSource(read);
	    xmlReader.parse(source);
	    read.close();
	  }
	  
	  /**
	   * 解析XML
	   */
	  public abstract boolean parse(String xmlString);
	  
	  public abstract void startElement(String uri, String localName, 
	      String qName, Attributes attributes) throws SAXException;
	  
	  public abstract void endElement(String uri, 
	      String localName, String qName) throws SAXException;
	  
	  /**
	   * Text inside one element can arrive split across several calls, so an implementation has to
	   * join the pieces.
	   */
	  public abstract void characters(char[] ch, int start, int length) 
	      throws SAXException;
	  
	  public abstract void startDocument() throws SAXException;
	  
	  public abstract void endDocument() throws SAXException;
	  
	}
