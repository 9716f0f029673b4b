/*
 * Reads and writes photo rows in the foto table by building a WHERE text for each case. It hands
 * that text to the inherited helpers in FotoObjetoQuery, or to the private bound-argument variants
 * at the bottom. Photos enter through dividirFoto, which splits one image string into numbered
 * parts stored as separate rows in review. The atualizar...ParaTransmitir methods later set
 * situacao and sincronizar on those rows to release them. Each database helper opens its own
 * connection and closes it before returning, so the calls need no shared setup or order. Deleting
 * by idMov, idSol and tipoFoto also clears matching rows from the full-photo and history tables.
 */
package br.com.selteren.cpmtracking.dasa.db.model.objeto.foto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHistModel;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;

import java.util.List;

public class FotoObjetoModel extends FotoObjetoQuery {

    //COUNT
    public static int countFotoObjetoBySituacaoAndSincronizar(Context context, int situacao, int sincronizar) {
        return contador(context, "situacao = " + situacao + " AND sincronizar = " + sincronizar, null);
    }

    public static int countFotoObjetoBySincronizar(Context context, int sincronizar) {
        // Because a group-by column is passed, this counts distinct operacaoMobile values among
        // matching rows, not rows: the three parts of one photo share an operacaoMobile and count
        // as 1.
        return contador(context, "sincronizar = " + sincronizar, "operacaoMobile");
    }

    public static int countFotoObjetoByTipoAndIdSol(Context context, int idMov, int idSol, int tipoFoto) {
        return contador(context, "idMov = " + idMov + " AND idSol = " + idSol + " AND tipoFoto = " + tipoFoto, null);
    }

    //ADD
    public static void inserir(Context context, FotoObjeto o) {
        // setValuesData leaves out _id, so the table assigns a new key to each inserted row.
        insert(context, setValuesData(o));
    }

    public static void atualizar(Context context, FotoObjeto o) {
        // Overwrites every column except _id with whatever values o holds, so fields left unset in
        // the bean are written as well.
        update(context, setValuesData(o), "_id = " + o.get_id());
    }

    public static void atualizarFotosParaTransmitir(Context context, Ponto o, int situacao, int novaSituacao) {
        ContentValues valuesAtualizar = new ContentValues();
        valuesAtualizar.put("situacao", novaSituacao);
        valuesAtualizar.put("sincronizar", Global.PERMITIR_SINCRONIA);

        // Only rows of this stop's idMov and idSol that currently have situacao move to
        // novaSituacao.
        update(context, valuesAtualizar, "idMov = " + o.getIdMov() + " AND situacao = " + situacao + " AND idSol = " + o.getIdSol());
    }

    public static void atualizarFotosParaTransmitir(Context context, int idMov, int idSol) {
        ContentValues valuesAtualizar = new ContentValues();
        valuesAtualizar.put("situacao", Global.ST_FOTO_CONFIRMADA);
        valuesAtualizar.put("sincronizar", Global.PERMITIR_SINCRONIA);

        // idSol is compared as quoted text, but against the integer column SQLite converts it to a
        // number, so rows still match.
        update(context, valuesAtualizar, "idMov = "+idMov+" AND idSol = '"+idSol+"'");
    }

    public static void atualizarFotosParaTransmitirByTipo(Context context, int idMov, int idSol, int tipoFoto) {
        ContentValues valuesAtualizar = new ContentValues();
        valuesAtualizar.put("situacao", Global.ST_FOTO_CONFIRMADA);
        valuesAtualizar.put("sincronizar", Global.PERMITIR_SINCRONIA);

        update(context, valuesAtualizar, "idMov = "+idMov+" AND idSol = '"+idSol+"' AND tipoFoto = '"+tipoFoto+"'");
    }

    /**
     * Matches on idMov, situacao and tipoFoto without idSol, so it releases that photo type across
     * every idSol of the movement.
     */
    public static void atualizarFotoParaTransmitir(Context context, int idMov, int tipoFoto, int situacao, int novaSituacao) {
        ContentValues valuesAtualizar = new ContentValues();
        valuesAtualizar.put("situacao", novaSituacao);
        valuesAtualizar.put("sincronizar", Global.PERMITIR_SINCRONIA);

        update(context, valuesAtualizar,
                "idMov = " + idMov + " AND situacao = " + situacao + " AND tipoFoto = " + tipoFoto);
    }

