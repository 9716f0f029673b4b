/*
 * Runs all SQL against ponto_atendimento for PontoAtendimentoModel: it turns a PontoAtendimento
 * into ContentValues for writes and turns a query Cursor back into a list of beans. Each operation
 * opens a database through a new DataBaseDomiciliar, runs one statement and closes it, so calls
 * share no open connection or cursor. Filters arrive as finished WHERE text with no bound
 * arguments, and a null filter covers the whole table. Single-row lookups reuse the list reader
 * and keep only its first element.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.PontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.DataBaseDomiciliar;

import java.util.ArrayList;
import java.util.List;

/**
 * Class que executa os scripts de banco de dados e pode ser utilizada em outros Models, ou seja,
 * essa Model pode ser carregada em outras Models que farão uso de seus métodos.
 */
public class PontoAtendimentoQuery {

    /**
     * Taken from PontoAtendimentoHelper so the table name and column list are defined in one
     * place.
     */
    protected static final String TABELA = PontoAtendimentoHelper.TABELA;
    /**
     * Used as the projection for every query; getValuesData reads each of these columns by name,
     * so it and this list must name the same columns.
     */
    protected static final String[] COLS = PontoAtendimentoHelper.arrCols();

    /**
     * Both openers build a fresh DataBaseDomiciliar on every call; the caller owns the returned
     * database and must close it, as every method below does.
     */
    protected static SQLiteDatabase getWrite(Context context){ return new DataBaseDomiciliar(context).getWritableDatabase(); }
    protected static SQLiteDatabase getRead(Context context){ return new DataBaseDomiciliar(context).getReadableDatabase(); }

    protected static ContentValues setValuesData(PontoAtendimento pontoAtendimento) {
        //obj de referencia utilizado para inserir dados na base
        ContentValues sqLiteValues = new ContentValues();
        // _id is left out, so inserts let SQLite assign the key and updates never change it.
        sqLiteValues.put("ponto", pontoAtendimento.getPonto());
        sqLiteValues.put("idRotaDomiciliar", pontoAtendimento.getIdRotaDomiciliar());
        sqLiteValues.put("idMov", pontoAtendimento.getIdMov());
        sqLiteValues.put("horarioChegada", pontoAtendimento.getHorarioChegada());
        sqLiteValues.put("horarioFim", pontoAtendimento.getHorarioFim());
        sqLiteValues.put("latitudeFim", pontoAtendimento.getLatitudeFim());
        sqLiteValues.put("longitudeFim", pontoAtendimento.getLongitudeFim());
        sqLiteValues.put("latitudeInicio", pontoAtendimento.getLatitudeInicio());
        sqLiteValues.put("longitudeInicio", pontoAtendimento.getLongitudeInicio());
        sqLiteValues.put("posicaoCache", pontoAtendimento.getPosicaoCache());
        sqLiteValues.put("dtPosicaoCacheInicio", pontoAtendimento.getDtPosicaoCacheInicio());
        sqLiteValues.put("dtPosicaoCacheFim", pontoAtendimento.getDtPosicaoCacheFim());
        sqLiteValues.put("observacao", pontoAtendimento.getObservacao());
        sqLiteValues.put("situacao", pontoAtendimento.getSituacao());
        sqLiteValues.put("idEntregador", pontoAtendimento.getIdEntregador());
        sqLiteValues.put("nomeEntregador", pontoAtendimento.getNomeEntregador());
        sqLiteValues.put("operacaoMobile", pontoAtendimento.getOperacaoMobile());
        sqLiteValues.put("qtdeAtendimento", pontoAtendimento.getQtdeAtendimento());

        return sqLiteValues;
    }

