/*
 * Checks scanned label codes: run upper-cases the code and accepts it only when it is non-empty
 * and made wholly of ASCII letters and digits. The remaining private helpers test code prefixes
 * and lengths for particular label families.
 */
package br.com.selteren.cpmtracking.dasa.assistant.validacao;

public class ConfereEtiqueta {

    /**
     * String.matches must match the whole string, so one space, hyphen or accented letter anywhere
     * rejects the code.
     */
    private static final String REJEX = "[a-zA-Z0-9]+";

    /**
     * A null cod throws NullPointerException at toUpperCase. Example: "ab12" becomes "AB12" and
     * passes; "AB-12" fails the pattern.
     */
    public static boolean run(String cod) {

        cod = cod.toUpperCase();

        return !(isEmpty(cod)) && isValid(cod);
    }

    /**
     * Given "", run returns false here before the pattern is tried.
     */
    public static boolean isEmpty(String entrada) {
        return entrada.length() == 0;
    }

    public static boolean isValid(String entrada) {
        return entrada.matches(REJEX);
    }

    private static boolean caixa(String entrada) {
        boolean col = entrada.charAt(0) == 'C';
        boolean priv = entrada.startsWith("PRIV");
        boolean p9000 = entrada.startsWith("9000");
        boolean p99 = entrada.startsWith("99");
        boolean cl = entrada.startsWith("CL");

        return col || priv || p9000 || p99 || cl;
    }

    private static boolean container(String entrada) {
        boolean p25 = entrada.startsWith("25");
        boolean p26 = entrada.startsWith("26");
        boolean p27 = entrada.startsWith("27");
        boolean tam = entrada.length() == 7;

        return p25 || p26 || (p27 && tam);
    }

    private static boolean lidosLt(String entrada) {

        boolean isLtV1 = entrada.startsWith("LT0A");
        boolean size = entrada.length() == 12;

        return isLtV1 && size;
    }

    private static boolean lidosLo(String entrada) {
        boolean isLoV2 = entrada.startsWith("L");
        boolean size = entrada.length() == 10;

        return isLoV2 && size;
    }

    private static boolean lidos89(String entrada) {
        boolean isEtiquetaV1 = entrada.startsWith("1");
        boolean isEtiquetaV2 = entrada.startsWith("8");
        boolean isEtiquetaV3 = entrada.startsWith("20");
        boolean tam = entrada.length() == 9;

        return (isEtiquetaV1 && tam) || isEtiquetaV2 || isEtiquetaV3;
    }

    private static boolean labor(String entrada) {
        boolean declarLabor = entrada.startsWith("04");
        boolean declar1Labor = entrada.startsWith("0000025");
        boolean declar2Labor = entrada.startsWith("0000026");
        boolean tam = entrada.length() == 12;

        return declarLabor || declar1Labor || (declar2Labor && tam);
    }

    private static boolean outros(String entrada) {
        boolean coloSaul = entrada.startsWith("70");
        boolean colointer = entrada.startsWith("070");
        boolean colointer18_1 = entrada.startsWith("01");
        boolean tam18 = entrada.length() == 11 || entrada.length() == 12;
        boolean coloInter20 = entrada.startsWith("10") && tam18;
        boolean report = entrada.startsWith("1");
        boolean unica_numero = entrada.startsWith("0");
        boolean tamanho_menor = entrada.length() == 8;

        return coloSaul || colointer || colointer18_1 || coloInter20 || report || unica_numero || tamanho_menor;
    }

}
