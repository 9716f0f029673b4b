package br.com.selteren.cpmtracking.dasa.db.model.assinatura;

import android.content.ContentValues;
import android.content.Context;

import br.com.selteren.cpmtracking.dasa.db.bean.AssinaturaPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

/**
 * Point signature parts: situacao 1 while the point is open, 2 once released with sincronizar 100
 * for SyncAssinatura, which deletes each part it sends.
 */
public class AssinaturaPontoModel extends AssinaturaPontoQuery {

    public static void inserir(Context ctx, AssinaturaPonto assinaturaPonto) {
        insert(ctx, setValuesData(assinaturaPonto));
    }

    /**
     * Stores the signature as the parts of ImgUtils.dividirImagens (parte 1..n of n), situacao 1.
     * idPonto is the point's local _id, as FinalizarPonto stores it.
     */
    public static void dividirAssinatura(Context ctx, int idPonto, int idMov, int idSol, int idRotaPonto, String assinatura, String operacaoMobile) {
        String[] partes = ImgUtils.dividirImagens(assinatura);
        for (int i = 0; i < partes.length; i++) {
            AssinaturaPonto a = new AssinaturaPonto();
            a.setIdPonto(idPonto);
            a.setIdMov(idMov);
            a.setIdSol(idSol);
            a.setIdRotaPonto(idRotaPonto);
            a.setParte(i + 1);
            a.setPartes(partes.length);
            a.setTamanho(partes[i].length());
            a.setAssinatura(partes[i]);
            a.setOperacaoMobile(operacaoMobile);
            a.setSituacao(1);
            inserir(ctx, a);
        }
    }

    /**
     * The point's parts in situacao go to novaSituacao and are released for sending.
     */
    public static void atualizarAssinaturaParaTransmitir(Context ctx, Ponto ponto, int situacao, int novaSituacao) {
        ContentValues values = new ContentValues();
        values.put("situacao", novaSituacao);
        values.put("sincronizar", 100);
        update(ctx, values, "idMov = ? AND idSol = ? AND situacao = ?", args(ponto.getIdMov(), ponto.getIdSol(), situacao));
    }

    public static void atualizarTransmissaoByOperacaoMobile(Context ctx, int idMov, String operacaoMobile) {
        ContentValues values = new ContentValues();
        values.put("situacao", 2);
        values.put("sincronizar", 100);
        update(ctx, values, "idMov = ? AND operacaoMobile = ?", args(idMov, operacaoMobile));
    }

    /**
     * Signatures (not parts) with this sincronizar.
     */
    public static int countAssinaturasBySincronizar(Context ctx, int sincronizar) {
        return contador(ctx, "sincronizar = ?", args(sincronizar), "operacaoMobile");
    }

    /**
     * Parts with this sincronizar.
     */
    public static int countAssinaturasPontosBySincronizar(Context ctx, int sincronizar) {
        return contador(ctx, "sincronizar = ?", args(sincronizar), null);
    }

    /**
     * The next part to send, or null.
     */
    public static AssinaturaPonto permitirSync(Context ctx, int sincronizar) {
        return find(ctx, "sincronizar = ?", args(sincronizar), "_id");
    }

    public static void deletarByParte(Context ctx, int _id, int parte) {
        deletar(ctx, "_id = ? AND parte = ?", args(_id, parte));
    }

    public static void deletarByOperacaoMobile(Context ctx, String operacaoMobile) {
        deletar(ctx, "operacaoMobile = ?", args(operacaoMobile));
    }
}
