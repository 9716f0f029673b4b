package stub.server;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.StubServer.MOVIMENTOS;
import static stub.server.StubServer.cast;
import static stub.server.StubServer.data;
import static stub.server.StubServer.json;
import static stub.server.StubServer.list;
import static stub.server.StubServer.novoMovimento;
import static stub.server.StubServer.num;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.relogioOk;
import static stub.server.StubServer.str;
import static stub.server.StubServer.url;

/**
 * Stand-in for the company's server, the queries: phone activation, drivers' passwords, routes,
 * a movement's points, occurrences, D-Zero requests, dedicated addresses and the latest version,
 * and the starts of movements (route, dedicated route, home visits). Answers come from the seed data;
 * unknown phones, wrong passwords, device clocks far from the server's are refused as the app expects.
 */
final class Consultas {

    /** Formats accepted for buscaVersao's dataAtual (the app's Utils.getDataHoraAtual()). */
    static final String[] FORMATOS_DATA = {"ddMMyyyyHHmmss", "yyyyMMddHHmmss", "yyyy|MM|dd|HH|mm|ss",
            "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm", "dd/MM/yyyy HH:mm"};

    private Consultas() {
    }

    static void registrar(Map<String, Function<Map<String, String>, String>> r) {
        r.put("ativaCel.php", Consultas::ativaCel);
        r.put("buscaSenhas.php", Consultas::buscaSenhas);
        r.put("buscaRotas.php", Consultas::buscaRotas);
        r.put("buscaVersao.php", Consultas::buscaVersao);
        r.put("inicioRota_v5.php", Consultas::inicioRota);
        r.put("buscaPontos_v6.php", Consultas::buscaPontos);
        r.put("buscaOcorrencias.php", Consultas::buscaOcorrencias);
        r.put("buscaSolDZero.php", Consultas::buscaSolDZero);
        r.put("buscaPontosEnderecos.php", Consultas::buscaPontosEnderecos);
        r.put("iniciarRotaDedicada.php", Consultas::iniciarRotaDedicada);
        r.put("inicioMovDomiciliar.php", Consultas::inicioMovDomiciliar);
    }

    /** numCel + activation senha → the phone's ids, dedicated operation and its base's drivers; else confirma "0". */
    static String ativaCel(Map<String, String> f) {
        Map<String, Object> cel = cast(data("celulares").get(str(f, "numCel")));
        if (cel == null || !str(cel, "senha").equals(f.get("senha"))) {
            return json(obj("confirma", "0"));
        }
        Map<String, Object> r = obj("confirma", "1", "idCel", cel.get("idCel"), "idBase", cel.get("idBase"));
        return json(comEntregadores(r, cel));
    }

    /** idBase + idCelular → dedicated operation and drivers of the phone's base. */
    static String buscaSenhas(Map<String, String> f) {
        Map<String, Object> cel = celular(f.get("idCelular"));
        if (cel == null || num(cel, "idBase") != num(f, "idBase")) {
            return json(obj("erro", "Celular não cadastrado nesta base."));
        }
        return json(comEntregadores(obj(), cel));
    }

    private static Map<String, Object> comEntregadores(Map<String, Object> r, Map<String, Object> cel) {
        r.put("operacaoDedicada", cel.get("operacaoDedicada"));
        r.put("idRotaDedicada", cel.get("idRotaDedicada"));
        r.put("rotaDedicada", cel.get("rotaDedicada"));
        List<Object> entregadores = new ArrayList<>();
        for (Map<String, Object> e : list("entregadores")) {
            if (num(e, "idBase") == num(cel, "idBase")) {
                entregadores.add(obj("idEntregador", e.get("idEntregador"), "entregador", e.get("entregador"),
                        "senha", e.get("senha"), "aplicativo", e.get("aplicativo")));
            }
        }
        r.put("dadosEntregador", entregadores);
        return r;
    }

    /** Routes of the phone's base (none when ignorarRota is 1), carriers, vehicles, operations and the fleet-form flags. */
    static String buscaRotas(Map<String, String> f) {
        Map<String, Object> cel = celular(f.get("idCel"));
        if (cel == null) {
            return json(obj("erro", "Celular não cadastrado."));
        }
        List<Object> rotas = new ArrayList<>();
        for (Map<String, Object> rota : list("rotas")) {
            if (num(rota, "idBase") == num(cel, "idBase") && !"1".equals(f.get("ignorarRota"))) {
                Map<String, Object> copia = obj();
                copia.putAll(rota);
                copia.remove("idBase");
                copia.remove("pontos");
                rotas.add(copia);
            }
        }
        Map<String, Object> r = obj("dados", rotas, "transportadoras", list("transportadoras"),
                "veiculos", list("veiculos"), "operacao", list("operacao"));
        r.putAll(data("formularioFrota"));
        return json(r);
    }

