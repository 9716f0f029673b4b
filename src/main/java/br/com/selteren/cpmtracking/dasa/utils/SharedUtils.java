/*
 * Keeps the app's working state in one private SharedPreferences file whose name comes from a
 * string resource. That state covers the active route and its counters, the courier and phone
 * registration, a cached GPS position, dedicated-operation data and per-step retry counters. One
 * Editor is created in the constructor and shared by every write. Each public write method stages
 * its keys and then calls commit, so the values are stored synchronously before it returns.
 * iniciarRota fills the route keys, the counting methods add to stored totals by reading them back
 * first, and finalizarRota returns most route keys to zero, empty or false. Getters read each key
 * with a fixed default when it is absent.
 */
package br.com.selteren.cpmtracking.dasa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;

public class SharedUtils {

    private final String TAG = "_MPS_SHARED";

    /**
     * Key names used by both the writers and the getters; the ROTINA_* values also drive
     * isRotinaInsumo, so a rename must keep every use in step.
     */
    private final String ROTINA_BIOLOGICO = "rotinaBiologico";
    private final String ROTINA_INSUMO = "rotinaInsumo";
    private final String ROTINA_AMOSTRA_PATOLOGICA = "rotinaAmostraPatologica";
    private final String COLETA_MATERIAL_INSUMO = "coletaMaterialInsumo";

    /**
     * sp serves every read, and spe is the single shared editor for every write; since each write
     * path ends in commit, no staged value is carried over into a later, unrelated commit.
     */
    private final SharedPreferences sp;
    private final SharedPreferences.Editor spe;

    public SharedUtils(Context context) {
        // MODE_PRIVATE limits the file to this app; every instance built with any Context opens
        // the same named file, so they see the same values.
        sp = context.getSharedPreferences(context.getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);

        spe = sp.edit();
    }

    /**
     * Finalizar Rota :
     * zera os dados e informações da rota
     */
    public void finalizarRota() {
        // Resets the route, movement and counter keys in one batch. odometroInicial, dtHoraCel,
        // courier and phone data, the GPS cache, dedicated-operation keys, the caixa flags other
        // than the ones listed and all retry counters are left untouched.
        spe.putInt("idMov", 0);
        spe.putInt("idSol", 0);
        spe.putInt("idRota", 0);
        spe.putInt("idRotaPonto", 0);
        spe.putInt("tipoOperacao", 0);
        spe.putInt("folhaRotina", 0);
        spe.putInt("caixa", 0);
        spe.putInt("qtdeRealizados", 0);
        spe.putInt("qtdeOcorrencias", 0);
        spe.putInt("qtdeTotal", 0);
        spe.putInt("ordemExecucao", 0);
        spe.putInt("coletaCaixaPublico", 0);
        spe.putInt("semLeitura", 0);
        spe.putString("rota", "");
        spe.putBoolean("fotoCaixaDanificada", false);
        spe.putBoolean("etiquetadora", false);
        spe.putBoolean(COLETA_MATERIAL_INSUMO, false);
        spe.putBoolean("pontosSincronizados", false);
        spe.putBoolean("iniciarAtividades", false);

        // The history ids written by registrarHistoricoInfo are cleared too, so getIdMovHist,
        // getIdSolHist and getidPontoHist return 0 until a new route records them.
        spe.putInt("idMovHist", 0);
        spe.putInt("idSolHist", 0);
        spe.putInt("idPontoHist", 0);

        spe.putInt(ROTINA_BIOLOGICO, 0);
        spe.putInt(ROTINA_INSUMO, 0);
        spe.putInt(ROTINA_AMOSTRA_PATOLOGICA, 0);

        // One commit for all puts means readers never see a half-reset route.
        spe.commit();
    }

    /**
     * Iniciar Rota :
     * inicia os dados e informações da rota
     */
    public void iniciarRota(int idMov, int idMovHist, int idRota, int idRotaPonto, String rota, int tipoOperacao, int folhaRotina, int caixa, String odometroInicial, String dtHoraCel,
                            int rotinaInsumo, int rotinaBiologico, int rotinaAmostraPatologica) {

        // Stores the ids and texts exactly as passed; odometroInicial and dtHoraCel are kept as
        // strings with no parsing here.
        spe.putInt("idMov", idMov);
        spe.putInt("idMovHist", idMovHist);
        spe.putInt("idRota", idRota);
        spe.putInt("idRotaPonto", idRotaPonto);
        spe.putString("rota", rota);
        spe.putInt("tipoOperacao", tipoOperacao);
        spe.putInt("folhaRotina", folhaRotina);
        spe.putInt("caixa", caixa);
        spe.putString("odometroInicial", odometroInicial);
        spe.putString("dtHoraCel", dtHoraCel);
        spe.putInt(ROTINA_BIOLOGICO, rotinaBiologico);
        spe.putInt(ROTINA_INSUMO, rotinaInsumo);
        spe.putInt(ROTINA_AMOSTRA_PATOLOGICA, rotinaAmostraPatologica);

        // The execution order and the two flags restart for every route, but qtdeRealizados,
        // qtdeOcorrencias and qtdeTotal are not touched, so they continue from whatever
        // finalizarRota or earlier counting left.
        spe.putInt("ordemExecucao", 0);
        spe.putBoolean("fotoCaixaDanificada", false);
        spe.putBoolean("etiquetadora", false);
        // Activities start as enabled for every operation type except Global.TP_OPE_INSUMO; for
        // that type setIniciarAtividades must turn them on later.
        spe.putBoolean("iniciarAtividades", tipoOperacao != Global.TP_OPE_INSUMO);

        spe.commit();
    }

