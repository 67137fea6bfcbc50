/*
 * Parses a metadata XML stream with SAX into a map of resource definitions and a list of
 * relationship definitions, which the two getters then return. The constructor runs the parse at
 * once, so a built instance already holds results, and a later parseMetadataFile call replaces
 * both fields. Errors from parser setup are wrapped in ResourceMetaDataException. Errors from
 * parsing or reading are also logged, and the file name appears only in those messages.
 */
package com.ibm.eic.metadata;

import com.ibm.eic.exceptions.ResourceMetaDataException;
import com.ibm.eic.utils.Log;
import com.ibm.eic.utils.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class MetadataParser {

	private static Log log = LogFactory.getLog(MetadataParser.class);
	private Map<String, ResourceDefinition> resources;
	private List<RelationshipDefinition> relationships;

	public MetadataParser(InputStream xmlFile_, String fileName)
			throws ResourceMetaDataException {
		parseMetadataFile(xmlFile_, fileName);
	}

	public void parseMetadataFile(InputStream xmlFile_, String fileName)
			throws ResourceMetaDataException {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = null;
		try {
			// do not resolve external entities from the metadata file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The features are set on the factory before the parser is created, so they apply to
			// the parser that it returns.
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new ResourceMetaDataException(e);
		} catch (SAXException e) {
			throw new ResourceMetaDataException(e);
		}
		ResourceMetadataHandler rmh = new ResourceMetadataHandler();
		try {
			// The handler collects everything during this call; its results are read only if the
			// parse finishes without an exception.
			parser.parse(xmlFile_, rmh);
		} catch (SAXException e) {
			log.error("Error happened when parsing: " + fileName, e);
			throw new ResourceMetaDataException(e, "Error happened when parsing: " + fileName);
		} catch (IOException e) {
			log.error("Error happened when processing: " + fileName, e);
			throw new ResourceMetaDataException(e, "Error happened when processing: " + fileName);
		}

		// When the parse throws, these assignments are skipped, so the fields keep whatever the
		// previous parse left.
		resources = rmh.getResources();
		relationships = rmh.getRelationships();
	}

	public Map<String, ResourceDefinition> getResources() {
		return resources;
	}

	public List<RelationshipDefinition> getRelationships() {
		return relationships;
	}
}