    /** Latest version and its APK's URL; erroData 1 when dataAtual (if sent) is far from the server's clock. */
    static String buscaVersao(Map<String, String> f) {
        Map<String, Object> v = data("versao");
        boolean dataRuim = f.containsKey("dataAtual") && !relogioOk(f.get("dataAtual"), FORMATOS_DATA);
        return json(obj("dados", obj("ultimaVersao", v.get("ultimaVersao"), "urlVersao", url() + str(v, "arquivo"),
                "erroData", dataRuim ? 1 : 0)));
    }

    /** A route of the phone's base → a new idMov; -1 when dtHoraCel is far from the server's clock; 0 otherwise. */
    static String inicioRota(Map<String, String> f) {
        Map<String, Object> cel = celular(f.get("idCel"));
        Map<String, Object> rota = rota(num(f, "idRota"));
        if (cel == null || rota == null || num(rota, "idBase") != num(cel, "idBase")) {
            return json(obj("idMov", 0));
        }
        if (!relogioOk(f.get("dtHoraCel"), "yyyy|MM|dd|HH|mm|ss")) {
            return json(obj("idMov", -1));
        }
        return json(obj("idMov", novoMovimento(obj("tipo", "rota", "idRota", rota.get("id_rota"), "campos", f))));
    }

    /** The points of the movement: its route's (with expected items), or the dedicated ones chosen, plus D-Zero requests added. */
    static String buscaPontos(Map<String, String> f) {
        Map<String, Object> mov = MOVIMENTOS.get(num(f, "idMov"));
        Map<String, Object> rota = mov == null ? null : rota(num(mov, "idRota"));
        if (mov == null || (rota == null && !mov.containsKey("pontos"))) {
            return json(obj("erro", "Movimentação não encontrada."));
        }
        List<Object> pontos = new ArrayList<>(cast(mov.containsKey("pontos") ? mov.get("pontos") : rota.get("pontos")));
        pontos.addAll(cast(mov.get("extras")));
        return json(obj("pontos", pontos));
    }

    static String buscaOcorrencias(Map<String, String> f) {
        return celular(f.get("idCel")) == null ? json(obj("erro", "Celular não cadastrado."))
                : json(obj("ocorrencias", list("ocorrencias")));
    }

    /** A known D-Zero request → its point (also added to the movement's points); else {"erro": …}. */
    static String buscaSolDZero(Map<String, String> f) {
        for (Map<String, Object> sol : list("solicitacoesDZero")) {
            if (str(sol, "idSol").equals(str(f, "idSolDzero"))) {
                Map<String, Object> mov = MOVIMENTOS.get(num(f, "idMov"));
                List<Object> extras = mov == null ? new ArrayList<>() : cast(mov.get("extras"));
                if (!extras.contains(sol)) {
                    extras.add(sol);
                }
                return json(sol);
            }
        }
        return json(obj("erro", "Solicitação D-Zero " + str(f, "idSolDzero") + " não encontrada."));
    }

    /** Addresses of the base whose name, address or code contain pesquisa; with apenasDedicado 1, the dedicated route's. */
    static String buscaPontosEnderecos(Map<String, String> f) {
        boolean dedicado = "1".equals(f.get("apenasDedicado"));
        String busca = normal(f.get("pesquisa"));
        List<Object> achados = new ArrayList<>();
        for (Map<String, Object> p : list("pontosEndereco")) {
            boolean achou = dedicado ? num(p, "idRotaDedicada") == num(f, "idRotaDedicada")
                    : !busca.isEmpty() && (normal(str(p, "ponto")).contains(busca)
                    || normal(str(p, "endereco")).contains(busca) || normal(str(p, "idPontoDasa")).contains(busca));
            if (achou && num(p, "idBase") == num(f, "idBase")) {
                Map<String, Object> copia = obj();
                copia.putAll(p);
                Map<String, Object> rota = rotaDedicada(num(p, "idRotaDedicada"), num(p, "idBase"));
                copia.put("rotaDedicada", rota == null ? "" : rota.get("rotaDedicada"));
                achados.add(copia);
            }
        }
        return json(obj("pontosEndereco", achados));
    }

