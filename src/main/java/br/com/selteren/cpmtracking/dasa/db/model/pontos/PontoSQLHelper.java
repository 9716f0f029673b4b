/*
 * Supplies the schema text and column list for the pontos table. create and drop return statements
 * for a database helper to run, and arrCols returns the projection to query with. Every name in
 * arrCols appears in create, but in a different order, so rows should be read by column name, not
 * by position.
 */
package br.com.selteren.cpmtracking.dasa.db.model.pontos;

public class PontoSQLHelper {
    /**
     * Same name as the literal inside create and drop, so renaming the table means changing all
     * three.
     */
    public static final String TABELA = "pontos";

    /**
     * Builds a fresh array on each call, so a caller that changes the returned array does not
     * affect later calls.
     */
    public static String[] arrCols() {
        return new String[]{"_id", "idSol", "idMov", "idPonto", "idRotaPonto", "idRota", "ponto", "endereco", "complemento", "bairro", "cidade", "contato", "tipo", "horarioChegada", "horarioInicioAtendimento", "horarioFim", "janelaInicio", "janelaFim", "coleta", "entrega", "situacao", "latitudeFim", "longitudeFim", "latitudeInicio", "longitudeInicio", "nome", "rg", "idOcorrencia", "ocorrencia", "operacaoMobile", "tipoPonto", "tipoLocal", "tipoOperacao", "odometroFinal", "awb", "ordemExecucao", "posicaoCache", "dtPosicaoCacheInicio", "folhaRotina", "caixa", "refeito", "privadoModificado", "prioridadeEnvio", "enviado", "tipoOperacaoRota", "nomeMalote", "rgMalote", "operacaoMobileMalote", "assinaturaMalote", "operacaoMalote", "assinatura", "dtPosicaoCacheFim", "clienteSolicita", "assinaturaInsumo", "sincronizar", "dZero", "operacaoMobileInsumo", "idRequisicao"};
    }

    public static String create() {
        return "CREATE TABLE pontos(_id integer PRIMARY KEY AUTOINCREMENT, idSol integer, idRotaPonto integer, idPonto integer, idRota integer, ponto text, endereco text, complemento text, bairro text, cidade text, contato text, tipo text, horarioChegada text, horarioInicioAtendimento text, horarioFim text, janelaInicio text, janelaFim text, coleta integer, entrega integer, latitudeFim text, longitudeFim text, latitudeInicio text, longitudeInicio text, assinatura text, nome text, rg text, posicaoCache text, dtPosicaoCacheInicio text, dtPosicaoCacheFim text, operacaoMobile text, idOcorrencia integer, ocorrencia text, odometroFinal text, tipoPonto integer, tipoLocal integer, tipoOperacao integer, idMov integer, awb text, ordemExecucao integer, caixa integer, refeito integer, privadoModificado integer, folhaRotina text, prioridadeEnvio integer, enviado integer, tipoOperacaoRota integer, nomeMalote text, rgMalote text, operacaoMobileMalote text, assinaturaMalote text, operacaoMalote integer, clienteSolicita integer, situacao integer, sincronizar integer, assinaturaInsumo text, dZero integer, operacaoMobileInsumo text, idRequisicao integer);";
    }

    public static String drop() {
        // IF EXISTS keeps this from failing when the table was never created.
        return "DROP TABLE IF EXISTS pontos;";
    }
}
