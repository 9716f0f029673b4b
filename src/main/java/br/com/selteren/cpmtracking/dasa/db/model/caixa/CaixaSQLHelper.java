package br.com.selteren.cpmtracking.dasa.db.model.caixa;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

/**
 * The "caixa" table: the boxes read at a point (columns of the Caixa bean). Every method opens its
 * own connection and closes it before returning.
 */
public class CaixaSQLHelper {

    public static final String TABELA = "caixa";

    protected static long update(Context con, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        long retorno = db.update(TABELA, values, where, args);
        db.close();
        return retorno;
    }

    protected static void delete(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        db.delete(TABELA, where, args);
        db.close();
    }

    public static String create() {
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, idMov integer, "
                + "idPonto integer, idRotaPonto integer, numCaixa text, tipo integer, situacao integer, "
                + "dtLeitura text, operacaoMobileCaixa text, tipoOperacao integer, tipoItemPrivado integer, "
                + "idSol integer, semEtiqueta integer, semLeitura integer, foto text, numLacre text, "
                + "codLeitura integer, naoPrevisto integer, ocorrMaterial integer, idTipoTemperatura integer, "
                + "temperatura text, tipoTemperatura text);";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
