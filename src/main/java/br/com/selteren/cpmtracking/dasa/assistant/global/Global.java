/*
 * Holds the shared integer and string codes for vehicle types, route classifications, photo kinds,
 * sync markers, point statuses, point and place types and operation types, plus two lookups that
 * turn a code into a display label. Other classes compare stored integers against these constants
 * directly, as TipoRotinaUtils does with the operation, point-type and status codes. Being static
 * final primitives and strings with constant values, they are inlined into the classes that read
 * them, so changing a value means rebuilding those classes too.
 */
package br.com.selteren.cpmtracking.dasa.assistant.global;

public class Global {

    public static final int TIPO_VEICULO_MOTO = 1;
    public static final int TIPO_VEICULO_CARRO = 2;
    public static final int TIPO_VEICULO_CARRO_UTILITARIO = 3;
    public static final int TIPO_VEICULO_CAMINHAO_PEQUENO = 4;
    public static final int TIPO_VEICULO_CAMINHAO_MEDIO = 5;
    public static final int TIPO_VEICULO_VAN = 6;
    public static final int TIPO_VEICULO_ALTERNATIVO = 7;
    public static final int TIPO_VEICULO_SISTEMICO = 8;

    public static final int CLASSIFICACAO_AEROPORTO = 1;
    public static final int CLASSIFICACAO_ALTERNATIVO = 2;
    public static final int CLASSIFICACAO_COLETA = 3;
    public static final int CLASSIFICACAO_CONSOLIDACAO = 4;
    public static final int CLASSIFICACAO_INSUMOS = 5;
    public static final int CLASSIFICACAO_RODOVIARIA = 6;

    /**
     * ENTREGA/COLETA and the INSUMO pair number delivery and collection the opposite way round
     * (delivery is 1 in one pair and 2 in the other), so a value taken from one pair must not be
     * compared against the other.
     */
    public static final int ENTREGA = 1;
    public static final int COLETA = 2;
    public static final int INSUMO_COLETA = 1;
    public static final int INSUMO_ENTREGA = 2;

    public static final int TP_LOCATION_API_GPS = 1;
    public static final int TP_LOCATION_GET_GPS = 2;
    public static final int TP_LOCATION_CACHE_GPS = 3;

    public static final String KEY_FAKE = "-1";
    public static final String KEY_CAIXA_PUBLICO_VAZIO = "Vazio";

    /**
     * The path ends with a slash, so FILE_DOWNLOAD can be appended straight on, giving
     * /mnt/sdcard/Download/file.apk.
     */
    public static final String PATH_DOWNLOAD = "/mnt/sdcard/Download/";
    public static final String FILE_DOWNLOAD = "file.apk";

    public static final int ETIQUETADORA_COLETA = 1;
    public static final int ETIQUETADORA_ENTREGA = 2;

    /**
     * Photo kinds run from 0 to 7; FOTO_SINCRONIZADA (100) and FOTO_ASSINATURA (-1) sit outside
     * that range, so neither can be mistaken for a kind.
     */
    public static final int FOTO_OBJETO = 0;
    public static final int FOTO_CAIXA_DANIFICADA = 1;
    public static final int FOTO_FOLHA_ROTINA = 2;
    public static final int FOTO_CARRO_VAZIO = 3;
    public static final int FOTO_ROMANEIO = 4;
    public static final int FOTO_SOL_INSUMO = 5;
    public static final int FOTO_PONTO_OCORRENCIA = 6;
    public static final int FOTO_CHECK_FROTA = 7;
    public static final int FOTO_SINCRONIZADA = 100;
    public static final int FOTO_ASSINATURA = -1;

    public static final int ASSINATURA_INSUMO = 1;
    public static final int ASSINATURA_ETIQUETADORA = 2;

    public static final int OBJETO_SINCRONIZADO = 100;

    /**
     * PERMITIR_SINCRONIA shares the value 100 with OBJETO_SINCRONIZADO and FOTO_SINCRONIZADA,
     * while RECUSAR_SINCRONIA is 0 and a finished sync is 200.
     */
    public static final int SINCRONIA_FINALIZADA = 200;
    public static final int PERMITIR_SINCRONIA = 100;
    public static final int RECUSAR_SINCRONIA = 0;

    public static final int ITEM_PRIVADO_CAIXA = 1;
    public static final int ITEM_PRIVADO_MALOTE = 2;

    /**
     * Both sync selectors are 0, so a comparison cannot tell collection from delivery by this
     * value.
     */
    public static final int SINCRONIZAR_COLETA = 0;
    public static final int SINCRONIZAR_ENTREGA = 0;

