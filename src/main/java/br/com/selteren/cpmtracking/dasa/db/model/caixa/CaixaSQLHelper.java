/*
 * Maps the Caixa bean to and from rows of the "caixa" table and runs insert, query, update and
 * delete on it. The protected methods take a where clause and bound arguments, which CaixaModel
 * builds from idMov, idSol, numCaixa or _id. setValuesData supplies the same column set to both
 * insert and update. create and drop return the DDL strings used when the schema is built.
 */
package br.com.selteren.cpmtracking.dasa.db.model.caixa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.Caixa;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The "caixa" table: the boxes read at a point (columns of the Caixa bean). Every method opens its
 * own connection and closes it before returning.
 */
public class CaixaSQLHelper {

    /**
     * This name is shared by the DDL and every query, so changing it renames the table in both
     * places at once.
     */
    public static final String TABELA = "caixa";

    /**
     * Returns the row id that SQLiteDatabase.insert gives back, or -1 when the insert fails;
     * CaixaModel.inserir passes it on unchanged.
     */
    protected static long insert(Context con, ContentValues values) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        long id = db.insert(TABELA, null, values);
        db.close();
        return id;
    }

    /**
     * Reads each column by name, so the column order in the DDL does not matter, but every name
     * read here must exist in the table. A missing name yields index -1 and the read fails.
     */
    protected static List<Caixa> listar(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getReadableDatabase();
        // A null column list selects every column. Ordering by _id keeps rows in insertion order,
        // since _id is AUTOINCREMENT.
        Cursor c = db.query(TABELA, null, where, args, null, null, "_id");
        List<Caixa> lista = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext visits every row; an empty result
        // gives an empty list, never null.
        while (c.moveToNext()) {
            Caixa cx = new Caixa();
            cx.set_id(c.getInt(c.getColumnIndex("_id")));
            cx.setIdMov(c.getInt(c.getColumnIndex("idMov")));
            cx.setIdPonto(c.getInt(c.getColumnIndex("idPonto")));
            cx.setIdRotaPonto(c.getInt(c.getColumnIndex("idRotaPonto")));
            cx.setNumCaixa(c.getString(c.getColumnIndex("numCaixa")));
            cx.setTipo(c.getInt(c.getColumnIndex("tipo")));
            cx.setSituacao(c.getInt(c.getColumnIndex("situacao")));
            cx.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
            cx.setOperacaoMobileCaixa(c.getString(c.getColumnIndex("operacaoMobileCaixa")));
            cx.setTipoOperacao(c.getInt(c.getColumnIndex("tipoOperacao")));
            cx.setTipoItemPrivado(c.getInt(c.getColumnIndex("tipoItemPrivado")));
            cx.setIdSol(c.getInt(c.getColumnIndex("idSol")));
            cx.setSemEtiqueta(c.getInt(c.getColumnIndex("semEtiqueta")));
            cx.setSemLeitura(c.getInt(c.getColumnIndex("semLeitura")));
            cx.setFoto(c.getString(c.getColumnIndex("foto")));
            cx.setNumLacre(c.getString(c.getColumnIndex("numLacre")));
            cx.setCodLeitura(c.getInt(c.getColumnIndex("codLeitura")));
            cx.setNaoPrevisto(c.getInt(c.getColumnIndex("naoPrevisto")));
            cx.setOcorrMaterial(c.getInt(c.getColumnIndex("ocorrMaterial")));
            cx.setIdTipoTemperatura(c.getInt(c.getColumnIndex("idTipoTemperatura")));
            cx.setTemperatura(c.getString(c.getColumnIndex("temperatura")));
            cx.setTipoTemperatura(c.getString(c.getColumnIndex("tipoTemperatura")));
            lista.add(cx);
        }
        // The cursor is closed before the database so that no open cursor outlives its connection.
        c.close();
        db.close();
        return lista;
    }

    /**
     * Every column but _id.
     */
    protected static ContentValues setValuesData(Caixa cx) {
        // Fills every column except _id, so an update through these values rewrites the whole row,
        // keys such as idMov and numCaixa included.
        ContentValues values = new ContentValues();
        values.put("idMov", cx.getIdMov());
        values.put("idPonto", cx.getIdPonto());
        values.put("idRotaPonto", cx.getIdRotaPonto());
        // numCaixa is the lookup key for getByNumCaixa and the target of
        // atualizarByDadosCaizaErrada, so it must hold the label as read.
        values.put("numCaixa", cx.getNumCaixa());
        values.put("tipo", cx.getTipo());
        values.put("situacao", cx.getSituacao());
        values.put("dtLeitura", cx.getDtLeitura());
        values.put("operacaoMobileCaixa", cx.getOperacaoMobileCaixa());
        values.put("tipoOperacao", cx.getTipoOperacao());
        values.put("tipoItemPrivado", cx.getTipoItemPrivado());
        values.put("idSol", cx.getIdSol());
        values.put("semEtiqueta", cx.getSemEtiqueta());
        values.put("semLeitura", cx.getSemLeitura());
        values.put("foto", cx.getFoto());
        values.put("numLacre", cx.getNumLacre());
        values.put("codLeitura", cx.getCodLeitura());
        values.put("naoPrevisto", cx.getNaoPrevisto());
        values.put("ocorrMaterial", cx.getOcorrMaterial());
        values.put("idTipoTemperatura", cx.getIdTipoTemperatura());
        values.put("temperatura", cx.getTemperatura());
        values.put("tipoTemperatura", cx.getTipoTemperatura());
        return values;
    }

    /**
     * Returns the number of rows changed; with CaixaModel's "_id = ?" that is 0 or 1, with idMov
     * plus numCaixa it can be more.
     */
    protected static long update(Context con, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        long retorno = db.update(TABELA, values, where, args);
        db.close();
        return retorno;
    }

    /**
     * The delete count is discarded, so callers cannot tell whether any row matched.
     */
    protected static void delete(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        db.delete(TABELA, where, args);
        db.close();
    }

    /**
     * The column names here must match the ones read in listar and written in setValuesData; a new
     * column needs all three places.
     */
    public static String create() {
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, idMov integer, "
                + "idPonto integer, idRotaPonto integer, numCaixa text, tipo integer, situacao integer, "
                + "dtLeitura text, operacaoMobileCaixa text, tipoOperacao integer, tipoItemPrivado integer, "
                + "idSol integer, semEtiqueta integer, semLeitura integer, foto text, numLacre text, "
                + "codLeitura integer, naoPrevisto integer, ocorrMaterial integer, idTipoTemperatura integer, "
                + "temperatura text, tipoTemperatura text);";
    }

    /**
     * IF EXISTS makes this a no-op when the table is absent, so it can run before create on a
     * fresh database.
     */
    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
