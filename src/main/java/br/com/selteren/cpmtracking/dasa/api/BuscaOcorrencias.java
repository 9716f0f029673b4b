/*
 * Downloads the occurrence list for this phone and mirrors it into the local OcorrenciaModel
 * table. run starts SyncOcorrenciasTask on the thread pool. Its doInBackground posts the idCel
 * parameter and replaces the stored rows with the server's array. onPostExecute then hands the
 * result string to the listener in a Bundle under "retorno".
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;
import br.com.selteren.cpmtracking.dasa.db.model.ocorrencia.OcorrenciaModel;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscaOcorrencias extends JsonUtils {

    public static String TAG = "_MPS_RETROFIT";

    private final Context mContext;
    private final ListenerOnExecute mListenerOnExecute;

    private final String PATH = "buscaOcorrencias.php";

    private final SharedUtils sp;

    public BuscaOcorrencias(Context context, ListenerOnExecute listener) {
        this.mContext = context;
        this.mListenerOnExecute = listener;

        sp = new SharedUtils(context);
    }

    /**
     * The only POST parameter is the phone id read from SharedUtils, converted with
     * String.valueOf.
     */
    private HashMap<String, String> setHashMap(){
        HashMap<String, String> params = new HashMap<>();
        params.put("idCel", String.valueOf(sp.getIdCel()));
        return params;
    }

    public void run(){
        // The thread pool executor lets this sync run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor; doInBackground ignores the empty
        // string argument.
        new SyncOcorrenciasTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private class SyncOcorrenciasTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... strings) {
            try {
                String result = NetUtils.performPostCall(getUrl(mContext, PATH), setHashMap());
                JSONObject jsonObject = new JSONObject(result);

                // Stored rows are deleted only when the response passes confereString for
                // "ocorrencias", so a reply without that key leaves the local table untouched and
                // still reports "ok".
                if(confereString(jsonObject, "ocorrencias")){
                    // Deletion happens before the items are parsed, so a JSONException partway
                    // through leaves only the rows inserted so far and returns "erro".
                    OcorrenciaModel.deletarTodos(mContext);
                    JSONArray jsonArray = jsonObject.getJSONArray("ocorrencias");
                    for(int i = 0; i < jsonArray.length(); i++){
                        jsonObject = jsonArray.getJSONObject(i);
                        Ocorrencia ocorrencia = new Ocorrencia(
                                getInt(jsonObject, "idOcorrencia"),
                                getString(jsonObject, "ocorrencia"),
                                getInt(jsonObject, "tipo"),
                                getInt(jsonObject, "clienteSolicita"),
                                getString(jsonObject, "tipoOperacao"),
                                getInt(jsonObject, "semMaterial"),
                                getInt(jsonObject, "fotoObrigatoria"));

                        OcorrenciaModel.inserir(mContext, ocorrencia);
                    }
                }
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
                return "erro";
            }
        }

        /**
         * Runs on the UI thread after doInBackground, so onFinish receives "ok" or "erro" there.
         */
        protected void onPostExecute(String s){
            Bundle bundle = new Bundle();

            bundle.putString("retorno", s);

            mListenerOnExecute.onFinish(bundle);
        }
    }
}
