package stub.server;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static stub.server.StubServer.cast;
import static stub.server.StubServer.json;
import static stub.server.StubServer.lerJson;
import static stub.server.StubServer.num;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;

/**
 * Stand-in for the company's server, the uploads: finished points (syncMov* / syncDedicadoMov*),
 * signature and photo parts, supplies and labelers collected, home visits, the end of a dedicated
 * work day, GPS positions, location history and fleet forms. StubServer records every request; each
 * endpoint checks what it receives and answers with the success value its caller checks.
 */
final class Envios {

    /** Finished-point endpoints and the point tipoOperacao each accepts (SyncSolicitacao's choice). */
    private static final Map<String, List<Integer>> MOVIMENTOS = Map.ofEntries(
            Map.entry("syncMovApoio.php", List.of(1, 7)), Map.entry("syncMovPrivado.php", List.of(2, 7)),
            Map.entry("syncMovHub.php", List.of(4)), Map.entry("syncMovPublico.php", List.of(3)),
            Map.entry("syncMovPublicoCaixa.php", List.of(5)), Map.entry("syncMovInsumo.php", List.of(6)),
            Map.entry("syncDedicadoMovApoio.php", List.of(1)), Map.entry("syncDedicadoMovPrivado.php", List.of(2)),
            Map.entry("syncDedicadoMovHub.php", List.of(4)), Map.entry("syncDedicadoMovPublico.php", List.of(3)),
            Map.entry("syncDedicadoMovPublicoCaixa.php", List.of(5)));

    private Envios() {
    }

    static void registrar(Map<String, Function<Map<String, String>, String>> r) {
        MOVIMENTOS.forEach((nome, tipos) -> r.put(nome, f -> movimento(tipos, f)));
        for (String parte : new String[]{"syncAssinatura.php", "syncFoto.php", "syncFotoFolha.php", "syncFotoFolhaDomiciliar.php"}) {
            r.put(parte, Envios::parte);
        }
        for (String generico : new String[]{"syncPosicao.php", "syncHistoricoLocalizacao.php"}) {
            r.put(generico, f -> json(obj("confirma", "1")));
        }
        r.put("syncColetaInsumo.php", f -> itens(f) ? "1" : "0");
        r.put("syncColetaEtiquetadora.php", f -> itens(f) ? "0" : "1");
        r.put("syncSolDomiciliar.php", Envios::domiciliar);
        r.put("syncMovDomiciliar.php", Envios::domiciliar);
        r.put("syncFimJornadaDedicada.php", Envios::fimJornadaDedicada);
        r.put("syncFormulario.php", Envios::formulario);
    }

    /** A finished point: idMov, idSol (negative for a redone point, refeito 1), a tipoOperacao of this endpoint and readable itens → "OK". */
    static String movimento(List<Integer> tipos, Map<String, String> f) {
        if (num(f, "idMov") <= 0 || num(f, "idSol") == 0 || (num(f, "idSol") < 0 && !"1".equals(f.get("refeito")))) {
            return "ERRO: idMov/idSol";
        }
        if (!tipos.contains(num(f, "tipoOperacao"))) {
            return "ERRO: tipoOperacao " + str(f, "tipoOperacao") + " não é desta operação";
        }
        return str(f, "itens").isEmpty() || lerJson(f.get("itens")) != null ? "OK" : "ERRO: itens";
    }

    /** One part of a Base64 file: foto of length tamanho, 1 ≤ parte ≤ partes → {"confirma":"1"}. */
    static String parte(Map<String, String> f) {
        String foto = f.getOrDefault("foto", "");
        boolean ok = !foto.isEmpty() && foto.length() == num(f, "tamanho")
                && num(f, "parte") >= 1 && num(f, "parte") <= num(f, "partes");
        return json(obj("confirma", ok ? "1" : "0"));
    }

    /** itens = {"itens":[{"codigo":…}, …]} with at least one code. */
    static boolean itens(Map<String, String> f) {
        Map<String, Object> json = cast(lerJson(f.get("itens")) instanceof Map ? lerJson(f.get("itens")) : null);
        List<Map<String, Object>> itens = json != null && json.get("itens") instanceof List ? cast(json.get("itens")) : List.of();
        return !itens.isEmpty() && itens.stream().allMatch(i -> !str(i, "codigo").isEmpty());
    }

    /** A home visit or the end of a home-visit route: idMov and operacaoMobile → "0" (success), else "1". */
    static String domiciliar(Map<String, String> f) {
        return num(f, "idMov") > 0 && !str(f, "operacaoMobile").isEmpty() ? "0" : "1";
    }

    /** A fleet form: a known phone, its operacaoMobile and readable itens → {"confirma":"1"}, else "0". */
    static String formulario(Map<String, String> f) {
        boolean ok = Consultas.celular(f.get("idCel")) != null && !str(f, "operacaoMobile").isEmpty()
                && lerJson(f.get("itens")) != null;
        return json(obj("confirma", ok ? "1" : "0"));
    }

    /** The end of a dedicated work day: a known phone, the day's operacaoMobile and the driver → {"confirma":1}. */
    static String fimJornadaDedicada(Map<String, String> f) {
        String info = Consultas.celular(f.get("idCelular")) == null ? "Celular não cadastrado."
                : str(f, "operacaoMobile").isEmpty() ? "Jornada não informada."
                : num(f, "idEntregador") <= 0 ? "Entregador não informado." : null;
        return json(info == null ? obj("confirma", 1) : obj("confirma", 0, "info", info));
    }
}