    public static final int ST_FOTO_EM_ANALISE = 1;
    public static final int ST_FOTO_CONFIRMADA = 2;
    /**
     * ST_COLETA and ST_COLETA_CONFIRMADA are both 10, and ST_ENTREGA and ST_ENTREGA_CONFIRMADA are
     * both 20, so a check against either constant of a pair matches the same records.
     */
    public static final int ST_COLETA = 10;
    public static final int ST_ENTREGA = 20;
    public static final int ST_COLETA_CONFIRMADA = 10;
    public static final int ST_ENTREGA_CONFIRMADA = 20;
    public static final int ST_FINALIZADA = 100;
    public static final int ST_CADASTRO_INICIAL = 0;

    /*
     * Status do Ponto
     */
    public static final int ST_PONTO_SEM_ATENDIMENTO = 1;
    public static final int ST_PONTO_EM_ATENDIMENTO = 2;
    public static final int ST_PONTO_PENDENTE_CAIXA = 3;
    public static final int ST_PONTO_FINALIZADO = 5;

    /*
     * Tipo Ponto
     */
    public static final int TP_PONTO_INICIAL = 1;
    /**
     * TP_PONTO_FINAL is the value that TipoRotinaUtils checks to require the final odometer and
     * folha rotina and to send the point to the delivery screen.
     */
    public static final int TP_PONTO_COLETA = 5;
    public static final int TP_PONTO_FINAL = 9;

    /*
     * Tipo Ponto Classificado
     */
    public static final int TP_LOCAL_AEROPORTO = 6;
    /**
     * Place-type codes start at 2, are not listed in numeric order and have no 1, so a new code
     * must avoid every value from 2 to 16.
     */
    public static final int TP_LOCAL_LAB_APOIO_ALVARO = 2;
    public static final int TP_LOCAL_CELULA_APOIO = 7;
    public static final int TP_LOCAL_UNIDADE_PRIVADO = 3;
    public static final int TP_LOCAL_PONTO_LOGISTICO = 4;
    public static final int TP_LOCAL_NTO = 5;
    public static final int TP_LOCAL_RODOVIARIA = 8;
    public static final int TP_LOCAL_POSTO_PUBLICO = 9;
    public static final int TP_LOCAL_TRANSBORDO = 10;
    public static final int TP_LOCAL_NTH = 11;
    public static final int TP_LOCAL_FAVOR = 12;
    public static final int TP_LOCAL_CONSOLIDACAO_LOTES = 13;
    public static final int TP_LOCAL_LAB_APOIO_SM = 14;
    public static final int TP_LOCAL_LAB_APOIO_IPD = 15;
    public static final int TP_LOCAL_PESQ_CLINICA = 16;

    /*
     * Operação
     */
    public static final int TP_OPE_APOIO = 1;
    /**
     * iniciarAtendimento switches on these operation codes, and TP_OPE_INSUMO (6) has no case
     * there, so a point of that type gets no screen class.
     */
    public static final int TP_OPE_PRIVADO = 2;
    public static final int TP_OPE_PUBLICO = 3;
    public static final int TP_OPE_PRIVADO_HUB = 4;

    public static final int TP_OPE_PUBLICO_CAIXA = 5;

    public static final int TP_OPE_INSUMO = 6;
    public static final int TP_OPE_MISTA = 7;

    /**
     * Maps codes 1 to 8 to their labels; any other value, such as 0 or 9, falls to the default and
     * returns "Não Definido!".
     */
    public static String getNomeTipoVeiculo(int tipo) {
        switch (tipo) {
            case TIPO_VEICULO_MOTO:
                return "Moto";
            case TIPO_VEICULO_CARRO:
                return "Carro";
            case TIPO_VEICULO_CARRO_UTILITARIO:
                return "Carro Utilitário";
            case TIPO_VEICULO_CAMINHAO_PEQUENO:
                return "Caminhão Pequeno";
            case TIPO_VEICULO_CAMINHAO_MEDIO:
                return "Caminhão Médio";
            case TIPO_VEICULO_VAN:
                return "Van";
            case TIPO_VEICULO_ALTERNATIVO:
                return "Alternativo";
            case TIPO_VEICULO_SISTEMICO:
                return "Sistemico";
            default:
                return "Não Definido!";
        }
    }

    /**
     * Same pattern for the six classification codes: 1 gives "Aeroporto", 6 gives "Rodoviaria",
     * and 0, 7 or any other value gives "Não Definido!".
     */
    public static String getNomeClassificacao(int classificacao) {
        switch (classificacao) {
            case CLASSIFICACAO_AEROPORTO:
                return "Aeroporto";
            case CLASSIFICACAO_ALTERNATIVO:
                return "Alternativo";
            case CLASSIFICACAO_COLETA:
                return "Coleta";
            case CLASSIFICACAO_CONSOLIDACAO:
                return "Consolidação";
            case CLASSIFICACAO_INSUMOS:
                return "Insumos";
            case CLASSIFICACAO_RODOVIARIA:
                return "Rodoviaria";
            default:
                return "Não Definido!";
        }
    }

}
