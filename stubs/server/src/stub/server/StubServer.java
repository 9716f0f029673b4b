package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the company's server: an HTTP server on 127.0.0.1 (port 18089 by default) that answers
 * the app's form POSTs under /mobile/ from the data of stubs/server/data/seed.json, serves the APK file
 * that the version answer names (GET), and records every request it receives (in memory for tests,
 * and as JSON lines in target/stub-server/records.jsonl, dir set by -Dstub.server.dir).
 * This class holds the plumbing, the data and the API for tests; Consultas and Envios the endpoints.
 * Under Robolectric each sandbox loads its own copy of this class: every copy forwards to the copy of
 * the system class loader, so there is one server and one set of data and records per JVM.
 */
public final class StubServer {

    public static final int PORTA = 18089;

    static final Map<String, Function<Map<String, String>, String>> ROTAS = new HashMap<>();
    static final List<Map<String, Object>> REGISTROS = Collections.synchronizedList(new ArrayList<>());
    static final Map<Integer, Map<String, Object>> MOVIMENTOS = new ConcurrentHashMap<>();
    static final AtomicInteger PROXIMO_ID_MOV = new AtomicInteger();
    private static final Class<?> DONO = dono();
    private static volatile Map<String, Object> dados;
    private static HttpServer servidor;
    private static int porta = PORTA;
    private static boolean log;

    static {
        Consultas.registrar(ROTAS);
        Envios.registrar(ROTAS);
    }

    private StubServer() {
    }

    public static void main(String[] args) {
        log = true;
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.server.port", PORTA));
        System.out.println("Servidor stand-in em " + url + " ; registros em " + recordsFile().toAbsolutePath());
    }

    // ------------------------------------------------------------------ API for tests

    /** Starts the server once per JVM (127.0.0.1:18089, or -Dstub.server.port) and returns its base URL. */
    public static String start() {
        return DONO != StubServer.class ? repassar("start") : start(Integer.getInteger("stub.server.port", PORTA));
    }

