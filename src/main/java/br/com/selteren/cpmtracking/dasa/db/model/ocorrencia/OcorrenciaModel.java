/*
 * Static helpers for the ocorrencia table. Each one turns caller filters into SQL WHERE text and
 * hands it to the inherited OcorrenciaQuery methods, which open a database handle, run one
 * statement and close it again. Two lookups shape their result for selection lists: the
 * type-and-operation lookup returns a default entry when no row matches, and the type lookup
 * always puts a placeholder first. No state is kept between calls.
 */
package br.com.selteren.cpmtracking.dasa.db.model.ocorrencia;

import android.content.Context;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;

import java.util.ArrayList;
import java.util.List;

public class OcorrenciaModel extends OcorrenciaQuery {

    /**
     * Counts rows with a positive ID. It returns 0 both for an empty table and when contador
     * swallows a query error.
     */
    public static int count(Context context) {
        String query = OcorrenciaSQLHelper.ID + " > 0";
        return contador(context, query);
    }

    public static void inserir(Context context, Ocorrencia ocorrencia) {
        insert(context, setValuesData(ocorrencia));
    }

    public static void atualizar(Context context, Ocorrencia ocorrencia) {
        // Rewrites every column, the ID included, of the rows whose ID equals the bean's ID.
        update(context, setValuesData(ocorrencia), OcorrenciaSQLHelper.ID + " = " + ocorrencia.get_id());
    }

    public static List<Ocorrencia> listaOcorrenciasByTipoAndOperacao(Context context, int tipo, int tipoOperacao, int clienteSolicita,
                                                                     int quantidadeMaterial, int quantidadeEquipamento) {
        // The operation filter matches the code wrapped in '#' inside the text column. For
        // example, tipoOperacao 3 becomes LIKE '%#3#%', so a stored "#1#3#" matches while "#13#"
        // does not.
        String where = OcorrenciaSQLHelper.TIPO + " = " + tipo;
        where += " AND " + OcorrenciaSQLHelper.TIPO_OPERACAO + " LIKE '%#" + tipoOperacao + "#%'";

        // Only clienteSolicita 0 adds a filter, which excludes rows flagged 1; any other value
        // leaves that column unfiltered.
        if (clienteSolicita == 0) {
            where += " AND " + OcorrenciaSQLHelper.CLIENTE_SOLICITA + " <> 1";
        }

        // The material flag is filtered only for type 2 with a non-insumo operation. For example,
        // tipo 2 with quantidadeMaterial 0 and quantidadeEquipamento 4 requires semMaterial = 0,
        // and both quantities at 0 require semMaterial = 1.
        if (tipo == 2) {
            if (tipoOperacao != Global.TP_OPE_INSUMO) {
                if ((quantidadeMaterial == 0) && (quantidadeEquipamento == 0)) {
                    where += " AND " + OcorrenciaSQLHelper.SEM_MATERIAL + " = 1";
                } else {
                    where += " AND " + OcorrenciaSQLHelper.SEM_MATERIAL + " = 0";
                }
            }
        }

        List<Ocorrencia> ocorrencias = listarOcorrencias(context, where, null, null);

        // Callers never get an empty list here: a single default entry replaces an empty result.
        if (ocorrencias.size() == 0) {
            ocorrencias.add(Ocorrencia.getOcorrenciaDefault());
        }

        return ocorrencias;
    }

    public static List<Ocorrencia> listaOcorrenciasByTipo(Context context, int tipo) {

        List<Ocorrencia> ocorrencias = new ArrayList<>();

        String where = OcorrenciaSQLHelper.TIPO + " = " + tipo;

        // The placeholder sits at index 0 and the matching rows follow it, so the list always has
        // at least one element.
        ocorrencias.add(Ocorrencia.getOcorrenciaPlaceholder());
        ocorrencias.addAll(listarOcorrencias(context, where, null, null));

        return ocorrencias;
    }

    /**
     * Returns the first row with this ID, or null if none matches.
     */
    public static Ocorrencia ocorrencia(Context context, int _id) {
        String query = OcorrenciaSQLHelper.ID + " = " + _id;
        return getOcorrencia(context, query, null, null);
    }

    public static void deletarTodos(Context context) {
        // A null WHERE deletes every row in the table.
        deletar(context, null);
    }
}
