/*
 * Builds SQL WHERE clauses for objeto rows and hands each one to a helper inherited from
 * ObjetoQuery: counters, single-row and list readers, and insert, update and delete calls. Most
 * filters start with idMov, so a call only touches rows of that one idMov. String arguments go
 * through textoSql, which quotes and escapes them, while int arguments are concatenated as they
 * are. Many methods that take a Ponto choose the idSol column when getColeta() is 1 and
 * idSolEntrega otherwise. The class has no fields and every method is static, so it keeps no state
 * and needs no call order.
 */
package br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Caixa;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.List;

/**
 * Every query here is run by an inherited helper: contadorObjetos, contadorCaixas and
 * contadorObjetosOld for counts, getObjeto and listarObjeto for reads, and insert, update and
 * deletar for writes.
 */
public class ObjetoModel extends ObjetoQuery {

    /**
     * Counts rows of the box's idMov and numCaixa under the given idSol, leaving out rows whose
     * numObjeto equals Global.KEY_FAKE, the same rows deletarObjetoFake removes. idSol is written
     * inside quotes here, and KEY_FAKE is placed between quotes without passing through textoSql.
     */
    public static int countItensCaixa(Context context, Caixa caixa, int idSol) {
        String where = String.format("idMov = %s  AND idSol = '%s' AND numObjeto <> '%s' AND numCaixa = %s", caixa.getIdMov(), idSol, Global.KEY_FAKE, textoSql(caixa.getNumCaixa()));
        return contadorObjetos(context, where);
    }

    /**
     * semEtiqueta = 0 keeps only labelled rows. With caixaVazia true the extra numCaixa = ''
     * clause counts only rows not assigned to a box. With false, rows are counted whatever their
     * box.
     */
    public static int countObjetoBySituacao(Context context, int idMov, int situacao, boolean caixaVazia) {
        String where = "idMov = " + idMov + " AND situacao = " + situacao + " AND "
                + "semEtiqueta = 0";
        if (caixaVazia)
            where += " AND numCaixa = ''";
        return contadorObjetos(context, where);
    }

    /**
     * The point decides which id column is matched. For example, with coleta 1 and idSol 42 the
     * clause ends in "idSol = 42", and with coleta 0 it ends in "idSolEntrega = 42".
     */
    public static int countObjetoByPontoAndSituacao(Context context, Ponto ponto, int situacao) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao + " AND " +
                (ponto.getColeta() == 1 ? "idSol" : "idSolEntrega") + " = " + ponto.getIdSol();

