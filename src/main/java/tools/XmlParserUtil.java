/*
 * Parses XML files from the app's assets with SAX and collects, for each <indus> element, the
 * value of its first attribute as a name. Each of the three public methods opens a different
 * asset, runs a fresh handler over it, and copies the collected names into a String array. If
 * opening or parsing throws, the stack trace is printed and an empty array is returned.
 */
package tools;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析XML文件
 */
public class XmlParserUtil extends DefaultHandler {

	/**
	 * Appended to by endElement during parsing; getDataList hands back this same list.
	 */
	private List<IndusModel> indusList = new ArrayList<IndusModel>();

	/**
	 * Holds the model being built between an indus start tag and its end tag.
	 */
	IndusModel indusModel =new IndusModel();

	public List<IndusModel> getDataList() {

		return indusList;
	}
	/**
	 * A new handler is made for each call, so names never build up across calls or on this
	 * instance.
	 */
	public String[] getIndus(Activity context){
		String [] industrys = new String[0];

		AssetManager assets = context.getAssets();
		InputStream input;
		try {
			input = assets.open("indus_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = spf.newSAXParser();
			XmlParserUtil handler = new XmlParserUtil();
			parser.parse(input, handler);
			input.close();
			List<IndusModel> indusList = handler.getDataList();
			industrys = new String[indusList.size()];

			// Copies names in document order; a tag with no attributes gives a null entry.
			for (int i = 0; i < indusList.size(); i++){
				industrys[i] = indusList.get(i).getName();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return  industrys;
	}
	/**
	 * Same steps as getIndus, reading indus_advertise.xml.
	 */
	public String[] getAdvIndus(Activity context){
		String [] industrys = new String[0];

		AssetManager assets = context.getAssets();
		InputStream input;
		try {
			input = assets.open("indus_advertise.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = spf.newSAXParser();
			XmlParserUtil handler = new XmlParserUtil();
			parser.parse(input, handler);
			input.close();
			List<IndusModel> indusList = handler.getDataList();
			industrys = new String[indusList.size()];

			for (int i = 0; i < indusList.size(); i++){
				industrys[i] = indusList.get(i).getName();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return  industrys;
	}
	/**
	 * Same steps again for mem_birthtime.xml, whose entries must also be <indus> elements to be
	 * picked up.
	 */
	public String[] getMemBirthTime(Activity context){
		String [] industrys = new String[0];

		AssetManager assets = context.getAssets();
		InputStream input;
		try {
			input = assets.open("mem_birthtime.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser;
			parser = spf.newSAXParser();
			XmlParserUtil handler = new XmlParserUtil();
			parser.parse(input, handler);
			input.close();
			List<IndusModel> indusList = handler.getDataList();
			industrys = new String[indusList.size()];

			for (int i = 0; i < indusList.size(); i++){
				industrys[i] = indusList.get(i).getName();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return  industrys;
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	/**
	 * 读到开始标签时调用，遇到 <indus> 时新建一个模型
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("indus")) {
			indusModel = new IndusModel();
			// getValue(0) takes the first attribute whatever its name, and returns null when the
			// tag has none.
			indusModel.setName(attributes.getValue(0));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}

	/**
	 * 当读到结束标签的时候调用
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The model is added only on the closing tag, so each complete <indus> element contributes
		// one entry.
		if (qName.equals("indus")) {
			indusList.add(indusModel);
		}
	}

	/**
	 * A non-static inner class holding one name per <indus> element.
	 */
	public class IndusModel implements Serializable {
		private String name;

		public IndusModel(){}

		public IndusModel(String indus){
			super();
			this.name = indus;
		}

		public String getName() {
			return name;
		}

		public void setName(String indus) {
			this.name = indus;
		}

		@Override
		public String toString() {
			return "IndusModel [name=" + name  + "]";
		}

	}
}