    /**
     * LimparInfoRota:
     * limpar informações da rota, mantendo dados do entregador
     */
    public void limparInfoRota() {
        // Clears only the route id and name; idMov, the counters and the courier data stay as they
        // are.
        spe.putInt("idRota", 0);
        spe.putString("rota", "");

        spe.commit();
    }

    /**
     * LimparInfoGps:
     * limpar a posição GPS em cache
     */
    public void limparInfoGps() {
        // Empty strings mark "no cached position", the same value the getters return when the keys
        // were never written.
        spe.putString("latitudeCache", "");
        spe.putString("longitudeCache", "");
        spe.putString("dtPosicaoCache", "");

        spe.commit();
    }

    /**
     * InserirInfoGps
     */
    public void inserirInfoGps(String lat, String lon, String dtPosicao) {
        spe.putString("latitudeCache", lat);
        spe.putString("longitudeCache", lon);
        spe.putString("dtPosicaoCache", dtPosicao);

        spe.commit();
    }

    /**
     * Records idSol, adds mov to the realized count and adds at most one occurrence. For example,
     * with qtdeRealizados 3, mov 1 and ocorrencia 5, the stored values become 4 realized and
     * occurrences plus 1, not plus 5.
     */
    public void atualizarContador(int idSol, int mov, int Semleitura, int ocorrencia) {

        spe.putInt("idSol", idSol);
        // The current total is read from sp, which holds the committed value, and the sum is
        // staged on the editor; this works because nothing else is pending on the editor at that
        // moment.
        spe.putInt("qtdeRealizados", getQtdeRealizados() + mov);

        if (ocorrencia > 0)
            spe.putInt("qtdeOcorrencias", getQtdeOcorrencias() + 1);

        spe.commit();
    }

    public void registrarEntregador(String nome, int idEntregador) {
        spe.putInt("idEntregador", idEntregador);
        spe.putString("nomeEntregador", nome);

        spe.commit();
    }

    public void registrarCelular(String numCel, int idCel, int idBase, String tempoRastreio) {
        spe.putString("numCel", numCel);
        spe.putString("tempoRastreio", tempoRastreio);
        spe.putInt("idCel", idCel);
        spe.putInt("idBase", idBase);

        spe.commit();
    }

    /**
     * idSol is stored as both the current and the history solicitation, and the history movement
     * is copied from the currently stored idMov, so call this after iniciarRota has set idMov.
     */
    public void registrarHistoricoInfo(int idSol, int idPontoHist) {
        spe.putInt("idSol", idSol);

        spe.putInt("idMovHist", sp.getInt("idMov", 0));
        spe.putInt("idSolHist", idSol);
        spe.putInt("idPontoHist", idPontoHist);

        spe.commit();
    }

    /**
     * Adds both deltas to the stored totals; for example, realized 5 plus 2 gives 7, and
     * occurrences 1 plus 0 stays 1.
     */
    public void somarQtdeMovimentacoes(int qtdeRealizados, int qtdeOcorrencias) {
        spe.putInt("qtdeRealizados", getQtdeRealizados() + qtdeRealizados);
        spe.putInt("qtdeOcorrencias", getQtdeOcorrencias() + qtdeOcorrencias);

        spe.commit();
    }

    /**
     * Stores the operation code together with the route id and name, replacing all three.
     */
    public void setDadosOperacaoDedicada(int op, int idRota, String r) {
        Log.d(TAG, String.format("setDadosOperacaoDedicada → OP: %s, ID: %s, R: %s", op, idRota, r));

        spe.putInt("operacaoDedicada", op);
        spe.putInt("idRotaDedicada", idRota);
        spe.putString("rotaDedicada", r);

        spe.commit();
    }

    /**
     * Replaces only the route id and name; the stored operacaoDedicada code is kept.
     */
    public void updateDadosOperacaoDedicada(int idRota, String rota) {
        Log.d(TAG, String.format("setDadosOperacaoDedicada → ID: %s, R: %s", idRota, rota));

        spe.putInt("idRotaDedicada", idRota);
        spe.putString("rotaDedicada", rota);

        spe.commit();
    }

