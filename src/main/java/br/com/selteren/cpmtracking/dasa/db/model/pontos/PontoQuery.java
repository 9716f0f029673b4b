/*
 * Runs the SQL behind PontoModel on the points table: PontoModel writes where clauses with ?
 * placeholders and passes their values, and these helpers open a connection, run one statement and
 * close it. Rows are mapped by column name both ways, getValuesData from a cursor into Ponto
 * objects and setValuesData from a Ponto into ContentValues, so every name read must be in COLS.
 * find is built on listar, and contador, insert, update and deletar each run one statement. No two
 * calls share a connection or a transaction, so a series of PontoModel calls is not atomic.
 */
package br.com.selteren.cpmtracking.dasa.db.model.pontos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of PontoModel. Values reach SQLite as ? arguments; each helper opens its own DataBase and
 * closes it before returning.
 */
public class PontoQuery {
    /**
     * Table name and projection come from PontoSQLHelper. COLS is built once when the class loads
     * and is the projection listar asks for.
     */
    protected static final String TABELA = PontoSQLHelper.TABELA;
    protected static final String[] COLS = PontoSQLHelper.arrCols();

    /**
     * Each call creates a new DataBase. The caller owns the returned connection and must close it,
     * as every helper here and PontoModel.getUltimoPontoAtendido do.
     */
    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    /**
     * The read counterpart of getWrite, used by contador, listar and
     * PontoModel.getUltimoPontoAtendido.
     */
    protected static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    /**
     * Reads every row by column name and closes the cursor.
     */
    protected static List<Ponto> getValuesData(Cursor c) {
        List<Ponto> list = new ArrayList<>();
        // moveToFirst is false on an empty cursor, so no rows give an empty list. Otherwise the
        // cursor already sits on the first row, which is why moveToNext is tested only after each
        // row is read.
        if (c.moveToFirst()) {
            do {
                Ponto p = new Ponto();
                // Each column is looked up by name on every row, and getColumnIndex gives -1 for a
                // name absent from COLS. SQLite cursors read a NULL integer as 0 and a NULL text
                // as null, so a row with NULL situacao comes back with situacao 0.
                p.set_id(c.getInt(c.getColumnIndex("_id")));
                p.setIdSol(c.getInt(c.getColumnIndex("idSol")));
                p.setIdMov(c.getInt(c.getColumnIndex("idMov")));
                p.setIdPonto(c.getInt(c.getColumnIndex("idPonto")));
                p.setIdRotaPonto(c.getInt(c.getColumnIndex("idRotaPonto")));
                p.setIdRota(c.getInt(c.getColumnIndex("idRota")));
                p.setPonto(c.getString(c.getColumnIndex("ponto")));
                p.setEndereco(c.getString(c.getColumnIndex("endereco")));
                p.setComplemento(c.getString(c.getColumnIndex("complemento")));
                p.setBairro(c.getString(c.getColumnIndex("bairro")));
                p.setCidade(c.getString(c.getColumnIndex("cidade")));
                p.setContato(c.getString(c.getColumnIndex("contato")));
                p.setTipo(c.getString(c.getColumnIndex("tipo")));
                p.setHorarioChegada(c.getString(c.getColumnIndex("horarioChegada")));
                p.setHorarioInicioAtendimento(c.getString(c.getColumnIndex("horarioInicioAtendimento")));
                p.setHorarioFim(c.getString(c.getColumnIndex("horarioFim")));
                p.setJanelaInicio(c.getString(c.getColumnIndex("janelaInicio")));
                p.setJanelaFim(c.getString(c.getColumnIndex("janelaFim")));
                p.setColeta(c.getInt(c.getColumnIndex("coleta")));
                p.setEntrega(c.getInt(c.getColumnIndex("entrega")));
                p.setSituacao(c.getInt(c.getColumnIndex("situacao")));
                p.setLatitudeFim(c.getString(c.getColumnIndex("latitudeFim")));
                p.setLongitudeFim(c.getString(c.getColumnIndex("longitudeFim")));
                p.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
                p.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
                p.setNome(c.getString(c.getColumnIndex("nome")));
                p.setRg(c.getString(c.getColumnIndex("rg")));
                p.setIdOcorrencia(c.getInt(c.getColumnIndex("idOcorrencia")));
                p.setOcorrencia(c.getString(c.getColumnIndex("ocorrencia")));
                p.setOperacaoMobile(c.getString(c.getColumnIndex("operacaoMobile")));
                p.setTipoPonto(c.getInt(c.getColumnIndex("tipoPonto")));
                p.setTipoLocal(c.getInt(c.getColumnIndex("tipoLocal")));
                p.setTipoOperacao(c.getInt(c.getColumnIndex("tipoOperacao")));
                p.setOdometroFinal(c.getString(c.getColumnIndex("odometroFinal")));
                p.setAwb(c.getString(c.getColumnIndex("awb")));
                p.setOrdemExecucao(c.getInt(c.getColumnIndex("ordemExecucao")));
                p.setPosicaoCache(c.getString(c.getColumnIndex("posicaoCache")));
                p.setDtPosicaoCacheInicio(c.getString(c.getColumnIndex("dtPosicaoCacheInicio")));
                p.setFolhaRotina(c.getString(c.getColumnIndex("folhaRotina")));
                p.setCaixa(c.getInt(c.getColumnIndex("caixa")));
                p.setRefeito(c.getInt(c.getColumnIndex("refeito")));
                p.setPrivadoModificado(c.getInt(c.getColumnIndex("privadoModificado")));
                p.setPrioridadeEnvio(c.getInt(c.getColumnIndex("prioridadeEnvio")));
                p.setEnviado(c.getInt(c.getColumnIndex("enviado")));
                p.setTipoOperacaoRota(c.getInt(c.getColumnIndex("tipoOperacaoRota")));
                p.setNomeMalote(c.getString(c.getColumnIndex("nomeMalote")));
                p.setRgMalote(c.getString(c.getColumnIndex("rgMalote")));
                p.setOperacaoMobileMalote(c.getString(c.getColumnIndex("operacaoMobileMalote")));
                p.setAssinaturaMalote(c.getString(c.getColumnIndex("assinaturaMalote")));
                p.setOperacaoMalote(c.getInt(c.getColumnIndex("operacaoMalote")));
                p.setAssinatura(c.getString(c.getColumnIndex("assinatura")));
                p.setDtPosicaoCacheFim(c.getString(c.getColumnIndex("dtPosicaoCacheFim")));
                p.setClienteSolicita(c.getInt(c.getColumnIndex("clienteSolicita")));
                p.setAssinaturaInsumo(c.getString(c.getColumnIndex("assinaturaInsumo")));
                p.setSincronizar(c.getInt(c.getColumnIndex("sincronizar")));
                p.setdZero(c.getInt(c.getColumnIndex("dZero")));
                p.setOperacaoMobileInsumo(c.getString(c.getColumnIndex("operacaoMobileInsumo")));
                p.setIdRequisicao(c.getInt(c.getColumnIndex("idRequisicao")));
                list.add(p);
            } while (c.moveToNext());
        }
        // The cursor is closed here, so the caller must not use it after this call.
        c.close();
        return list;
    }