    static synchronized String start(int numPorta) {
        if (servidor == null) {
            porta = numPorta;
            reset();
            try {
                servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 50);
            } catch (IOException e) {
                throw new IllegalStateException("Porta " + porta + " ocupada: outro servidor stand-in rodando?", e);
            }
            servidor.createContext("/", StubServer::atender);
            servidor.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            servidor.start();
        }
        return url();
    }

    /** Reloads the seed data, forgets movements and clears the records (memory and file). */
    public static synchronized void reset() {
        if (DONO != StubServer.class) {
            repassar("reset");
            return;
        }
        dados = semente();
        MOVIMENTOS.clear();
        PROXIMO_ID_MOV.set(num(dados, "proximoIdMov"));
        synchronized (REGISTROS) {
            REGISTROS.clear();
            try {
                Files.createDirectories(recordsFile().getParent());
                Files.write(recordsFile(), new byte[0]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The live data (seed.json as maps and lists); changes take effect on the next request. */
    public static Map<String, Object> data() {
        return DONO != StubServer.class ? repassar("data") : dados;
    }

    /** A map-valued entry of the data: "celulares", "versao", "formularioFrota", "relogio". */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> data(String chave) {
        return (Map<String, Object>) data().get(chave);
    }

    /** A list-valued entry of the data: "rotas", "entregadores", "ocorrencias", "pontosEndereco" ... */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(String chave) {
        return (List<Map<String, Object>>) data().get(chave);
    }

    /** The form fields of each request received by this endpoint (e.g. "ativaCel.php"), in order. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> records(String endpoint) {
        if (DONO != StubServer.class) {
            return repassar("records", endpoint);
        }
        List<Map<String, String>> lista = new ArrayList<>();
        synchronized (REGISTROS) {
            for (Map<String, Object> r : REGISTROS) {
                if (r.get("endpoint").equals(endpoint)) {
                    lista.add(new LinkedHashMap<>((Map<String, String>) r.get("campos")));
                }
            }
        }
        return lista;
    }

    /** Base URL of the endpoints: http://127.0.0.1:18089/mobile/ */
    public static String url() {
        return DONO != StubServer.class ? repassar("url") : "http://127.0.0.1:" + porta + "/mobile/";
    }

    public static Path recordsFile() {
        return Paths.get(System.getProperty("stub.server.dir", "target/stub-server"), "records.jsonl");
    }

    private static Class<?> dono() {
        try {
            return Class.forName(StubServer.class.getName(), false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return StubServer.class;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T repassar(String metodo, String... args) {
        try {
            Class<?>[] tipos = new Class<?>[args.length];
            Arrays.fill(tipos, String.class);
            return (T) DONO.getMethod(metodo, tipos).invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static void atender(HttpExchange ex) throws IOException {
        try {
            String nome = ex.getRequestURI().getPath().replaceFirst("^/*mobile/+", "");
            Map<String, String> campos = formulario(ex);
            registrar(nome, campos);
            Function<Map<String, String>, String> endpoint = ROTAS.get(nome);
            if (Boolean.TRUE.equals(dados.get("foraDoAr"))) {
                return; // sem resposta: o finally fecha a conexão, como um servidor fora do ar
            }
            if (nome.equals(str(data("versao"), "arquivo"))) {
                responder(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (endpoint != null) {
                String corpo = endpoint.apply(campos);
                responder(ex, 200, (corpo.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8",
                        corpo.getBytes(UTF_8));
            } else {
                responder(ex, 404, "text/plain; charset=UTF-8", ("Endpoint desconhecido: " + nome).getBytes(UTF_8));
            }
            if (log) {
                System.out.println(ex.getRequestMethod() + " " + nome + " -> " + ex.getResponseCode());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            responder(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void responder(HttpExchange ex, int status, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        ex.getResponseBody().write(corpo);
    }

    /** Query string and x-www-form-urlencoded body (UTF-8), in the order received. */
    private static Map<String, String> formulario(HttpExchange ex) throws IOException {
        Map<String, String> campos = new LinkedHashMap<>();
        String corpo = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String texto : new String[]{ex.getRequestURI().getRawQuery(), corpo}) {
            if (texto == null || texto.isEmpty()) {
                continue;
            }
            for (String par : texto.split("&")) {
                int i = par.indexOf('=');
                campos.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), UTF_8));
            }
        }
        return campos;
    }

    private static void registrar(String endpoint, Map<String, String> campos) throws IOException {
        Map<String, Object> r = obj("hora", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()),
                "endpoint", endpoint, "campos", campos);
        synchronized (REGISTROS) {
            REGISTROS.add(r);
            Files.createDirectories(recordsFile().getParent());
            Files.write(recordsFile(), (json(r) + "\n").getBytes(UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /** The APK that urlVersao names: a small zip of the stub's own. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("stub.txt"));
            zip.write(("APK do servidor stand-in, versao " + data("versao").get("ultimaVersao")).getBytes(UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ data and JSON helpers

    private static Map<String, Object> semente() {
        try {
            String caminho = System.getProperty("stub.server.seed");
            InputStream recurso = caminho != null ? Files.newInputStream(Paths.get(caminho))
                    : StubServer.class.getResourceAsStream("/seed.json");
            try (InputStream in = recurso != null ? recurso : Files.newInputStream(Paths.get("stubs/server/data/seed.json"))) {
                return cast(simples(new JSONObject(new String(in.readAllBytes(), UTF_8))));
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json ilegível", e);
        }
    }

    /** org.json tree → LinkedHashMap / ArrayList / String / Number. */
    private static Object simples(Object valor) {
        if (valor instanceof JSONObject) {
            JSONObject o = (JSONObject) valor;
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, simples(o.opt(k)));
            }
            return m;
        }
        if (valor instanceof JSONArray) {
            JSONArray a = (JSONArray) valor;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                l.add(simples(a.opt(i)));
            }
            return l;
        }
        return valor == JSONObject.NULL ? null : valor;
    }

    static String json(Object valor) {
        return JSONObject.wrap(valor).toString();
    }

    /** Parses JSON text into maps and lists; null when it is not JSON. */
    static Object lerJson(String texto) {
        try {
            String t = texto == null ? "" : texto.trim();
            return simples(t.startsWith("[") ? new JSONArray(t) : new JSONObject(t));
        } catch (Exception e) {
            return null;
        }
    }

    static Map<String, Object> obj(Object... chavesValores) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) {
            m.put((String) chavesValores[i], chavesValores[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    static String str(Map<String, ?> m, String chave) {
        Object v = m == null ? null : m.get(chave);
        return v == null ? "" : String.valueOf(v).trim();
    }

    /** The value as an int; 0 when missing or not a number. */
    static int num(Map<String, ?> m, String chave) {
        try {
            return (int) Double.parseDouble(str(m, chave));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The server's clock: real time shifted by relogio.deslocamentoMinutos. */
    static long agora() {
        return System.currentTimeMillis() + num(data("relogio"), "deslocamentoMinutos") * 60_000L;
    }

    /** True when the text is a date in one of the formats within relogio.toleranciaMinutos of the server's clock. */
    static boolean relogioOk(String texto, String... formatos) {
        String t = texto == null ? "" : texto.trim();
        for (String formato : formatos) {
            SimpleDateFormat sdf = new SimpleDateFormat(formato);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = sdf.parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) {
                return Math.abs(d.getTime() - agora()) <= num(data("relogio"), "toleranciaMinutos") * 60_000L;
            }
        }
        return false;
    }

    /** Registers a new movement and returns its id. */
    static int novoMovimento(Map<String, Object> movimento) {
        int idMov = PROXIMO_ID_MOV.getAndIncrement();
        movimento.put("idMov", idMov);
        movimento.put("extras", Collections.synchronizedList(new ArrayList<>()));
        MOVIMENTOS.put(idMov, movimento);
        return idMov;
    }
}
