package br.com.selteren.cpmtracking.dasa.db.model.pontos;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;

import java.util.List;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

/**
 * Route points. situacao: 1 sem atendimento, 2 em atendimento, 3 pendente caixa, 5 finalizado
 * (-1 marks the hidden redo copies). sincronizar: 0, 100 ready to send, 200 sent. tipoPonto 9 is
 * the final point. An idMov of 0 or less means every movement where the methods say so.
 */
public class PontoModel extends PontoQuery {

    private static final String PONTO_FINAL = "tipoPonto = 9";

    /**
     * Counts where with idMov first when idMov is a movement; idMov <= 0 counts every movement.
     */
    private static int contadorMov(Context context, int idMov, String where, Object... valores) {
        if (idMov <= 0)
            return contador(context, where, args(valores));
        Object[] comMov = new Object[valores.length + 1];
        comMov[0] = idMov;
        System.arraycopy(valores, 0, comMov, 1, valores.length);
        return contador(context, "idMov = ? AND " + where, args(comMov));
    }

    /**
     * "situacao < ?" for the states below the one given (hidden copies left out), else
     * "situacao >= ?".
     */
    private static String filtroSituacao(boolean menor) {
        return menor ? "situacao > 0 AND situacao < ?" : "situacao >= ?";
    }

    // INSERT / UPDATE
    public static long inserir(Context context, Ponto ponto) {
        return insert(context, setValuesData(ponto));
    }

    public static long atualizar(Context context, Ponto ponto) {
        return update(context, setValuesData(ponto), "_id = ?", args(ponto.get_id()));
    }

    public static void atualizarByContentValues(Context context, int _id, ContentValues values) {
        update(context, values, "_id = ?", args(_id));
    }

    public static void iniciarAtendimento(Context context, int _id, int situacao, String dataHora) {
        ContentValues values = new ContentValues();
        values.put("situacao", situacao);
        values.put("horarioInicioAtendimento", dataHora);
        update(context, values, "_id = ?", args(_id));
    }

    /**
     * The arrival at the point (idMov, idSol, idPonto), ddMMyyyyHHmmss.
     */
    public static void registrarChegada(Context context, int idMov, int idSol, int idPonto, String dataHora) {
        ContentValues values = new ContentValues();
        values.put("horarioChegada", dataHora);
        update(context, values, "idMov = ? AND idSol = ? AND idPonto = ?", args(idMov, idSol, idPonto));
    }

    public static void atualizarGpsInicio(Context context, int _id, String latitude, String longitude) {
        ContentValues values = new ContentValues();
        values.put("latitudeInicio", latitude);
        values.put("longitudeInicio", longitude);
        update(context, values, "_id = ?", args(_id));
    }

    /**
     * Clears the receiver's signature of the supplies delivered at the point.
     */
    public static void removerAssinaturaDoPonto(Context context, Ponto ponto) {
        ContentValues values = new ContentValues();
        values.put("assinaturaInsumo", "");
        update(context, values, "_id = ?", args(ponto.get_id()));
    }

    // SELECT
    public static Ponto getPontoById(Context context, int _id) {
        return find(context, "_id = ?", args(_id), null);
    }

    public static Ponto getPontoByIdIdMovAndIdSol(Context context, int idMov, int idSol) {
        return find(context, "idMov = ? AND idSol = ?", args(idMov, idSol), "_id");
    }

    public static Ponto getPontoByIdSol(Context context, int idSol) {
        return find(context, "idSol = ?", args(idSol), "_id");
    }

    public static Ponto getPontoBySituacao(Context context, int situacao, int idMov) {
        return find(context, "situacao = ? AND idMov = ?", args(situacao, idMov), "_id");
    }

    /**
     * The oldest point of any movement in this state, e.g. (5, 100): the next one to send.
     */
    public static Ponto getPontoFinalizado(Context context, int situacao, int sincronizar) {
        return find(context, "situacao = ? AND sincronizar = ?", args(situacao, sincronizar), "_id");
    }

