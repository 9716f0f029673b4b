/*
 * Defines the foto table: its name, the column list used by queries, and the statements that
 * create and drop it.
 */
package br.com.selteren.cpmtracking.dasa.db.model.objeto.foto;

@SuppressWarnings("unused")
public class FotoObjetoSQLHelper {
	public final static String TABELA = "foto";

	public static String[] arrCols() {
		// Holds the same columns as create(), in a different order, which is harmless because
		// lookups are by name.
		String[] arr = {
			"_id",
			"idMov",
			"idSol",
			"idForm",
            "idRotaPonto",
			"idObjeto",
			"numObjeto",
			"parte",
			"partes",
			"tamanho",
			"foto",
			"operacaoMobile",
			"numCaixa",
            "idSolItens",
			"situacao",
			"sincronizar",
			"tipoFoto"
		};

		return arr;
	}

	public static String create() {
		// _id autoincrements, so inserts without _id get a new, increasing key.
		String sql = "CREATE TABLE " + TABELA + "("
				+ "_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "idMov integer, "
				+ "idSol integer, "
				+ "idForm integer, "
				+ "idRotaPonto integer, "
				+ "idObjeto integer, "
				+ "numObjeto text, "
				+ "parte integer, "
				+ "partes integer, "
				+ "tamanho integer, "
				+ "foto text, "
				+ "numCaixa text, "
                + "idSolItens integer, "
				+ "situacao integer, "
				+ "sincronizar integer, "
				+ "operacaoMobile text, "
				+ "tipoFoto integer "
				+ ");";

		return sql;
	}

	public static String drop() {
		// IF EXISTS keeps the drop from failing when the table is absent.
		String sql = "DROP TABLE IF EXISTS " + TABELA + ";";
		return sql;
	}
}