    protected static List<PontoAtendimento> getValuesData(Cursor c){
        List<PontoAtendimento> pontoAtendimentoList = new ArrayList<>();

        // percorre todo o resultado dos campos da SQLite e insere em um obj List<Tabela>
        if (c.moveToFirst()) {
            do {
                PontoAtendimento pontoAtendimento = new PontoAtendimento();
                // Each value is fetched by column name, so the order of COLS does not matter;
                // getInt is used for the integer columns of create() and getString for the text
                // ones.
                pontoAtendimento.set_id(c.getInt(c.getColumnIndex("_id")));
                pontoAtendimento.setIdMov(c.getInt(c.getColumnIndex("idMov")));
                pontoAtendimento.setIdRotaDomiciliar(c.getInt(c.getColumnIndex("idRotaDomiciliar")));
                pontoAtendimento.setPonto(c.getString(c.getColumnIndex("ponto")));
                pontoAtendimento.setHorarioChegada(c.getString(c.getColumnIndex("horarioChegada")));
                pontoAtendimento.setHorarioFim(c.getString(c.getColumnIndex("horarioFim")));
                pontoAtendimento.setLatitudeFim(c.getString(c.getColumnIndex("latitudeFim")));
                pontoAtendimento.setLongitudeFim(c.getString(c.getColumnIndex("longitudeFim")));
                pontoAtendimento.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
                pontoAtendimento.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
                pontoAtendimento.setPosicaoCache(c.getString(c.getColumnIndex("posicaoCache")));
                pontoAtendimento.setDtPosicaoCacheInicio(c.getString(c.getColumnIndex("dtPosicaoCacheInicio")));
                pontoAtendimento.setDtPosicaoCacheFim(c.getString(c.getColumnIndex("dtPosicaoCacheFim")));
                pontoAtendimento.setObservacao(c.getString(c.getColumnIndex("observacao")));
                pontoAtendimento.setIdEntregador(c.getInt(c.getColumnIndex("idEntregador")));
                pontoAtendimento.setNomeEntregador(c.getString(c.getColumnIndex("nomeEntregador")));
                pontoAtendimento.setOperacaoMobile(c.getString(c.getColumnIndex("operacaoMobile")));
                pontoAtendimento.setQtdeAtendimento(c.getInt(c.getColumnIndex("qtdeAtendimento")));
                pontoAtendimento.setSituacao(c.getInt(c.getColumnIndex("situacao")));
                pontoAtendimentoList.add(pontoAtendimento);

            } while (c.moveToNext());
        }
        // The cursor is closed here rather than by the caller, so pesquisa and pesquisaLista only
        // use the returned list.
        c.close();
        return pontoAtendimentoList;
    }

    // Returns the total of records.
    protected static int contador(Context context, String where){
        SQLiteDatabase db = getWrite(context);
        try {
            // With where "situacao = 2" this runs SELECT count(*) FROM ponto_atendimento WHERE
            // situacao = 2; with null the WHERE part is dropped and all rows are counted. The long
            // result is narrowed to int.
            int totalRecords = (int) DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + TABELA + (where != null ? " WHERE " + where : ""), null);
            db.close();
            return totalRecords;
        }catch (Exception e){
            e.printStackTrace();
            db.close();
            return 0;
        }
    }

    //insert
    protected static long insert(Context context, ContentValues sqLiteValues){
        SQLiteDatabase db = getWrite(context);
        // Yields the new row id, or -1 if SQLite rejected the row.
        long insert = db.insert(TABELA, null, sqLiteValues);
        db.close();
        return insert;
    }

    //update
    protected static long update(Context context, ContentValues sqLiteValues, String where){
        SQLiteDatabase db = getWrite(context);
        // No selection arguments are passed because the filter has its values inlined; the result
        // is the number of rows changed.
        long update = db.update(TABELA, sqLiteValues, where, null);
        db.close();
        return update;
    }

    //select
    protected static PontoAtendimento pesquisa(Context context, String where, String groupBy, String orderBy){
        SQLiteDatabase db = getRead(context);
        // The limit "0,1" means offset 0 and count 1, so at most one row is read; with no orderBy,
        // SQLite decides which matching row comes first.
        List<PontoAtendimento> pontoAtendimentoList = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy, "0,1"));
        db.close();
        // A missing match gives null, not an exception.
        return (pontoAtendimentoList.size() > 0) ? pontoAtendimentoList.get(0) : null;
    }

    protected static List<PontoAtendimento> pesquisaLista(Context context, String where, String groupBy, String orderBy){
        SQLiteDatabase db = getRead(context);
        // There is no limit, so every matching row is loaded at once; no match yields an empty
        // list, never null.
        List<PontoAtendimento> pontoAtendimentoList = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return pontoAtendimentoList;
    }


    protected static void deletar(Context context, String where){
        SQLiteDatabase db = getWrite(context);
        // A null where removes all rows; the number removed is discarded.
        db.delete(TABELA, where, null);
        db.close();
    }
}