    /**
     * The points still to serve (situacao 1 to 3) in route order, the final point last.
     */
    public static List<Ponto> listarPontosParaAtendimento(Context context, int idMov) {
        return listar(context, "idMov = ? AND situacao > 0 AND situacao < 5", args(idMov), PONTO_FINAL + ", _id");
    }

    /**
     * Finished points of every movement that are still to send.
     */
    public static List<Ponto> listaPontosFinalizados(Context context) {
        return listar(context, "situacao = 5 AND sincronizar = 100", null, "_id");
    }

    /**
     * The hidden redo copies (situacao -1) of the movement, which RefazerPonto offers.
     */
    public static List<Ponto> listarPontosRefazer(Context context, int idMov) {
        return listar(context, "idMov = ? AND situacao = -1", args(idMov), "_id");
    }

    // COUNT
    /**
     * The route's points, for the screen's total: the hidden redo copies are left out.
     */
    public static int countPontos(Context context, int idMov) {
        return contador(context, "idMov = ? AND situacao >= 0", args(idMov));
    }

    /**
     * Every row of the movement; SyncSolicitacao clears the movement only when all are sent.
     */
    public static int countPontosByIdMov(Context context, int idMov) {
        return contador(context, "idMov = ?", args(idMov));
    }

    public static int countPontoFinal(Context context, int idMov) {
        return contador(context, "idMov = ? AND " + PONTO_FINAL, args(idMov));
    }

    public static int countPontosColetaEmAtendimento(Context context, int idMov) {
        return contador(context, "idMov = ? AND coleta = 1 AND situacao = 2", args(idMov));
    }

    public static int countPontosBySituacaoSincronizar(Context context, int idMov, int situacao, int sincronizar) {
        return contadorMov(context, idMov, "situacao = ? AND sincronizar = ?", situacao, sincronizar);
    }

    /**
     * Points with this sincronizar whose situacao is below (menor) or at least (otherwise) the one
     * given. (idMov, 0, 5, true) counts the points the route still has open.
     */
    public static int countPontosBySituacaoAndSincronizar(Context context, int idMov, int sincronizar, int situacao, boolean menor) {
        return contadorMov(context, idMov, "sincronizar = ? AND " + filtroSituacao(menor), sincronizar, situacao);
    }

    /**
     * Points whose situacao is below (menor) or at least (otherwise) the one given. With no open
     * route (idMov 0), (0, 3, false) finds the points left waiting for a box or for sending.
     */
    public static int countPontosBySituacao(Context context, int idMov, int situacao, boolean menor) {
        return contadorMov(context, idMov, filtroSituacao(menor), situacao);
    }

    /**
     * The highest ordemExecucao of the movement, 0 when none was recorded.
     */
    public static int getUltimoPontoAtendido(Context context, int idMov) {
        SQLiteDatabase db = getRead(context);
        int ultimo = (int) DatabaseUtils.longForQuery(db,
                "SELECT IFNULL(MAX(ordemExecucao), 0) FROM " + TABELA + " WHERE idMov = ?", args(idMov));
        db.close();
        return ultimo;
    }

    // DELETE
    /**
     * Keeps the first row of each idSol (and tipoPonto) of the movement, the one already worked on.
     */
    public static void limparPontosDuplicados(Context context, int idMov) {
        deletar(context, "idMov = ? AND _id NOT IN (SELECT MIN(_id) FROM " + TABELA
                + " WHERE idMov = ? GROUP BY idSol, tipoPonto)", args(idMov, idMov));
    }

    public static void deletarPontosFinaisDuplicados(Context context, int idMov) {
        deletar(context, "idMov = ? AND " + PONTO_FINAL + " AND _id > (SELECT MIN(_id) FROM " + TABELA
                + " WHERE idMov = ? AND " + PONTO_FINAL + ")", args(idMov, idMov));
    }

    public static void deletarBySituacao(Context context, int situacao) {
        deletar(context, "situacao = ?", args(situacao));
    }

    public static void deletarTodosByIdMov(Context context, int idMov) {
        deletar(context, "idMov = ?", args(idMov));
    }
}