    /**
     * Libera para o envio as partes das fotos do formulário idForm.
     */
    public static void atualizarFotosParaTransmitirByIdForm(Context context, long idForm) {
        ContentValues valuesAtualizar = new ContentValues();
        valuesAtualizar.put("situacao", Global.ST_FOTO_CONFIRMADA);
        valuesAtualizar.put("sincronizar", Global.PERMITIR_SINCRONIA);

        // Only parts whose situacao is exactly 1 are released, and idForm is bound as an argument.
        updateWhere(context, valuesAtualizar, "idForm = ? AND situacao = 1", new String[]{String.valueOf(idForm)});
    }

    public static void atualizarCaixaDanificadaPendente(Context context, int idMov) {
        ContentValues valuesAtualizar = new ContentValues();
        valuesAtualizar.put("situacao", Global.ST_FOTO_CONFIRMADA);
        valuesAtualizar.put("sincronizar", Global.PERMITIR_SINCRONIA);

        // Releases every type-1 photo row of the movement, whatever its current situacao.
        update(context, valuesAtualizar, "idMov = " + idMov + " AND tipoFoto = 1");
    }

    public static void atualizaParaTransmitirByOperacaoMobile(Context context, String operacaoMobile) {
        ContentValues valuesAtualizar = new ContentValues();
        valuesAtualizar.put("situacao", Global.ST_FOTO_CONFIRMADA);
        valuesAtualizar.put("sincronizar", Global.PERMITIR_SINCRONIA);

        // operacaoMobile is pasted into IN (...) as is, so the caller must pass a ready SQL list
        // such as 'a','b', the same format deletarFotoByIdMovAndIdSolAndTipo builds.
        update(context, valuesAtualizar,
                String.format("operacaoMobile IN (%s)", operacaoMobile));
    }

    public static void atualizarFotosByNumCaixaAndOperacaoMobile(Context context, Ponto ponto,
                                                                 String numObjetoOld, String operaMobileOld,
                                                                 String numObjetoNew, String operaMobileNew) {
        ContentValues valuesAtualizar = new ContentValues();
        valuesAtualizar.put("numObjeto", numObjetoNew);
        valuesAtualizar.put("operacaoMobile", operaMobileNew);

        // Rows of the stop's idMov whose numObjeto and operacaoMobile equal the old values get the
        // new ones. The old values are bound, while idMov is inlined.
        updateWhere(context, valuesAtualizar, String.format(
                "idMov = %s AND numObjeto = ? AND operacaoMobile = ?",
                ponto.getIdMov()),
                new String[] { String.valueOf(numObjetoOld), String.valueOf(operaMobileOld) });
    }

    public static void dividirFoto(Context context, int idMov, int idSol, String foto, int tipoFoto, String operacaoMobile) {
        // Each piece becomes one row: for an image split into 3 pieces the rows get parte 1, 2, 3,
        // all with partes 3, and tamanho is the length of that piece's string rather than of the
        // whole image.
        String[] arrFoto = ImgUtils.dividirImagens(foto);
        int i;
        int partes = arrFoto.length;
        for (i = 0; i < partes; i++) {
            FotoObjeto f = new FotoObjeto();
            f.setIdMov(idMov);
            f.setIdSol(idSol);
            f.setTipoFoto(tipoFoto);
            f.setOperacaoMobile(operacaoMobile);
            f.setFoto(arrFoto[i]);
            f.setParte(i + 1);
            f.setPartes(partes);
            f.setTamanho(arrFoto[i].length());
            // Every part starts in review, and one of the atualizar...ParaTransmitir methods must
            // later release it for sync.
            f.setSituacao(Global.ST_FOTO_EM_ANALISE);

            inserir(context, f);
        }
    }

    // FIND
    public static FotoObjeto getImagemByObjeto(Context context, Objeto o) {
        // The numObjeto column is matched against numCaixa when the object has one, and against
        // numObjeto only when numCaixa is empty. For example, numCaixa "" and numObjeto "X1"
        // searches for "X1". Returns the first matching row or null.
        return getFotoWhere(context, "numObjeto = ? AND idSol = " + o.getIdSol() + " AND operacaoMobile = ?",
                new String[] {
                        String.valueOf(o.getNumCaixa().equals("") ? o.getNumObjeto() : o.getNumCaixa()),
                        String.valueOf(o.getOperacaoMobileObjeto()) });
    }