        return contadorObjetos(context, where);
    }

    /**
     * Builds the same filter as countObjetoBySituacao with caixaVazia false, but takes situacao
     * before idMov, so callers must watch the argument order.
     */
    public static int countObjetoComEtiquetaBySituacao(Context context, int situacao, int idMov) {
        String where = "idMov = " + idMov + " AND situacao = " + situacao + " AND semEtiqueta = 0";
        return contadorObjetos(context, where);
    }

    /**
     * Narrows the labelled count to one idPonto and one escaped numCaixa. An empty numCaixa
     * becomes '' and so counts the loose rows of that point.
     */
    public static int countObjetoComEtiquetaBySituacaoAndNumCaixa(Context context, int situacao, int idMov, int idPonto, String numCaixa) {
        String where = "idMov = " + idMov + " AND idPonto = " + idPonto + " AND situacao = " + situacao + " AND semEtiqueta = 0 AND numCaixa = " + textoSql(numCaixa);
        return contadorObjetos(context, where);
    }

    /**
     * Gives the same filter as countObjetoSemEtiqueta below, so both methods return the same count
     * for the same idMov.
     */
    public static int countObjetoSemEtiquetaByIdMov(Context context, int idMov) {
        String where = "idMov = " + idMov + " AND semEtiqueta = 1";
        return contadorObjetos(context, where);
    }

    /**
     * comCaixa true adds numCaixa != '', so only labelled rows already placed in a box are
     * counted. False counts every labelled row of the idSol.
     */
    public static int countObjetoComEtiquetaByIdSol(Context context, int idMov, int idSol, boolean comCaixa) {
        String where = "idMov = " + idMov + " AND idSol = " + idSol + " AND semEtiqueta = 0";
        if (comCaixa)
            where += " AND numCaixa != ''";

        return contadorObjetos(context, where);
    }

    /**
     * coleta 1 matches the collection id column idSol. Any other value, including 0 or 2, matches
     * idSolEntrega.
     */
    public static int countObjeto(Context context, int idMov, int idSol, int coleta) {
        String where = "idMov = " + idMov;
        if (coleta == 1)
            where += " AND idSol = " + idSol;
        else
            where += " AND idSolEntrega = " + idSol;
        return contadorObjetos(context, where);
    }

    /**
     * Uses the same coleta switch as countObjeto, then adds tipoItemPrivado as one more equality.
     */
    public static int countObjetoByTipoItemPrivado(Context context, int idMov, int idSol, int tipoItemPrivado, int coleta) {
        String where = "idMov = " + idMov;
        if (coleta == 1)
            where += " AND idSol = " + idSol;
        else
            where += " AND idSolEntrega = " + idSol;

        where += " AND tipoItemPrivado = " + tipoItemPrivado;

        return contadorObjetos(context, where);
    }

    /**
     * The filter text is identical to countObjetoSemEtiquetaByIdMov.
     */
    public static int countObjetoSemEtiqueta(Context context, int idMov) {
        String where = "idMov = " + idMov + " AND semEtiqueta = 1";
        return contadorObjetos(context, where);
    }

    /**
     * Counts rows whose situacao lies in the half-open range above Global.ST_CADASTRO_INICIAL and
     * up to and including Global.ST_FINALIZADA. A row exactly at ST_CADASTRO_INICIAL is excluded.
     */
    public static int countObjetoDoPonto(Context context, Ponto ponto) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao <= " + Global.ST_FINALIZADA + " AND situacao > " + Global.ST_CADASTRO_INICIAL + " AND " +
                (ponto.getColeta() == 1 ? "idSol" : "idSolEntrega") + " = " + ponto.getIdSol();

        return contadorObjetos(context, where);
    }

    /**
     * Sends the filter to contadorCaixas with the column name numCaixa as its third argument,
     * unlike the per-row counters above, which go through contadorObjetos.
     */
    public static int countCaixasByPontoAndTipoItemPrivado(Context context, Ponto ponto, int situacao, int tipoItemPrivado) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao + " AND tipoItemPrivado = " + tipoItemPrivado + " AND " + (ponto.getColeta() == 1 ? "idSol" : "idSolEntrega") + " = " + ponto.getIdSol();
        return contadorCaixas(context, where, "numCaixa");
    }

    /**
     * Only the point's idMov is used. Its idSol and coleta play no part, so rows of every point
     * under that idMov with the given situacao and tipoItemPrivado are counted.
     */
    public static int countObjetosByPontoAndTipoItemPrivado(Context context, Ponto ponto, int situacao, int tipoItemPrivado) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao + " AND tipoItemPrivado = " + tipoItemPrivado;
        return contadorCaixas(context, where, "numCaixa");
    }

    /**
     * semEtiqueta is taken from the caller, and numCaixa != '' leaves out rows with no box.
     */
    public static int countCaixasComEtiquetaBySituacao(Context context, int idMov, int situacao, int semEtiqueta) {
        String where = "idMov = " + idMov + " AND situacao = " + situacao + " AND semEtiqueta = " + semEtiqueta + " AND numCaixa != ''";
        return contadorCaixas(context, where, "numCaixa");
    }

    /**
     * ateSituacao picks the comparison. For example, with situacao 20, true yields "situacao <=20"
     * and false yields "situacao =20". The third argument to contadorCaixas is null here rather
     * than numCaixa.
     */
    public static int countItensPrevisto(Context context, Ponto ponto, int situacao, int tipoItemPrivado, int naoPrevisto, boolean ateSituacao) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao " + (ateSituacao ? ("<=" + situacao) : ("=" + situacao)) + " AND tipoItemPrivado = " + tipoItemPrivado + " AND naoPrevisto = " + naoPrevisto + " AND " +
                (ponto.getColeta() == 1 ? "idSol" : "idSolEntrega") + " = " + ponto.getIdSol();

        return contadorCaixas(context, where, null);
    }

    /**
     * Uses the fixed bound situacao <= 100 and no idSol or idSolEntrega clause, so the point only
     * supplies idMov. Unlike the overload above, it passes numCaixa to contadorCaixas.
     */
    public static int countItensPrevisto(Context context, Ponto ponto, int tipoItemPrivado, int naoPrevisto) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao <= 100 AND tipoItemPrivado = " + tipoItemPrivado + " AND naoPrevisto = " + naoPrevisto;
        return contadorCaixas(context, where, "numCaixa");
    }

    /**
     * Leaves out rows whose numObjeto is '-1' or empty. '-1' rows are the ones
     * deletarTodasCaixasFakeByStrCaixaComItens removes. situacao is an upper bound here, not an
     * equality.
     */
    public static int countObjetoByPontoTipoSituacaoNumCaixaNaoVazio(Context context, Ponto ponto, int tipo, int situacao, String numCaixa) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao <= " + situacao + " AND tipo = " + tipo + " AND numCaixa = " + textoSql(numCaixa) + " AND numObjeto != '-1' AND numObjeto != ''";
        return contadorObjetosOld(context, where);
    }

    /**
     * Same as the previous method but with an exact situacao and without the numObjeto exclusions.
     * Both go through contadorObjetosOld.
     */
    public static int countObjetoByPontoTipoSituacaoNumCaixa(Context context, Ponto ponto, int tipo, int situacao, String numCaixa) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao + " AND tipo = " + tipo + " AND numCaixa = " + textoSql(numCaixa);
        return contadorObjetosOld(context, where);
    }

    /**
     * Drops the box filter, so rows with and without numCaixa are counted alike.
     */
    public static int countObjetoByPontoTipoSituacao(Context context, Ponto ponto, int tipo, int situacao) {
        String where = "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao + " AND tipo = " + tipo;
        return contadorObjetosOld(context, where);
    }

    // INSERT
    public static long inserir(Context context, Objeto objeto) {
        // setValuesData turns the whole Objeto into column values. The long from insert is
        // returned unchanged.
        ContentValues values = setValuesData(objeto);
        return insert(context, values);
    }

    // UPDATE
    public static long atualizar(Context context, Objeto objeto) {
        // Matches a single row by its _id and rewrites it with every value setValuesData produces
        // from objeto.
        String where = "_id = " + objeto.get_id();
        ContentValues values = setValuesData(objeto);
        return update(context, values, where);
    }

    public static long atualizarByIdMovAndIdSol(Context context, Objeto objeto) {
        // Matches on idMov, idSol and the escaped numObjeto instead of _id, so several rows
        // sharing these three values would all receive the same values.
        String where = "idMov = " + objeto.getIdMov() + " AND idSol = " + objeto.getIdSol() + " AND numObjeto = " + textoSql(objeto.getNumObjeto());
        ContentValues values = setValuesData(objeto);
        return update(context, values, where);
    }

    public static long atualizarByIdMovAndIdSolAndCaixa(Context context, Caixa caixa) {
        // Matches every row of the box for that idMov and idSol.
        String where = "idMov = " + caixa.getIdMov() + " AND idSol = " + caixa.getIdSol() + " AND numCaixa = " + textoSql(caixa.getNumCaixa());

        // values holds only ocorrMaterial, so that is the only column passed to update for the
        // matched rows.
        ContentValues values = new ContentValues();
        values.put("ocorrMaterial", caixa.getOcorrMaterial());
        return update(context, values, where);
    }

    /**
     * The caller builds values. objeto supplies nothing but idMov, and every row of the given box
     * in the given situacao is matched.
     */
    public static long atualizarByDadosCaixaErrada(Context context, ContentValues values, Objeto objeto, String numCaixa, int situacao) {
        String where = "idMov = " + objeto.getIdMov() + " AND numCaixa = " + textoSql(numCaixa) + " AND situacao = " + situacao;
        return update(context, values, where);
    }

    /**
     * Limits the change to loose rows (numCaixa = '') that carry the given numObjeto and situacao.
     */
    public static long atualizarByDadosLoteErrado(Context context, ContentValues values, Objeto objeto, String numObjeto, int situacao) {
        String where = "idMov = " + objeto.getIdMov() + " AND numObjeto = " + textoSql(numObjeto) + " AND numCaixa = '' AND situacao = " + situacao;
        return update(context, values, where);
    }

    /**
     * The filter uses objeto's box, not its id, so operacaoMobileObjeto is set on every row in
     * that box under the same idMov. The count returned by update is discarded.
     */
    public static void atualizarOperacaoMobileObjeto(Context context, Objeto objeto) {
        ContentValues values = new ContentValues();
        values.put("operacaoMobileObjeto", objeto.getOperacaoMobileObjeto());
        String where = "idMov = " + objeto.getIdMov() + " AND numCaixa = " + textoSql(objeto.getNumCaixa());
        update(context, values, where);
    }

    /**
     * Hits every unlabelled row of the idMov whatever its situacao, moves it to Global.ST_ENTREGA
     * and stamps the delivery ids of the point.
     */
    public static void atualizarObjetoSemEtiquetaEntrega(Context context, Ponto ponto) {
        ContentValues values = new ContentValues();
        values.put("idSolEntrega", ponto.getIdSol());
        values.put("idRotaPontoEntrega", ponto.getIdRotaPonto());
        values.put("idPontoEntrega", ponto.getIdPonto());
        // The read time comes from Utils.getDataHoraAtual with the pattern ddMMyyyyHHmmss, the
        // same kind of string the other delivery updates receive as dtLeitura.
        values.put("dtLeituraEntrega", Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
        values.put("situacao", Global.ST_ENTREGA);
        String where = "idMov = " + ponto.getIdMov() + " AND semEtiqueta = 1";
        update(context, values, where);
    }

    /**
     * Moves every row of the idMov in situacao to novaSituacao, labelled or not, and fills the
     * delivery columns from the point.
     */
    public static void atualizarObjetoParaEntrega(Context context, Ponto ponto, int situacao, int novaSituacao, String dtLeitura) {
        ContentValues values = new ContentValues();
        values.put("situacao", novaSituacao);
        values.put("dtLeituraEntrega", dtLeitura);
        values.put("idPontoEntrega", ponto.getIdPonto());
        values.put("idRotaPontoEntrega", ponto.getIdRotaPonto());
        values.put("idSolEntrega", ponto.getIdSol());
        values.put("tipo", Global.ENTREGA);
        // Marks the rows with semLeitura = 1. atualizarObjetoSemEtiquetaByPonto, the otherwise
        // similar method below, leaves this column untouched.
        values.put("semLeitura", 1);
        String where = "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao;
        update(context, values, where);
    }

    /**
     * Only situacao changes. Rows are matched by the point's idSol or idSolEntrega, chosen by
     * coleta as in the counters.
     */
    public static void atualizarObjetoByPonto(Context context, Ponto ponto, int situacao, int novaSituacao) {
        ContentValues values = new ContentValues();
        values.put("situacao", novaSituacao);
        String where = "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao + " AND " +
                (ponto.getColeta() == 1 ? "idSol" : "idSolEntrega") + " = " + ponto.getIdSol();
        update(context, values, where);
    }

    /**
     * Writes the same delivery columns as atualizarObjetoParaEntrega but restricts the match to
     * semEtiqueta = 1 and does not set semLeitura.
     */
    public static void atualizarObjetoSemEtiquetaByPonto(Context context, Ponto ponto, int situacao, int novaSituacao, String dtLeitura) {
        ContentValues values = new ContentValues();
        values.put("situacao", novaSituacao);
        values.put("dtLeituraEntrega", dtLeitura);
        values.put("idPontoEntrega", ponto.getIdPonto());
        values.put("idRotaPontoEntrega", ponto.getIdRotaPonto());
        values.put("idSolEntrega", ponto.getIdSol());
        values.put("tipo", Global.ENTREGA);
        String where = "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao + " AND semEtiqueta = 1";
        update(context, values, where);
    }

    /**
     * ***********
     * Objeto
     * GET - SELECT
     * ************
     */
    public static Objeto getObjetoByNumObjetoAndSituacao(Context context, int situacao, String numObjeto, int idMov) {
        // numCaixa = '' limits the lookup to loose rows, so a row with this numObjeto already
        // inside a box is not found.
        String where = String.format("idMov = %s AND situacao = %s AND numObjeto = %s AND numCaixa = ''", idMov, situacao, textoSql(numObjeto));
        return getObjeto(context, where, null, null);
    }

    /**
     * Matches on idMov and numObjeto only, whatever situacao or box the row has.
     */
    public static Objeto getObjetoByNumObjeto(Context context, String numObjeto, int idMov) {
        String where = "idMov = " + idMov + " AND numObjeto = " + textoSql(numObjeto);
        return getObjeto(context, where, null, null);
    }

    /**
     * Many rows can share a numCaixa. The method hands that filter to getObjeto and returns
     * whatever Objeto it yields.
     */
    public static Objeto getObjetoByNumCaixa(Context context, String numCaixa, int idMov) {
        String where = "idMov = " + idMov + " AND numCaixa = " + textoSql(numCaixa);
        return getObjeto(context, where, null, null);
    }

    /**
     * Requires all of numObjeto, tipo, idSol and tipoOperacao to match within the idMov.
     */
    public static Objeto getObjetoByNumObjetoTipoRotaPonto(Context context, String numObjeto, int tipo, int idSol, int tipoOperacao, int idMov) {
        String where = "idMov = " + idMov + " AND numObjeto = " + textoSql(numObjeto) + " AND tipo = " + tipo + " AND idSol = " + idSol + " AND tipoOperacao = " + tipoOperacao;
        return getObjeto(context, where, null, null);
    }

    /**
     * Builds exactly the same filter as getObjetoByNumObjeto. The tipo the name mentions is not
     * part of the clause.
     */
    public static Objeto getObjetoByNumObjetoTipo(Context context, String numObjeto, int idMov) {
        String where = "idMov = " + idMov + " AND numObjeto = " + textoSql(numObjeto);
        return getObjeto(context, where, null, null);
    }

    /**
     * Finds a row of the box by numCaixa and tipo, regardless of numObjeto.
     */
    public static Objeto getCaixaByNumCaixaTipo(Context context, String numCaixa, int tipo, int idMov) {
        String where = "idMov = " + idMov + " AND numCaixa = " + textoSql(numCaixa) + " AND tipo = " + tipo;
        return getObjeto(context, where, null, null);
    }

    /**
     * Combines the filters of getObjetoByNumObjetoTipoRotaPonto with an escaped numCaixa.
     */
    public static Objeto getCaixaByNumObjetoNumCaixaTipoRotaPonto(Context context, String numObjeto, String numCaixa, int tipo, int idSol, int tipoOperacao, int idMov) {
        String where = "idMov = " + idMov + " AND numObjeto = " + textoSql(numObjeto) + " AND numCaixa = " + textoSql(numCaixa) + " AND tipo = " + tipo + " AND idSol = " + idSol + " AND tipoOperacao = " + tipoOperacao;
        return getObjeto(context, where, null, null);
    }

    /**
     * Takes idMov as a separate argument rather than from the point, while idSol and tipoOperacao
     * still come from the point.
     */
    public static Objeto getObjetoByPontoTipoSituacaoNumCaixa(Context context, Ponto ponto, int tipo, int situacao, String numCaixa, int idMov) {
        String where = "idMov = " + idMov + " AND idSol = " + ponto.getIdSol() + " AND tipo = " + tipo + " AND situacao = " + situacao + " AND tipoOperacao = " + ponto.getTipoOperacao() + " AND numCaixa = " + textoSql(numCaixa);
        return getObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetos(Context context) {
        // With no filter, rows of every idMov are returned.
        return listarObjeto(context, null, null, null);
    }

    public static List<Objeto> listaObjetos(Context context, int idMov) {
        String where = "idMov = " + idMov;
        return listarObjeto(context, where, null, null);
    }

    /**
     * Same filter as listaObjetoByPontoAndSituacaoAndSincronizarEntrega plus semEtiqueta = 0, so
     * unlabelled rows are left out.
     */
    public static List<Objeto> listaObjetoByPontoSituacaoSemTipoOperacaoEntrega(Context context, Ponto ponto, int situacao, int sincronizarEntrega) {
        String where = "idMov = " + ponto.getIdMov() + " AND idSolEntrega = " + ponto.getIdSol() + " AND situacao = " + situacao + " AND " +
                "sincronizarEntrega = " + sincronizarEntrega + " AND semEtiqueta = 0";
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listarObejtosColetadosByIdSol(Context context, int idMov, int idSol) {
        // Keys on the collection column idSol. situacao > 0 leaves out rows still at 0 or below.
        String where = "idMov = " + idMov + " AND idSol = " + idSol + " AND situacao > 0";
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listarObejtosEntreguesByIdSol(Context context, int idMov, int idSol) {
        // Mirrors the collected list but keys on idSolEntrega.
        String where = "idMov = " + idMov + " AND idSolEntrega = " + idSol + " AND situacao > 0";
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetoByPontoAndSituacaoAndSincronizarEntrega(Context context, Ponto ponto, int situacao, int sincronizarEntrega) {
        // Always uses idSolEntrega, whatever the point's coleta value, and keeps unlabelled rows.
        String where = "idMov = " + ponto.getIdMov() + " AND idSolEntrega = " + ponto.getIdSol() + " AND situacao = " + situacao + " AND " +
                "sincronizarEntrega = " + sincronizarEntrega;
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetoBySituacaoColetaFinalizada(Context context, int situacao, int idMov) {
        // Returns labelled rows in the given situacao that have no box yet.
        String where = "idMov = " + idMov + " AND situacao = " + situacao + " AND numCaixa = '' AND semEtiqueta = 0";
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetosComEtiquetaByIdSolSemCaixa(Context context, int idSol, int idMov) {
        // Situacao is not filtered, so loose labelled rows in any state are listed.
        String where = "idMov = " + idMov + " AND semEtiqueta = 0 AND idSol = " + idSol + " AND numCaixa = ''";
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetoByNumCaixaSituacao(Context context, String numCaixa, int situacao, int idMov) {
        String where = "idMov = " + idMov + " AND numCaixa = " + textoSql(numCaixa) + " AND situacao = " + situacao;
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaCaixasComEtiqueta(Context context, int idMov) {
        // The fixed situacao 10 and grouping by numCaixa give at most one row per box.
        String where = "idMov = " + idMov + " AND semEtiqueta = 0 AND numCaixa != ''AND situacao = 10";
        String groupBy = "numCaixa";
        return listarObjeto(context, where, groupBy, null);
    }

    public static List<Objeto> listaObjetosByNumCaixaTipoRotaPontoSituacao(Context context, int idMov, String numCaixa, int tipo, int idSol, int situacao, int tipoOperacao) {
        String where = "idMov = " + idMov + " AND numCaixa = " + textoSql(numCaixa) + " AND tipo = " + tipo + " AND idSol = " + idSol + " AND situacao = " + situacao + " AND tipoOperacao = " + tipoOperacao;
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetosByNumCaixaTipoRotaPontoSituacaoTipoItemPrivado(Context context, int idMov, String numCaixa, int tipo, int idSol, int situacao, int tipoOperacao, int tipoItemPrivado) {
        // The %s for numCaixa needs no quotes of its own, because textoSql already wraps the value
        // in quotes.
        String where = String.format("idMov = %s AND numCaixa = %s AND tipo = %s AND idSol = %s AND situacao = %s AND tipoOperacao = %s AND tipoItemPrivado = %s", idMov, textoSql(numCaixa), tipo, idSol, situacao, tipoOperacao, tipoItemPrivado);
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetoByPontoSituacao(Context context, Ponto ponto, int situacao, int sincronizarColeta) {
        String where = "idMov = " + ponto.getIdMov() + " AND idSol = " + ponto.getIdSol() + " AND situacao = " + situacao + " AND sincronizarColeta = " + sincronizarColeta;
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetoByPontoTipoSituacao(Context context, Ponto ponto, int situacao) {
        // Takes tipoOperacao from the point and picks idSol or idSolEntrega by coleta.
        String where = String.format("idMov = %s  AND situacao = %s AND tipoOperacao = %s AND %s = %s", ponto.getIdMov(), situacao, ponto.getTipoOperacao(),
                ponto.getColeta() == 1 ? "idSol" : "idSolEntrega", ponto.getIdSol());
        return listarObjeto(context, where, null, null);
    }

    /**
     * Grouping by numCaixa returns at most one row per box for the point, situacao and
     * tipoItemPrivado.
     */
    public static List<Objeto> listaCaixasByPontoSituacaoTipoItemPrivado(Context context, Ponto ponto, int situacao, int tipoItemPrivado) {
        String where = (ponto.getColeta() == 1 ? "idSol = " : "idSolEntrega = ") + ponto.getIdSol() + " AND " +
                "idMov = " + ponto.getIdMov() + " AND situacao = " + situacao + " AND tipoOperacao = " + ponto.getTipoOperacao()
                + " AND tipoItemPrivado = " + tipoItemPrivado;
        String groupBy = "numCaixa";
        return listarObjeto(context, where, groupBy, null);
    }

    public static List<Objeto> listaObjetoByPontoTipoSituacaoNumCaixa(Context context, Ponto ponto, int situacao, String numCaixa) {
        // Always keys on idSol, with tipoOperacao and idMov from the point.
        String where = "idMov = " + ponto.getIdMov() + " AND idSol = " + ponto.getIdSol() + " AND situacao = " + situacao + " AND tipoOperacao = " + ponto.getTipoOperacao() + " AND numCaixa = " + textoSql(numCaixa);
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetoBySituacaoNumCaixa(Context context, int situacao, String numCaixa, int idMov) {
        // No point filter. Any row of the idMov in that box and situacao qualifies.
        String where = "idMov = " + idMov + " AND situacao = " + situacao + " AND numCaixa = " + textoSql(numCaixa);
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaObjetoByPontoTipoSituacaoNumCaixaNaoVazio(Context context, Ponto ponto, int tipo, int situacao, String numCaixa) {
        // Leaves out '-1' and empty numObjeto rows, and is the only list here that passes "_id
        // DESC" to listarObjeto, so the highest _id comes first.
        String where = "idMov = " + ponto.getIdMov() + " AND idSol = " + ponto.getIdSol() + " AND tipo = " + tipo + " AND situacao = " + situacao + " AND tipoOperacao = " + ponto.getTipoOperacao() + " AND numCaixa = " + textoSql(numCaixa) + " AND numObjeto != '-1' AND numObjeto != ''";
        return listarObjeto(context, where, null, "_id DESC");
    }

    public static List<Objeto> listaObjetoByPontoTipoSituacaoSemEtiqueta(Context context, Ponto ponto, int situacao, int semEtiqueta) {
        // Loose rows for the point's delivery id. semEtiqueta is compared against a quoted value
        // here.
        String where = "idMov = " + ponto.getIdMov() + " AND numCaixa = '' AND idSolEntrega = " + ponto.getIdSol() + " AND situacao = " + situacao + " AND semEtiqueta = '" + semEtiqueta + "'";
        return listarObjeto(context, where, null, null);
    }

    public static List<Objeto> listaCaixasByPontoTipoSituacaoSemEtiqueta(Context context, Ponto ponto, int situacao, int semEtiqueta) {
        // The point supplies only idMov. Grouping by numCaixa gives one row per non-empty box.
        String where = "idMov = " + ponto.getIdMov() + " AND numCaixa != '' AND situacao = " + situacao + " AND semEtiqueta = '" + semEtiqueta + "'";
        String groupBy = "numCaixa";
        return listarObjeto(context, where, groupBy, null);
    }

    public static List<Objeto> listaObjetosByCaixa(Context context, String numCaixa, int idMov) {
        // Lists the non-empty numObjeto rows of a box, with situacao fixed at 10.
        String where = "idMov = " + idMov + " AND numObjeto != '' AND numCaixa = " + textoSql(numCaixa) + " AND situacao = 10";
        return listarObjeto(context, where, null, null);
    }

    // DELETE
    public static void deletarObjetoVazioByNumCaixa(Context context, int idMov, String numCaixa) {
        // Removes only rows whose numObjeto is the literal 'Vazio'. Other rows in the box stay.
        String where = "idMov = " + idMov + " AND numObjeto = 'Vazio' AND numCaixa = " + textoSql(numCaixa);
        deletar(context, where);
    }

    public static void deletarByNumCaixa(Context context, int idMov, String numCaixa) {
        // Removes every row of the box under that idMov, whatever idSol or situacao.
        String where = "idMov = " + idMov + " AND numCaixa = " + textoSql(numCaixa);
        deletar(context, where);
    }

    public static void deletarObjeto(Context context, Objeto objeto) {
        // Removes one row by its _id.
        String where = "_id = " + objeto.get_id();
        deletar(context, where);
    }

    public static void deletarObjetoFake(Context context, Caixa caixa, int idSol) {
        // Counterpart of countItensCaixa: it removes the KEY_FAKE rows of the box and idSol that
        // the counter leaves out.
        String where = String.format("idMov = %s  AND idSol = '%s' AND numObjeto = '%s' AND numCaixa = %s", caixa.getIdMov(), idSol, Global.KEY_FAKE, textoSql(caixa.getNumCaixa()));
        deletar(context, where);
    }

    public static void deletarObjetoByNumCaixaAndIdPonto(Context context, int idMov, String numCaixa, int idPonto) {
        // Adds idPonto, so rows of the same box from other points survive.
        String where = "idMov = " + idMov + " AND numCaixa = " + textoSql(numCaixa) + " AND idPonto = " + idPonto;
        deletar(context, where);
    }

    public static void deletarObjetoByNumCaixaAndIdSolAndVazia(Context context, int idMov, String numCaixa, int idSol) {
        // Targets the numObjeto -1 rows of one box and idSol. Here -1 is written as a number, not
        // as the quoted '-1' used elsewhere.
        String where = "idMov = " + idMov + " AND numCaixa = " + textoSql(numCaixa) + " AND idSol = " + idSol + " AND numObjeto = -1";
        deletar(context, where);
    }

    public static void deletarByNumObjeto(Context context, int idMov, String numObjeto) {
        // Removes every row with this numObjeto under the idMov, in any box.
        String where = "idMov = " + idMov + " AND numObjeto = " + textoSql(numObjeto);
        deletar(context, where);
    }

    public static void deletarTodosByIdMov(Context context, int idMov) {
        // Removes all rows of the idMov.
        String where = "idMov = " + idMov;
        deletar(context, where);
    }

    public static void deletarByNumObjetoAndNumCaixa(Context context, int idMov, String numObjeto, String numCaixa) {
        // Removes only rows matching both the numObjeto and the box.
        String where = "idMov = " + idMov + " AND numObjeto = " + textoSql(numObjeto) + " AND numCaixa = " + textoSql(numCaixa);
        deletar(context, where);
    }

    public static void deletarTodasCaixasFakeByStrCaixaComItens(Context context, int idMov, int idSol, String numCaixas) {
        // numCaixas is pasted into the IN list unescaped, so the caller must pass already quoted,
        // comma-separated values, for example "'A1','B2'". An empty string yields IN (), which
        // SQLite accepts and which matches no row.
        String where = "idMov = " + idMov + " AND idSol = " + idSol + " AND numObjeto = '-1' AND numCaixa IN (" + numCaixas + ")";
        deletar(context, where);
    }

    private static String textoSql(Object valor) {
        // String.valueOf turns null into "null", and sqlEscapeString wraps the result in single
        // quotes and doubles any quote inside it. For example, AB'1 becomes 'AB''1' and an empty
        // string becomes ''.
        return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
    }
}
