package br.com.selteren.cpmtracking.dasa.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.selteren.cpmtracking.dasa.db.model.entregador.EntregadorSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHistSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.ocorrencia.OcorrenciaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.operacao.OperacaoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico.PontoRotaHistoricoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.rota.RotaSQLHelper;

public class DataBase extends SQLiteOpenHelper {

    /**
     * Raising VERSAO makes onUpgrade drop and recreate every table, so every stored row is lost.
     */
    private static final int VERSAO = 1;
    private static final String NOME = "db_cpmtracking";

    public DataBase(Context context) {
        super(context, NOME, null, VERSAO);
    }

    private static String[] creates() {
        return new String[]{
                EntregadorSQLHelper.create(),
                EtiquetadoraSQLHelper.create(),
                FolhaRotinaPontoSQLHelper.create(),
                FotoAssinaturaSQLHelper.create(),
                FotoCompletaSQLHelper.create(),
                FotosHistSQLHelper.create(),
                FotoObjetoSQLHelper.create(),
                OcorrenciaSQLHelper.create(),
                OperacaoSQLHelper.create(),
                PontoRotaHistoricoSQLHelper.create(),
                PontoSQLHelper.create(),
                PosicaoSQLHelper.create(),
                RotaSQLHelper.create(),
                HistoricoLocalizacaoSQLHelper.create(),
        };
    }

    private static String[] drops() {
        return new String[]{
                EntregadorSQLHelper.drop(),
                EtiquetadoraSQLHelper.drop(),
                FolhaRotinaPontoSQLHelper.drop(),
                FotoAssinaturaSQLHelper.drop(),
                FotoCompletaSQLHelper.drop(),
                FotosHistSQLHelper.drop(),
                FotoObjetoSQLHelper.drop(),
                OcorrenciaSQLHelper.drop(),
                OperacaoSQLHelper.drop(),
                PontoRotaHistoricoSQLHelper.drop(),
                PontoSQLHelper.drop(),
                PosicaoSQLHelper.drop(),
                RotaSQLHelper.drop(),
                HistoricoLocalizacaoSQLHelper.drop(),
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : creates())
            db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String sql : drops())
            db.execSQL(sql);
        onCreate(db);
    }
}