    /**
     * True when either the insumo or the pathological-sample routine is non-zero; rotinaBiologico
     * does not count here.
     */
    public boolean isRotinaInsumo() {
        return (sp.getInt(ROTINA_INSUMO, 0)) != 0 || (sp.getInt(ROTINA_AMOSTRA_PATOLOGICA, 0)) != 0;
    }

    public int getRotinaInsumo() {
        return sp.getInt(ROTINA_INSUMO, 0);
    }

    public int getRotinaAmostraPatologica() {
        return sp.getInt(ROTINA_AMOSTRA_PATOLOGICA, 0);
    }

    public void setColetaMaterialInsumo(boolean valor) {
        set(COLETA_MATERIAL_INSUMO, valor);
    }

    public boolean getColetaMaterialInsumo() {
        return sp.getBoolean(COLETA_MATERIAL_INSUMO, false);
    }

    public void setDataFormularioFrota(String valor) {
        set("dataFormularioFrota", valor);
    }

    public String getDataFormularioFrota() {
        return sp.getString("dataFormularioFrota", "");
    }

    /**
     * Returns true when no fleet-form date is stored. Otherwise it returns false only when
     * Utils.difDateInDay gives a value other than -1 that is below 7: 3 gives false, while 7 and
     * -1 both give true.
     */
    public boolean execFormFrota() {
        String data = getDataFormularioFrota();

        if (data.equals(""))
            return true;

        int d = Utils.difDateInDay(data);

        return !(d != -1 && d < 7);
    }

    /* - SETS - */
    public void setVersaoApp(String valor) {
        set("versaoApp", valor);
    }

    public void setSemLeitura(int valor) {
        set("semLeitura", valor);
    }

    public void setQtdeTotal(int qtdeTotal) {
        set("qtdeTotal", qtdeTotal);
    }

    public void setIdSol(int idSol) {
        set("idSol", idSol);
    }

    public void setPontosSincronizados(boolean sincronizados) {
        set("pontosSincronizados", sincronizados);
    }

    public void setColetouCaixas(boolean flag) {
        set("coletouCaixas", flag);
    }

    public void setColetarCaixas(boolean flag) {
        set("coletarCaixas", flag);
    }

    public void setInseriuItensNaCaixa(boolean flag) {
        set("inseriuItensNaCaixa", flag);
    }

    public void setColetaCaixaPublico(int caixa) {
        set("coletaCaixaPublico", caixa);
    }

    /**
     * The argument is stored only when the current value is positive. A stored 0 or a negative
     * value is replaced by 3 instead, and a missing key reads as 3, so the first call stores dias.
     */
    public void setLimparDados(int dias) {
        if (getLimparDados() > 0) {
            set("limparDados", dias);
        } else {
            set("limparDados", 3);
        }
    }

    public void setFotoCaixaDanificada(boolean flag) {
        set("fotoCaixaDanificada", flag);
    }

    public void setEtiquetadora(boolean flag) {
        set("etiquetadora", flag);
    }

    public void setIniciarAtividades(boolean flag) {
        set("iniciarAtividades", flag);
    }

    /* - GETS - */
    public String getVersaoApp() {
        return sp.getString("versaoApp", "");
    }

    public String getNumCel() {
        return sp.getString("numCel", "");
    }

    public int getIdCel() {
        return sp.getInt("idCel", 0);
    }

    public int getIdMov() {
        return sp.getInt("idMov", 0);
    }

    public int getIdMovHist() {
        return sp.getInt("idMovHist", 0);
    }

    public int getIdRota() {
        return sp.getInt("idRota", 0);
    }

    public int getIdSol() {
        return sp.getInt("idSol", 0);
    }

    public int getIdSolHist() {
        return sp.getInt("idSolHist", 0);
    }

    public int getQtdeRealizados() {
        return sp.getInt("qtdeRealizados", 0);
    }

    public int getQtdeOcorrencias() {
        return sp.getInt("qtdeOcorrencias", 0);
    }

    public int getQtdeTotal() {
        return sp.getInt("qtdeTotal", 0);
    }

    // Retorna o numero da caixa necessaria pra finalizar o ponto caixa
    public int getColetaCaixaPublico() {
        return sp.getInt("coletaCaixaPublico", 0);
    }

    public int getTipoOperacao() {
        return sp.getInt("tipoOperacao", 0);
    }

    public String getRota() {
        return sp.getString("rota", "");
    }

    public boolean getPontosSincronizados() {
        return sp.getBoolean("pontosSincronizados", false);
    }

    public int getIdBase() {
        return sp.getInt("idBase", 0);
    }

    public int getRotinaBiologico() {
        return sp.getInt(ROTINA_BIOLOGICO, 0);
    }

