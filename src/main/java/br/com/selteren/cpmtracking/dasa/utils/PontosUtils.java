package br.com.selteren.cpmtracking.dasa.utils;

import android.content.Context;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacao;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;

public class PontosUtils {

    /**
     * Chegada ao ponto: guarda em SharedUtils o ponto em atendimento (idSol, idPonto) e grava a hora
     * de chegada no ponto.
     */
    public static void iniciarAtendimento(Context context, int idSol, int idPonto) {
        SharedUtils sp = new SharedUtils(context);
        sp.registrarHistoricoInfo(idSol, idPonto);
        PontoModel.registrarChegada(context, sp.getIdMov(), idSol, idPonto, Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
    }

    /**
     * Posição da chegada no histórico de localização: a do GPS, gravada no ponto, ou a do cache.
     */
    public static void setNovoHistoricoPosicao(Context context, Ponto ponto) {
        String latitude = ponto.getLatitudeInicio();
        String longitude = ponto.getLongitudeInicio();
        int tipoGps = Global.TP_LOCATION_API_GPS;
        if (latitude.equals("") || longitude.equals("")) {
            SharedUtils sp = new SharedUtils(context);
            latitude = sp.getLatCache();
            longitude = sp.getLonCache();
            tipoGps = Global.TP_LOCATION_CACHE_GPS;
        }
        HistoricoLocalizacaoModel.insere(context, new HistoricoLocalizacao(latitude, longitude, ponto.getIdMov(),
                ponto.getIdSol(), ponto.getIdPonto(), Utils.getDataHoraAtual("ddMMyyyyHHmmss"), tipoGps));
    }

    /**
     * Cópia do ponto finalizado para poder refazê-lo: os dados do roteiro, sem nada do atendimento,
     * com idSol negativo e refeito 1, oculta (situacao -1) até o RefazerPonto liberá-la. As cópias
     * não liberadas são apagadas no fim da rota.
     */
    public static void refazerPonto(Context context, Ponto ponto) {
        Ponto copia = new Ponto();
        copia.setIdSol(ponto.getIdSol() * -1);
        copia.setIdMov(ponto.getIdMov());
        copia.setIdRota(ponto.getIdRota());
        copia.setIdPonto(ponto.getIdPonto());
        copia.setIdRotaPonto(ponto.getIdRotaPonto());
        copia.setTipoOperacaoRota(ponto.getTipoOperacaoRota());
        copia.setPonto(ponto.getPonto());
        copia.setEndereco(ponto.getEndereco());
        copia.setComplemento(ponto.getComplemento());
        copia.setBairro(ponto.getBairro());
        copia.setCidade(ponto.getCidade());
        copia.setContato(ponto.getContato());
        copia.setTipo(ponto.getTipo());
        copia.setColeta(ponto.getColeta());
        copia.setEntrega(ponto.getEntrega());
        copia.setTipoPonto(ponto.getTipoPonto());
        copia.setTipoLocal(ponto.getTipoLocal());
        copia.setTipoOperacao(ponto.getTipoOperacao());
        copia.setdZero(ponto.getdZero());
        copia.setJanelaInicio(ponto.getJanelaInicio());
        copia.setJanelaFim(ponto.getJanelaFim());
        copia.setCaixa(ponto.getCaixa());
        copia.setClienteSolicita(ponto.getClienteSolicita());
        copia.setIdRequisicao(ponto.getIdRequisicao());
        copia.setRefeito(1);
        copia.setSituacao(-1);
        PontoModel.inserir(context, copia);
    }
}