    /**
     * Starts a dedicated route: entregas and coletas are lists of idPonto (any separator; the last id of
     * entregas is the final point). → {idMov, tipoOp, info}; idMov 0 with the reason in info when refused.
     */
    static String iniciarRotaDedicada(Map<String, String> f) {
        Map<String, Object> cel = celular(f.get("idCelular"));
        Map<String, Object> rota = cel == null ? null : rotaDedicada(num(f, "idRotaDedicada"), num(cel, "idBase"));
        List<Integer> coletas = ids(f.get("coletas"));
        List<Integer> entregas = ids(f.get("entregas"));
        LinkedHashSet<Integer> todos = new LinkedHashSet<>(coletas);
        todos.addAll(entregas);
        String recusa = cel == null ? "Celular não cadastrado."
                : rota == null ? "Rota dedicada não encontrada."
                : entregador(num(cel, "idBase"), num(f, "idEntregador")) == null ? "Entregador não informado."
                : str(f, "odoIni").isEmpty() ? "Odômetro não informado."
                : str(f, "placa").isEmpty() ? "Placa não informada."
                : todos.isEmpty() ? "Nenhum ponto selecionado." : null;
        List<Map<String, Object>> enderecos = new ArrayList<>();
        for (Integer id : todos) {
            Map<String, Object> e = null;
            for (Map<String, Object> p : list("pontosEndereco")) {
                if (num(p, "idPonto") == id && cel != null && num(p, "idBase") == num(cel, "idBase")) {
                    e = p;
                }
            }
            recusa = recusa == null && e == null ? "Ponto " + id + " não encontrado." : recusa;
            enderecos.add(e);
        }
        if (recusa != null) {
            return json(obj("idMov", 0, "tipoOp", 0, "info", recusa));
        }
        int tipoOp = num(rota, "tipoOperacao");
        Map<String, Object> mov = obj("tipo", "dedicada", "idRotaDedicada", rota.get("idRotaDedicada"), "campos", f);
        int idMov = novoMovimento(mov);
        int idFinal = entregas.isEmpty() ? -1 : entregas.get(entregas.size() - 1);
        List<Object> pontos = new ArrayList<>();
        Map<String, Object> pontoFinal = null;
        for (Map<String, Object> e : enderecos) {
            int id = num(e, "idPonto");
            Map<String, Object> p = obj("idSol", idMov * 100 + pontos.size() + 1, "idPonto", id, "idRotaPonto", 0,
                    "ponto", e.get("ponto"), "endereco", e.get("endereco"), "bairro", e.get("bairro"), "cidade", e.get("cidade"),
                    "coleta", coletas.contains(id) ? 1 : 0, "entrega", entregas.contains(id) ? 1 : 0,
                    "tipoPonto", id == idFinal ? 9 : 5, "dZero", 0, "janelaInicio", "", "janelaFim", "",
                    "complemento", e.get("complemento"), "tipoOperacao", tipoOp, "tipoLocal", 0,
                    "coletaCaixaPonto", 0, "clienteSolicita", 0, "idRequisicao", 0);
            if (id == idFinal) {
                pontoFinal = p;
            } else {
                pontos.add(p);
            }
        }
        if (pontoFinal != null) {
            pontoFinal.put("idSol", idMov * 100 + pontos.size() + 1);
            pontos.add(pontoFinal);
        }
        mov.put("pontos", pontos);
        return json(obj("idMov", idMov, "tipoOp", tipoOp, "info", "Rota dedicada iniciada."));
    }

    /** A home-visit route: a driver of the phone's base with the home-visit app (aDomiciliar) and an odometer → new idMov; else 0. */
    static String inicioMovDomiciliar(Map<String, String> f) {
        Map<String, Object> cel = celular(f.get("idCel"));
        Map<String, Object> e = cel == null ? null : entregador(num(cel, "idBase"), num(f, "idEntregador"));
        boolean ok = e != null && Arrays.asList(str(e, "aplicativo").split(",")).contains("aDomiciliar")
                && !str(f, "odoIni").isEmpty();
        return json(obj("idMov", ok ? novoMovimento(obj("tipo", "domiciliar", "campos", f)) : 0));
    }

    // ------------------------------------------------------------------ lookups

    /** The phone with this idCel, or null. */
    static Map<String, Object> celular(String idCel) {
        for (Object cel : data("celulares").values()) {
            if (str(cast(cel), "idCel").equals(idCel == null ? "" : idCel.trim())) {
                return cast(cel);
            }
        }
        return null;
    }

    private static Map<String, Object> rota(int idRota) {
        for (Map<String, Object> r : list("rotas")) {
            if (num(r, "id_rota") == idRota) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> rotaDedicada(int idRotaDedicada, int idBase) {
        for (Map<String, Object> r : list("rotasDedicadas")) {
            if (num(r, "idRotaDedicada") == idRotaDedicada && num(r, "idBase") == idBase) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> entregador(int idBase, int idEntregador) {
        for (Map<String, Object> e : list("entregadores")) {
            if (num(e, "idBase") == idBase && num(e, "idEntregador") == idEntregador) {
                return e;
            }
        }
        return null;
    }

    private static List<Integer> ids(String texto) {
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(texto == null ? "" : texto);
        while (m.find()) {
            ids.add(Integer.valueOf(m.group()));
        }
        return ids;
    }

    private static String normal(String texto) {
        return Normalizer.normalize(texto == null ? "" : texto, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
