/*
 * SQLite open helper for the home-route database: it creates three tables from their helper
 * classes on first open and, when the version changes, drops all three and creates them again.
 * FolhaRotinaPontoAtendimentoQuery builds a new instance of it on every call to get a readable or
 * writable handle.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.folhaRotinaPonto.FolhaRotinaPontoAtendimentoHelper;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento.PontoAtendimentoHelper;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar.RotaDomiciliarHelper;

public class DataBaseDomiciliar extends SQLiteOpenHelper {

    /**
     * Raising this value triggers onUpgrade, which discards every stored row.
     */
    private static final int VERSAO = 1;
    /**
     * Passed to the superclass as the database name, not a table name.
     */
    private static final String TABELA = "db_domiciliar";

    public DataBaseDomiciliar(Context context) {
        super(context, TABELA, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        /**Tabelas**/
        db.execSQL(FolhaRotinaPontoAtendimentoHelper.create());
        db.execSQL(PontoAtendimentoHelper.create());
        db.execSQL(RotaDomiciliarHelper.create());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        /**Tabelas**/
        db.execSQL(FolhaRotinaPontoAtendimentoHelper.drop());
        db.execSQL(PontoAtendimentoHelper.drop());
        db.execSQL(RotaDomiciliarHelper.drop());

        // Recreates the tables after the drops so the schema matches a fresh install.
        onCreate(db);
    }
}
