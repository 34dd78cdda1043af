package org.taltara.p3p.document.dataschema;

import java.net.MalformedURLException;
import java.net.URL;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.taltara.util.uri.UriUtils;

/**
 * This class represents the base data schema defined by the P3P specification which may be used in any natural person's volume of data.
 * A schema of this class is thus not contained in volumesof data, but as other data schemas always be a parent of volumes of data.
 * For getting a representation of this special data schema the static getInstance() method may be called. 
 */
class P3pBaseDataSchema extends DataSchema {

	private static final String P3P_BASE_DATA_SCHEMA_LOCAL_COPY_FILENAME = "org/taltara/p3p/document/dataschema/p3pBaseDataSchema.ds";

	private static P3pBaseDataSchema instance;

	/**
	 * This constructor is private to ensure the singleton property of P3pBaseDataSchema, which ensured you must the
	 * getInstance() method for retrieving a P3pBaseDataSchema instance. 
	 */
	private P3pBaseDataSchema() {
		super(getP3pBaseDataSchemaUri());
	}

	/**
	 * @return Returns a DataSchema object representing the base data schema.
	 */
	static P3pBaseDataSchema getInstance() {
		if (instance==null)
			instance = new P3pBaseDataSchema();
		return instance;
	}


	DataSchema getForReferencedDataElement(String dataElementName) throws MalformedURLException {
		 
	 	// Since the caller hast to ensure that dataElementName is in fact the name of a data element.
		// It either has to be from the base data element => base data schema or since we are only calling here in case
		// we do not have the volume of data reference the dataElement refers to,
		// the we are calling here with a reference to a custom data element\ data schema => Error

		if (! UriUtils.withoutAnchor(dataElementName).equals(DataSchema.P3P_BASE_DATA_SCHEMA_URI_STRING))
				throw new RuntimeException("Internal Error in P3pBaseDataSchema: Within the P3P base data schema there was a reference to a custom data schema?!?");
	 
		return this;

	}

	/**
	 * @see org.taltara.p3p.document.dataschema.DataSchema#initializeElement()
	 */
	void initializeElement() {
		SAXBuilder builder = new SAXBuilder();
		//The "local copy" is used for improved applications performance
		URL  p3pBaseDataSchemaFileUrl = ClassLoader.getSystemResource(P3P_BASE_DATA_SCHEMA_LOCAL_COPY_FILENAME);
		Document doc;
		if (p3pBaseDataSchemaFileUrl == null) {
			throw new RuntimeException("Internal error in class P3pBaseDataSchema:\n" +
			"P3P base data schema could not be read from "+P3P_BASE_DATA_SCHEMA_LOCAL_COPY_FILENAME+".");
		}
		try {
			doc = builder.build(p3pBaseDataSchemaFileUrl);
		}
		catch (JDOMException e) {
			throw new RuntimeException("Internal error in class P3pBaseDataSchema:\n" +
			p3pBaseDataSchemaFileUrl +", supposed to point to a local copy of the P3P base data schema, "+
			" could not be retrieved, or could not be parsed as a valid data schema.\nAn exception (instance of "+e.getClass()+
			") occured. Its message was:\n"+e.getMessage());
		}
		element = doc.getRootElement();	
	}

	/**
	 * @return Returns the URL representing the P3P base data schema.
	 */
	static private URL getP3pBaseDataSchemaUri() {
		try {
			return new URL (DataSchema.P3P_BASE_DATA_SCHEMA_URI_STRING);
		}
		catch ( MalformedURLException e ) {
			// should never happen..
			throw new RuntimeException("Internal error in class P3pDataSchema:\n" +
			"DataSchema.P3P_BASE_DATA_SCHEMA_URI_STRING was no valid URL string!");
		}
	}
}
