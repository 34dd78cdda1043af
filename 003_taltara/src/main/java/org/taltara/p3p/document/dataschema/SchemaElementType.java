package org.taltara.p3p.document.dataschema;

/**
 * Class for creating representations of element types occuring in P3P data schemas.
 * Those may be either DATA-DEFs or DATA-STRUCTs, and this class has two public static instances representing them.
 */
class SchemaElementType {
	
	/** Used for the representation of DATA-DEF elements in P3P data schemas.: "DATA-DEF". */
	public static final SchemaElementType DATA_DEF 		= new SchemaElementType("DATA-DEF");
	
	/** Used for the representation of DATA-STRUCT elements in P3P data schemas.: "DATA-STRUCT". */
	public static final SchemaElementType DATA_STRUCT 	= new SchemaElementType("DATA-STRUCT");
	
	/** String representing the element type, used for printing a SchemaElementType. */ 
	private final String stringRepresentation;
	
	/**
	 * Private constructor to inhibit creation of instances other than the two static instances published.
	 */
	private SchemaElementType(String stringRep) {
		stringRepresentation = stringRep;
	}
	
	/**
	 * Returns a String representation of the SchemaElementType.
	 * @return Returnd the SchemaElemntType as String.
	 */
	public String toString() {
		return stringRepresentation;
	}

	/**
	 * Returns a String representation of the SchemaElementType.
	 * @return Returnd the SchemaElemntType as String.
	 */
	public String getName() {
		return stringRepresentation;
	}
}