    /**
     * Every column but _id, so an update rewrites the whole row and keeps its key.
     */
    protected static ContentValues setValuesData(Ponto p) {
        // Used both for insert and for the full-row update in PontoModel.atualizar. Whatever the
        // object holds for situacao or sincronizar replaces the stored value, even if the row has
        // changed since the object was read.
        ContentValues values = new ContentValues();
        values.put("idSol", p.getIdSol());
        values.put("idMov", p.getIdMov());
        values.put("idPonto", p.getIdPonto());
        values.put("idRotaPonto", p.getIdRotaPonto());
        values.put("idRota", p.getIdRota());
        values.put("ponto", p.getPonto());
        values.put("endereco", p.getEndereco());
        values.put("complemento", p.getComplemento());
        values.put("bairro", p.getBairro());
        values.put("cidade", p.getCidade());
        values.put("contato", p.getContato());
        values.put("tipo", p.getTipo());
        values.put("horarioChegada", p.getHorarioChegada());
        values.put("horarioInicioAtendimento", p.getHorarioInicioAtendimento());
        values.put("horarioFim", p.getHorarioFim());
        values.put("janelaInicio", p.getJanelaInicio());
        values.put("janelaFim", p.getJanelaFim());
        values.put("coleta", p.getColeta());
        values.put("entrega", p.getEntrega());
        values.put("situacao", p.getSituacao());
        values.put("latitudeFim", p.getLatitudeFim());
        values.put("longitudeFim", p.getLongitudeFim());
        values.put("latitudeInicio", p.getLatitudeInicio());
        values.put("longitudeInicio", p.getLongitudeInicio());
        values.put("nome", p.getNome());
        values.put("rg", p.getRg());
        values.put("idOcorrencia", p.getIdOcorrencia());
        values.put("ocorrencia", p.getOcorrencia());
        values.put("operacaoMobile", p.getOperacaoMobile());
        values.put("tipoPonto", p.getTipoPonto());
        values.put("tipoLocal", p.getTipoLocal());
        values.put("tipoOperacao", p.getTipoOperacao());
        values.put("odometroFinal", p.getOdometroFinal());
        values.put("awb", p.getAwb());
        values.put("ordemExecucao", p.getOrdemExecucao());
        values.put("posicaoCache", p.getPosicaoCache());
        values.put("dtPosicaoCacheInicio", p.getDtPosicaoCacheInicio());
        values.put("folhaRotina", p.getFolhaRotina());
        values.put("caixa", p.getCaixa());
        values.put("refeito", p.getRefeito());
        values.put("privadoModificado", p.getPrivadoModificado());
        values.put("prioridadeEnvio", p.getPrioridadeEnvio());
        values.put("enviado", p.getEnviado());
        values.put("tipoOperacaoRota", p.getTipoOperacaoRota());
        values.put("nomeMalote", p.getNomeMalote());
        values.put("rgMalote", p.getRgMalote());
        values.put("operacaoMobileMalote", p.getOperacaoMobileMalote());
        values.put("assinaturaMalote", p.getAssinaturaMalote());
        values.put("operacaoMalote", p.getOperacaoMalote());
        values.put("assinatura", p.getAssinatura());
        values.put("dtPosicaoCacheFim", p.getDtPosicaoCacheFim());
        values.put("clienteSolicita", p.getClienteSolicita());
        values.put("assinaturaInsumo", p.getAssinaturaInsumo());
        values.put("sincronizar", p.getSincronizar());
        values.put("dZero", p.getdZero());
        values.put("operacaoMobileInsumo", p.getOperacaoMobileInsumo());
        values.put("idRequisicao", p.getIdRequisicao());
        return values;
    }

