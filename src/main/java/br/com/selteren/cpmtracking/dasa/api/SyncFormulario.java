/*
 * Uploads one finished fleet form per run and reports the outcome through ListenerOnExecute. run()
 * loads the form into the shared field formulario on the caller's thread, then starts SyncTask.
 * SyncTask builds the request fields from SharedUtils and the form, calls the API synchronously on
 * a worker thread, and deletes the form only when the reply's confirma is "1". Progress texts go
 * to onLoading, and the single outcome goes to onFinish as STATUS_SUCESSO or STATUS_ERRO.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.Formulario;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.FormularioModel;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Envia um formulário de frota finalizado por execução e o apaga quando o servidor confirma. As
 * partes das fotos seguem pelo envio de fotos; aqui vai a lista das suas chaves (fotos).
 */
public class SyncFormulario extends JsonUtils {
    /**
     * Set by run before the task starts and read by the task on its worker thread; null means no
     * form was pending.
     */
    private Formulario formulario;

    private final RetrofitApi api;

    private final Context mContext;

    private final ListenerOnExecute mListener;

    private final SharedUtils sp;

    /**
     * STATUS_ERRO and STATUS_SUCESSO are put under STR_STATUS in the bundle passed to onFinish,
     * which is how the caller tells the outcomes apart.
     */
    public static final int STATUS_ERRO = 0;

    public static final int STATUS_SUCESSO = 1;

    /**
     * Bundle key of the progress text sent to onLoading.
     */
    public static final String STR_MENSAGEM = "mensagem";

    public static final String STR_STATUS = "status";

    /**
     * Does the network call off the main thread and returns "ok" or "erro", which onPostExecute
     * turns into the final status.
     */
    class SyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... rs) {
            try {
                // Runs on the worker thread, so onLoading reaches the listener there, not on the
                // main thread.
                setBundleLoading("Formulário frota: " + formulario.getOperacaoMobile());

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("numCel", sp.getNumCel());
                hashMap.put("idCel", String.valueOf(sp.getIdCel()));
                hashMap.put("idBase", String.valueOf(sp.getIdBase()));
                hashMap.put("idEntregador", String.valueOf(formulario.getIdEntregador()));
                hashMap.put("entregador", formulario.getEntregador());
                hashMap.put("idTransportadora", String.valueOf(formulario.getIdTransportadora()));
                hashMap.put("idVeiculo", String.valueOf(formulario.getIdVeiculo()));
                hashMap.put("placa", formulario.getPlaca());
                hashMap.put("odometro", formulario.getOdometro());
                hashMap.put("itens", formulario.getItens());
                hashMap.put("operacaoMobile", formulario.getOperacaoMobile());
                hashMap.put("dataInicio", formulario.getDataInicio());
                hashMap.put("dataFim", formulario.getDataFim());
                // The photo keys are looked up by the form's local _id together with the
                // FOTO_CHECK_FROTA type.
                hashMap.put("fotos", FotoCompletaModel.allOperacaoMobileForms(mContext, formulario.get_id(), Global.FOTO_CHECK_FROTA));
                // execute() is a blocking Retrofit call, which is allowed here because this runs
                // on the worker thread; a network failure throws and ends in the catch below.
                Response<String> response = api.syncFormulario(hashMap).execute();

                // Retrofit gives a null body for a non-2xx reply, so that case, like any confirma
                // other than "1", falls through to the error text and keeps the form stored for a
                // later run.
                if (response.body() != null) {
                    JSONObject json = new JSONObject(response.body());
                    if (getString(json, "confirma").equals("1")) {
                        FormularioModel.deletar(mContext, formulario);
                        return "ok";
                    }
                }
                setBundleLoading("Formulário frota: Error - " + response.body());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "erro";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so onFinish is delivered there.
            if (result.equals("ok")) {
                setBundleSuccess();
            } else {
                setBundleErro();
            }
        }
    }

    public SyncFormulario(Context context, ListenerOnExecute listener) {
        mContext = context;
        mListener = listener;
        sp = new SharedUtils(mContext);
        api = ApiUtils.getAPIService(mContext);
    }

    /**
     * Sem formulário pendente, o sucesso é informado na hora, sem requisição.
     */
    public void run() {
        // The form is read on the caller's thread before the task starts.
        formulario = FormularioModel.getFormularioFinalizado(mContext);
        if (formulario != null) {
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setBundleSuccess();
        }
    }

    private void setBundleLoading(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putString(STR_MENSAGEM, mensagem);
        mListener.onLoading(bundle);
    }

    private void setBundleErro() {
        Bundle bundle = new Bundle();
        bundle.putInt(STR_STATUS, STATUS_ERRO);
        mListener.onFinish(bundle);
    }

    private void setBundleSuccess() {
        Bundle bundle = new Bundle();
        bundle.putInt(STR_STATUS, STATUS_SUCESSO);
        mListener.onFinish(bundle);
    }
}
