/*
 * Activates this phone on the server. The typed number and password, plus the store type from
 * resources, go to the ativaCel endpoint through Retrofit. validaAtivaCel reads the JSON reply and
 * stores the phone ids, the dedicated-operation data and the list of couriers. Only when it
 * reports success is Login opened and this screen closed. A network failure, a null body, a JSON
 * error or a "confirma" other than "1" leaves the user on this form with an error message.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;
import br.com.selteren.cpmtracking.dasa.db.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FormularioUsuario extends BaseActivity {

    private RetrofitApi api;

    private EditText editNumCel, editSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_usuario);

        inflateXml();

        // The send button can only fire after onCreate returns, so api is set before any request.
        api = ApiUtils.getAPIService(getApplicationContext());
    }

    private void ativaCelular(String numCel, String senha) {
        // The progress dialog is closed on every callback path: success, rejection and network
        // failure.
        progressDialog(this, "Enviando dados.");

        HashMap<String, String> parans = new HashMap<>();

        parans.put("numCel", numCel);
        parans.put("senha", senha);
        parans.put("tipoLoja", getApplicationContext().getString(R.string.tipoLoja));

        // The call is raw-typed and given a Callback<String>, so the body arrives as unparsed JSON
        // text.
        Call callAtivaCel = api.ativaCel(parans);

        callAtivaCel.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("urlRequest", callAtivaCel.request().toString());
                /* O corpo da resposta traz senhas, por isso apenas o codigo HTTP e registrado */
                Log.d("responseAtivaOk", "" + response.code());

                // On success the next screen is Login and this form is finished, so back does not
                // return to it.
                if (validaAtivaCel(response.body(), numCel)) {
                    startActivity(new Intent(FormularioUsuario.this, Login.class));
                    closeProgressDialog();
                    finish();
                } else {
                    closeProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                msg("Erro ao ativar. Verifique sua internet!");
                closeProgressDialog();
            }
        });
    }

    private boolean validaAtivaCel(String body, String numCel) {
        // Retrofit leaves body null for a non-2xx reply, so such a reply counts as a failed
        // activation.
        if (body == null) {
            msg("Erro ao ativar. Tente Novamente");
            return false;
        }
        try {
            JSONObject obj = new JSONObject(body);
            // Only the string "1" is accepted; a missing key throws JSONException and ends in the
            // catch below.
            if (obj.getString("confirma").equals("1")) {
                SharedUtils sp = new SharedUtils(getApplicationContext());
                // Phone data is saved before the courier list is read, so it stays stored even if
                // later parsing throws and false is returned.
                sp.registrarCelular(
                        numCel,
                        obj.getInt("idCel"),
                        obj.getInt("idBase"),
                        "3"
                );

                /* Salva os dados da operacao dedicada: se esta ativa, o id e o nome da rota dedicada */
                sp.setDadosOperacaoDedicada(
                        JsonUtils.getInt(obj, "operacaoDedicada"),
                        JsonUtils.getInt(obj, "idRotaDedicada"),
                        JsonUtils.getString(obj, "rotaDedicada")
                );

                /* Entregadores cadastrados para utilizar o aplicativo */
                if (obj.has("dadosEntregador") && !obj.getString("dadosEntregador").equals("")) {
                    // Every stored courier is deleted before the new array is read. If
                    // getJSONArray or an element fails, the stored couriers are left empty or
                    // partly refilled and the method returns false. When the key is absent or
                    // empty, the stored couriers are kept.
                    EntregadorModel.deletarTodos(this.getApplicationContext());
                    JSONArray jsonEntregador = obj.getJSONArray("dadosEntregador");

                    for (int i = 0; i < jsonEntregador.length(); i++) {
                        JSONObject jsonObj = jsonEntregador.getJSONObject(i);

                        Entregador entregador = new Entregador();

                        // Each entry must have idEntregador, entregador, senha and aplicativo; a
                        // missing key throws. aplicativo is the comma-separated list IndexApps
                        // splits to show operation buttons.
                        entregador.set_id(jsonObj.getInt("idEntregador"));
                        entregador.setNome(jsonObj.getString("entregador"));
                        entregador.setSenha(jsonObj.getString("senha"));
                        entregador.setAplicativo(jsonObj.getString("aplicativo"));
                        EntregadorModel.inserir(getApplicationContext(), entregador);
                    }
                }

                msg("Celular Ativado com sucesso!");

                return true;
            } else {
                msg("Erro ao ativar. Tente Novamente");
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg("Erro ao ativar. Tente Novamente");
            return false;
        }
    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Ativar Celular!");
        setSupportActionBar(toolbar);

        editNumCel = findViewById(R.id.editNumCel);
        editSenha = findViewById(R.id.editSenha);

        Button btnEnviar = findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener((v) -> {
            // Values are sent as typed; this form does not check for empty fields.
            ativaCelular(editNumCel.getText().toString(), editSenha.getText().toString());
        });
    }
}