    public static FotoObjeto getImagemById(Context context, int _id) {
        // Returns null when no row has that _id.
        return getFoto(context, "_id = " + _id, null, null);
    }

    public static List<FotoObjeto> listarTodos(Context context) {
        return listarFoto(context, null, null, null, null);
    }

    public static FotoObjeto permitirSyncBySituacao(Context context, int situacao, int sincroniza) {
        // Despite the name it only reads: it returns the matching row with the lowest idObjeto, or
        // null when none match.
        return getFoto(context, "situacao = " + situacao + " AND sincronizar = " + sincroniza, null, "idObjeto");
    }

    //DELETE
    public static void deletar(Context context) {
        // A null where clause makes delete remove every row of the table.
        deletar(context, null);
    }

    public static void deletarByParte(Context context, int _id, int parte) {
        // Both _id and parte must match, so this removes at most one row.
        deletar(context, "_id = " + _id + " AND parte = " + parte);
    }

    public static void deletarByOperacaoMobile(Context context, String operaMobile) {
        deletarWhere(context, "operacaoMobile = ?", new String[] { String.valueOf(operaMobile) });
    }

    public static void deletarByIdMovAndSituacao(Context context, int idMov, int situacao) {
        deletar(context, "idMov = " + idMov + " AND situacao = " + situacao);
    }

    public static void deletarByIdForm(Context context, long idForm) {
        // Removes the form's rows in any situacao.
        deletar(context, "idForm = " + idForm);
    }

    public static void deletarByIdFormAndSituacao(Context context, long idForm, int situacao) {
        deletar(context, "idForm = " + idForm + " AND situacao = " + situacao);
    }

    public static void deletarByOperacaoMobileAndIdRotaPonto(Context context, String operaMobile, int idRotaPonto) {
        // operacaoMobile is bound, while idRotaPonto, an int, is inlined.
        deletarWhere(context, "operacaoMobile = ? AND idRotaPonto = " + idRotaPonto,
                new String[] { String.valueOf(operaMobile) });
    }

    private static void updateWhere(Context context, ContentValues values, String where, String[] whereArgs) {
        // Opens and closes its own connection, and where may use ? placeholders filled from
        // whereArgs in order.
        SQLiteDatabase writable = getWrite(context);
        writable.update(TABELA, values, where, whereArgs);
        writable.close();
    }

    private static FotoObjeto getFotoWhere(Context context, String where, String[] whereArgs) {
        SQLiteDatabase readable = getRead(context);
        // Limit "0,1" means offset 0 and one row, so only the first row SQLite returns is read; no
        // order is given.
        Cursor cursor = readable.query(TABELA, COLS, where, whereArgs, null, null, null, "0,1");
        List<FotoObjeto> list = getValuesData(cursor);
        readable.close();
        return (list.size() > 0 ? list.get(0) : null);
    }

    private static void deletarWhere(Context context, String where, String[] whereArgs) {
        SQLiteDatabase writable = getWrite(context);
        writable.delete(TABELA, where, whereArgs);
        writable.close();
    }

    public static void deletarFotoByIdMovAndIdSolAndTipo(Context context, int idMov, int idSol, int tipoFoto) {
        // where is shared by the three tables, while whereS1 narrows only this table's delete to
        // parts still in review.
        String where = String.format("idMov = %s AND idSol = %s AND tipoFoto = %s", idMov, idSol, tipoFoto);
        String whereS1 = String.format("%s AND situacao = %s", where, Global.ST_FOTO_EM_ANALISE);
        // Each groupConcat result is a comma-joined list of operacaoMobile values, and an empty
        // string means there are no related rows.
        String fotoCompletaOperaMobile = FotoCompletaModel.groupConcat(context, where, "operacaoMobile");
        String fotoHistOperaMobile = FotosHistModel.groupConcat(context, where, "operacaoMobile");

        if (!fotoCompletaOperaMobile.equals("")) {
            FotoCompletaModel.deletarFotoByStrOperacaoMobile(context,
                    String.format("'%s'", fotoCompletaOperaMobile.replaceAll(",", "','")));
        }

        if (!fotoHistOperaMobile.equals("")) {
            FotosHistModel.deletarFotoByStrOperacaoMobile(context,
                    String.format("'%s'", fotoHistOperaMobile.replaceAll(",", "','")));
        }

        // Parts of this table in any other situacao are kept, and only those still in review are
        // removed.
        deletar(context, whereS1);
    }
}
