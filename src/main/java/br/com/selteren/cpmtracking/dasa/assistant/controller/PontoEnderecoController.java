/*
 * Keeps the route's chosen points in an ordered map from point id to service type. The map is
 * loaded from SharedUtils once, in the constructor. addPonto and removePonto change the map and
 * then rewrite the whole stored string through salvar, so the map and the stored text match within
 * one instance. The getters read only the map and return quoted or comma-joined ids in the order
 * the points were first added.
 */
package br.com.selteren.cpmtracking.dasa.assistant.controller;

import android.content.Context;
import android.text.TextUtils;

import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicada;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Os pontos escolhidos para a rota dedicada, com o tipo de atendimento de cada um, guardados em
 * SharedUtils ("pontosEnderecos") no formato "'idPonto':tipo;'idPonto':tipo" (tipo =
 * PontoEnderecoDedicada.TIPO_ATEND_*). Só um ponto é a entrega final.
 */
public class PontoEnderecoController {

    private static final String SEP_PONTO = ";";
    private static final String SEP_TIPO = ":";

    private final SharedUtils sp;
    /**
     * Insertion order is kept, so the saved text and joined ids follow the order points were first
     * added. Putting an id that is already present changes its type but not its place.
     */
    private final Map<Long, Integer> pontos = new LinkedHashMap<>();

    public PontoEnderecoController(Context context) {
        sp = new SharedUtils(context);

        // An empty stored string splits into one empty item, which splits into a single element,
        // so the length check below skips it.
        for (String item : getArr()) {
            String[] arrEndereco = getArrEndereco(item);
            // Items without exactly one ':' are skipped. A key or type that is not a number throws
            // NumberFormatException out of the constructor. For example, "'2001':2" gives key 2001
            // and type 2.
            if (arrEndereco.length == 2)
                pontos.put(Long.parseLong(limparChavePonto(arrEndereco[0])), Integer.parseInt(arrEndereco[1]));
        }
    }

    /**
     * Clears only the stored string. A controller built earlier keeps its map, and its next salvar
     * writes those points back, so build a new controller after calling this.
     */
    public static void removeTodosPontos(Context context) {
        new SharedUtils(context).setPontosEnderecos("");
    }

    public String[] getArr() {
        return sp.getPontosEnderecos().split(SEP_PONTO);
    }

    public String[] getArrEndereco(String item) {
        return item.split(SEP_TIPO);
    }

    public String limparChavePonto(String chave) {
        // Removes every quote and surrounding blanks, e.g. " '2001' " becomes "2001".
        return chave.replace("'", "").trim();
    }

    /**
     * "'2001','2009'", ou "" sem pontos escolhidos.
     */
    public String getIdsPontosConcat() {
        List<String> ids = new ArrayList<>();
        for (Long idPonto : pontos.keySet())
            ids.add("'" + idPonto + "'");
        return join(ids);
    }

    /**
     * O idPonto da entrega final, ou "".
     */
    public String getIdPontoFinal() {
        for (Map.Entry<Long, Integer> ponto : pontos.entrySet()) {
            if (ponto.getValue() == PontoEnderecoDedicada.TIPO_ATEND_FINAL)
                return String.valueOf(ponto.getKey());
        }
        return "";
    }

    public boolean containsIdPonto(long idPonto) {
        return pontos.containsKey(idPonto);
    }

    public int getTipoAtendimento(long idPonto) {
        Integer tipo = pontos.get(idPonto);
        // A point that is not in the map gets type 0.
        return tipo != null ? tipo : 0;
    }

    /**
     * Uma nova entrega final faz da anterior uma entrega intermediária.
     */
    public void addPonto(long idPonto, int tipoAtendimento) {
        // The demotion runs before the put, so the point being added keeps its final type even if
        // it was already final.
        if (tipoAtendimento == PontoEnderecoDedicada.TIPO_ATEND_FINAL) {
            for (Map.Entry<Long, Integer> ponto : pontos.entrySet()) {
                if (ponto.getValue() == PontoEnderecoDedicada.TIPO_ATEND_FINAL)
                    ponto.setValue(PontoEnderecoDedicada.TIPO_ATEND_ENTREGA);
            }
        }
        pontos.put(idPonto, tipoAtendimento);
        // Each change rewrites the whole stored string right away.
        salvar();
    }

    public void removePonto(long idPonto) {
        pontos.remove(idPonto);
        salvar();
    }

    /**
     * Os ids das entregas separados por vírgula, a entrega final por último ("2002,2009").
     */
    public String getPontosEntrega() {
        List<String> ids = getIdsByTipo(PontoEnderecoDedicada.TIPO_ATEND_ENTREGA);
        // Appending the final list after the delivery list is what puts the final point last,
        // whatever its place in the map.
        ids.addAll(getIdsByTipo(PontoEnderecoDedicada.TIPO_ATEND_FINAL));
        return join(ids);
    }

    public String getPontosColeta() {
        return join(getIdsByTipo(PontoEnderecoDedicada.TIPO_ATEND_COLETA));
    }

    private List<String> getIdsByTipo(int tipoAtendimento) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<Long, Integer> ponto : pontos.entrySet()) {
            if (ponto.getValue() == tipoAtendimento)
                ids.add(String.valueOf(ponto.getKey()));
        }
        return ids;
    }

    private void salvar() {
        List<String> itens = new ArrayList<>();
        for (Map.Entry<Long, Integer> ponto : pontos.entrySet())
            itens.add("'" + ponto.getKey() + "'" + SEP_TIPO + ponto.getValue());
        // The stored text follows map order, e.g. 2001 with type 2 and 2009 with type 3 give
        // "'2001':2;'2009':3", which the constructor reads back. An empty map stores "".
        sp.setPontosEnderecos(TextUtils.join(SEP_PONTO, itens));
    }

    private static String join(List<String> ids) {
        return TextUtils.join(",", ids);
    }
}
