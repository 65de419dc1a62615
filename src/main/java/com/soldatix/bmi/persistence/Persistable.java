/*
 * Base for stored model objects: it holds the string id that equality and hashing rely on, and its
 * nested SQL class supplies the keyword and type fragments that the table definitions concatenate.
 */
package com.soldatix.bmi.persistence;

/**
 * Persistable data model object.
 * 
 */
public abstract class Persistable implements IPersistable {
	static final String SPACE = " ";

	public class SQL {

		public static final String CREATE_TABLE = "CREATE" + SPACE + "TABLE"
				+ SPACE;

		static final String INSERT_INTO = "INSERT INTO ";

		static final String VALUES = " VALUES ";

		public static final String TYPE_INTEGER = " INTEGER";

		public static final String TYPE_FLOAT = " FLOAT";

		static final String TYPE_TEXT = " TEXT";

		static final String TYPE_DATE = " DATE";

		public static final String PRIMARY_KEY = "  NOT NULL PRIMARY KEY AUTOINCREMENT ";

		static final String BINDING = "?";

	}

	private String id;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		// Two objects are equal only when both ids are non-null and equal and the simple class
		// names match, so a Result and a ChildResult that share id "5" differ.
		return (o == null || !(o instanceof Persistable) || id == null || !this
			.getClass().getSimpleName()
				.equals(o.getClass().getSimpleName())) ? false : id
					.equals(((Persistable) o).id);
	}

	@Override
	public int hashCode() {
		int idAsInt = 0;
		try {
			// An id of "12" hashes to 12 and a null id hashes to 0. Equal objects share an id, so
			// their hashes match.
			idAsInt = id != null ? Integer.parseInt(id) : 0;
		} catch (Exception e) {
			// non-numeric ids hash to 0
		}
		return idAsInt;
	}
}
