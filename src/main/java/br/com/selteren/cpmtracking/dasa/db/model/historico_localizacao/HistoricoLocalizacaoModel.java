package br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao;

import android.content.ContentValues;
import android.content.Context;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;

import java.util.List;

/**
 * O histórico de posições de cada movimento fica retido até o fim da rota (atualizaByIdMov), que o
 * libera para HistoricoLocalizacaoJobService enviar; cada linha enviada é apagada.
 */
public class HistoricoLocalizacaoModel extends HistoricoLocalizacaoQuery {

    public static long insere(Context ctx, HistoricoLocalizacao obj) {
        return insert(ctx, setValuesData(obj, Global.RECUSAR_SINCRONIA));
    }

    public static void atualizaByIdMov(Context ctx, int idMov) {
        ContentValues values = new ContentValues();
        values.put("sincronizar", Global.PERMITIR_SINCRONIA);
        update(ctx, values, "idMov = ?", String.valueOf(idMov));
    }

    public static int countHistorico(Context ctx) {
        return contar(ctx, "sincronizar = ?", String.valueOf(Global.PERMITIR_SINCRONIA));
    }

    /** As posições liberadas, das mais antigas para as mais novas, no máximo limite. */
    public static List<HistoricoLocalizacao> listaHistoricoLiberado(Context ctx, int limite) {
        return listar(ctx, "sincronizar = ?", "_id", String.valueOf(limite), String.valueOf(Global.PERMITIR_SINCRONIA));
    }

    public static void deletaHistoricoById(Context ctx, HistoricoLocalizacao obj) {
        deletar(ctx, "_id = ?", String.valueOf(obj.get_id()));
    }
}
