/*
 * Names the translation table and its columns: the text code is the primary key, so each code
 * holds exactly one translated text.
 */
package be.obravia.smstiming.data.tables;

import obravia.data.modelbased.AbstractTable;

/**
 * Synced texts, keyed by their code.
 */
public class TranslationTable extends AbstractTable {

	@Override
	public String getTableName() {
		return "T_TRANSLATION";
	}

	@Override
	protected String getColumns() {
		return "_id TEXT PRIMARY KEY, F_TL_TRANSLATION TEXT";
	}
}
