package br.com.selteren.cpmtracking.dasa.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoSQLHelper;

/**
 * Local data not yet sent: the same stores ListaPontosPendentes shows (finished points, object
 * photos, point and supply signatures, routine sheets), all released with sincronizar 100.
 */
public class DBUtils {

    private static final String[] TABELAS = {
            PontoSQLHelper.TABELA,
            FotoObjetoSQLHelper.TABELA,
            AssinaturaPontoSQLHelper.TABELA,
            FolhaRotinaPontoSQLHelper.TABELA,
            FotoAssinaturaSQLHelper.TABELA
    };

    /**
     * Rows waiting to be sent, of the movement idMov, or of every movement when idMov <= 0.
     */
    public static int getDadosPendentes(Context context, int idMov) {
        SQLiteDatabase db = new DataBase(context).getReadableDatabase();
        int total = 0;
        for (String tabela : TABELAS) {
            String where = "sincronizar = 100" + (tabela.equals(PontoSQLHelper.TABELA) ? " AND situacao = 5" : "");
            total += idMov > 0
                    ? DatabaseUtils.queryNumEntries(db, tabela, where + " AND idMov = ?", args(idMov))
                    : DatabaseUtils.queryNumEntries(db, tabela, where);
        }
        db.close();
        return total;
    }

    public static boolean pendenteSincronizacao(Context context) {
        return getDadosPendentes(context, 0) > 0;
    }

    /**
     * The values as ? arguments of a query.
     */
    public static String[] args(Object... valores) {
        String[] rst = new String[valores.length];
        for (int i = 0; i < valores.length; i++)
            rst[i] = String.valueOf(valores[i]);
        return rst;
    }
}