    public int getIdEntregador() {
        return sp.getInt("idEntregador", 0);
    }

    public String getNomeEntregador() {
        return sp.getString("nomeEntregador", "");
    }

    public int getSemLeitura() {
        return sp.getInt("semLeitura", 0);
    }

    public int getFolhaRotina() {
        return sp.getInt("folhaRotina", 0);
    }

    public String getLatCache() {
        return sp.getString("latitudeCache", "");
    }

    public String getLonCache() {
        return sp.getString("longitudeCache", "");
    }

    public String getDtPosicaoCache() {
        return sp.getString("dtPosicaoCache", "");
    }

    public int getCaixa() {
        return sp.getInt("caixa", 0);
    }

    public String getOdometroInicial() {
        return sp.getString("odometroInicial", "");
    }

    public String getIdEmpresa() {
        return sp.getString("idEmpresa", "");
    }

    public boolean getColetouCaixas() {
        return sp.getBoolean("coletouCaixas", false);
    }

    public boolean getInseriuItensNaCaixa() {
        return sp.getBoolean("inseriuItensNaCaixa", false);
    }

    public int getLimparDados() {
        // The default 3 matches the fallback that setLimparDados writes.
        return sp.getInt("limparDados", 3);
    }

    public int getidPontoHist() {
        return sp.getInt("idPontoHist", 0);
    }

    public boolean getFotoCaixaDanificada() {
        return sp.getBoolean("fotoCaixaDanificada", false);
    }

    /**
     * Reads the singular key "etiquetadora", the one written by setEtiquetadora, iniciarRota and
     * finalizarRota.
     */
    public boolean getEtiquetadoras() {
        return sp.getBoolean("etiquetadora", false);
    }

    public boolean getIniciarAtividades() {
        return sp.getBoolean("iniciarAtividades", false);
    }

    public int getOperacaoDedicada() {
        return sp.getInt("operacaoDedicada", 0);
    }

    public int getIdRotaDedicada() {
        return sp.getInt("idRotaDedicada", 0);
    }

    public String getPontosEnderecos() {
        return sp.getString("pontosEnderecos", "");
    }

    public void setPontosEnderecos(String endereco) {
        set("pontosEnderecos", endereco);
    }

    public String getRotaDedicada() {
        return sp.getString("rotaDedicada", "");
    }

    /****************************************************
     * Tentativas em Erros                               *
     ***************************************************/
    public void setTentativasPontoAtendimento(int valor) {
        set("tentativasPontoAtendimento", valor);
    }

    /**
     * None of the retry counters is reset by finalizarRota or iniciarRota, so callers must zero
     * them when they are done.
     */
    public int getTentativasPontoAtendimento() {
        return sp.getInt("tentativasPontoAtendimento", 0);
    }

    public void setTentativasFimRotaDomiciliar(int valor) {
        set("tentativasFimRotaDomiciliar", valor);
    }

    public int getTentativasFimRotaDomiciliar() {
        return sp.getInt("tentativasFimRotaDomiciliar", 0);
    }

    public void setTentativasFolhaRotina(int valor) {
        set("tentativasFolhaRotina", valor);
    }

    public int getTentativasFolhaRotina() {
        return sp.getInt("tentativasFolhaRotina", 0);
    }

    public void setTentativasAssinatura(int valor) {
        set("tentativasAssinatura", valor);
    }

    public int getTentativasAssinatura() {
        return sp.getInt("tentativasAssinatura", 0);
    }

    public void setTentativasFotoObjeto(int valor) {
        set("tentativasFotoObjeto", valor);
    }

    public int getTentativasFotoObjeto() {
        return sp.getInt("tentativasFotoObjeto", 0);
    }

    public void setTentativasMov(int valor) {
        set("tentativasMov", valor);
    }

    public int getTentativasMov() {
        return sp.getInt("tentativasMov", 0);
    }

    public void setTentativasFormulario(int valor) {
        set("tentativasFormulario", valor);
    }

    public int getTentativasFormulario() {
        return sp.getInt("tentativasFormulario", 0);
    }

    public void setTentativasHistLocalizacao(int valor) {
        set("tentativasHistLocalizacao", valor);
    }

    public int getTentativasHistLocalizacao() {
        return sp.getInt("tentativasHistLocalizacao", 0);
    }

    /* -- Gerenciamento -- */
    private void set(String chave, int valor) {
        // Each single-key set commits on its own, so a series of setter calls means one
        // synchronous write per call.
        spe.putInt(chave, valor);
        spe.commit();
    }

    private void set(String chave, boolean valor) {
        spe.putBoolean(chave, valor);
        spe.commit();
    }

    private void set(String chave, String valor) {
        spe.putString(chave, valor);
        spe.commit();
    }

    public void showLogAll() {
    }
}
