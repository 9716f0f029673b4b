/*
 * Opens the app's single SQLite file through SQLiteOpenHelper and builds its schema from table
 * helpers. Each helper supplies a create statement and a drop statement, gathered into two
 * parallel arrays. The framework calls onCreate when the file has no schema and onUpgrade when the
 * stored version is below VERSAO. Both run their statements in array order on the connection
 * passed in, inside the transaction the framework opens, so one failing statement rolls back that
 * whole step.
 */
package br.com.selteren.cpmtracking.dasa.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.caixa.CaixaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.caixaPublico.CaixaPublicoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicadaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicadaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicadaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.entregador.EntregadorSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHistSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.ocorrencia.OcorrenciaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.operacao.OperacaoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico.PontoRotaHistoricoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.rota.RotaSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.transportadora.TransportadoraSQLHelper;
import br.com.selteren.cpmtracking.dasa.db.model.veiculos.VeiculoSQLHelper;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.FormularioSQLHelper;

/**
 * onDowngrade is not overridden, so if VERSAO is set lower than the version already on a device,
 * the framework's default onDowngrade throws when the file is opened.
 */
public class DataBase extends SQLiteOpenHelper {

    /**
     * Raising VERSAO makes onUpgrade drop and recreate every table, so every stored row is lost.
     */
    private static final int VERSAO = 1;
    /**
     * The file name; changing it makes the app open a new, empty database file instead of the
     * existing one.
     */
    private static final String NOME = "db_cpmtracking";

    /**
     * A null factory selects the default cursor factory. Constructing the helper does not open the
     * file; the file is opened on the first getReadableDatabase or getWritableDatabase call.
     */
    public DataBase(Context context) {
        super(context, NOME, null, VERSAO);
    }

    /**
     * Every new table helper needs an entry here and one in drops(); without both, the table is
     * either missing after install or survives every upgrade. Order matters only if one statement
     * relies on a table that another creates.
     */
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
                AssinaturaPontoSQLHelper.create(),
                CaixaSQLHelper.create(),
                CaixaPublicoSQLHelper.create(),
                JornadaDedicadaSQLHelper.create(),
                MovimentacaoDedicadaSQLHelper.create(),
                PontoEnderecoDedicadaSQLHelper.create(),
                ObjetoInsumoSQLHelper.create(),
                ObjetoSQLHelper.create(),
                TransportadoraSQLHelper.create(),
                VeiculoSQLHelper.create(),
                HistoricoLocalizacaoSQLHelper.create(),
                FormularioSQLHelper.create(),
        };
    }

    /**
     * Lists the same helpers in the same order as creates(), and the tables are dropped from first
     * to last.
     */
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
                AssinaturaPontoSQLHelper.drop(),
                CaixaSQLHelper.drop(),
                CaixaPublicoSQLHelper.drop(),
                JornadaDedicadaSQLHelper.drop(),
                MovimentacaoDedicadaSQLHelper.drop(),
                PontoEnderecoDedicadaSQLHelper.drop(),
                ObjetoInsumoSQLHelper.drop(),
                ObjetoSQLHelper.drop(),
                TransportadoraSQLHelper.drop(),
                VeiculoSQLHelper.drop(),
                HistoricoLocalizacaoSQLHelper.drop(),
                FormularioSQLHelper.drop(),
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If a statement throws, the transaction is rolled back and no version is recorded, so the
        // next open runs onCreate again from the start.
        for (String sql : creates())
            db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored: every upgrade, whatever the gap between versions,
        // is a full drop and rebuild.
        for (String sql : drops())
            db.execSQL(sql);
        // Rebuilding after the drops restores the current schema; without this call, the upgraded
        // file would have no tables at all.
        onCreate(db);
    }
}