    /**
     * Row count; a failing query gives 0.
     */
    protected static int contador(Context context, String where, String[] args) {
        // queryNumEntries counts the rows of TABELA that match the where clause with its ?
        // arguments; a null where counts every row.
        SQLiteDatabase db = getRead(context);
        int qtd = 0;
        try {
            qtd = (int) DatabaseUtils.queryNumEntries(db, TABELA, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return qtd;
    }

    protected static long insert(Context context, ContentValues values) {
        SQLiteDatabase db = getWrite(context);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails;
        // PontoModel.inserir passes that straight on.
        long id = db.insert(TABELA, null, values);
        db.close();
        return id;
    }

    /**
     * Returns the number of rows changed.
     */
    protected static long update(Context context, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = getWrite(context);
        // A where that matches nothing changes nothing and returns 0; a null where would update
        // every row.
        long qtd = db.update(TABELA, values, where, args);
        db.close();
        return qtd;
    }

    /**
     * The first row in orderBy order, or null.
     */
    protected static Ponto find(Context context, String where, String[] args, String orderBy) {
        // Reads every matching row and keeps the first, so with orderBy "_id" the lowest _id wins.
        // With a null orderBy, as getPontoById passes, SQLite gives no defined order, which
        // matters only when the where matches more than one row.
        List<Ponto> list = listar(context, where, args, orderBy);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * orderBy reaches SQL unchanged. For example, "tipoPonto = 9, _id" from
     * listarPontosParaAtendimento sorts on the comparison, 0 for ordinary points before 1 for the
     * final point, then by _id within each group.
     */
    protected static List<Ponto> listar(Context context, String where, String[] args, String orderBy) {
        SQLiteDatabase db = getRead(context);
        // getValuesData reads every row and closes the cursor before db.close runs, so the list is
        // complete and no cursor outlives this call.
        List<Ponto> list = getValuesData(db.query(TABELA, COLS, where, args, null, null, orderBy));
        db.close();
        return list;
    }

    protected static void deletar(Context context, String where, String[] args) {
        SQLiteDatabase db = getWrite(context);
        // A null where deletes every row. The count that delete returns is discarded, so callers
        // cannot tell whether anything matched.
        db.delete(TABELA, where, args);
        db.close();
    }
}
