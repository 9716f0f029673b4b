/*
 * Edits the single form that FormularioModel.getFormularioIniciado returns, and closes at once
 * when there is none. inflateXml builds both spinners with a placeholder at position 0, so spinner
 * position p maps to list index p - 1, and it creates one OK / Não OK pair for each entry of
 * ITENS. carregarFormulario copies the stored form into the views, and lerCampos copies the views
 * back into formulario, both on every pause and before validation. Finalizing validates the form,
 * marks it finished, releases its photo parts for sending and triggers the jobs.
 */
package br.com.selteren.cpmtracking.dasa.sistema_checklist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.transportadora.Transportadora;
import br.com.selteren.cpmtracking.dasa.db.model.transportadora.TransportadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.veiculos.Veiculo;
import br.com.selteren.cpmtracking.dasa.db.model.veiculos.VeiculoModel;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.Formulario;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.FormularioModel;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * O formulário de frota em preenchimento: transportadora e veículo (das listas que BuscaRotas
 * guarda), placa, odômetro, os itens do checklist (OK / Não OK) e fotos do veículo. O que foi
 * preenchido fica guardado ao sair da tela; finalizar deixa o formulário e as fotos na fila de envio.
 */
public class CheckListFrota extends BaseActivity {

    /**
     * Item answers are saved under these texts, not under positions. Renaming an entry leaves its
     * saved answer unmatched by indiceItem, so the item shows as unanswered.
     */
    public static final String[] ITENS = {"Pneus", "Freios", "Faróis e lanternas", "Retrovisores", "Documentos do veículo"};

    private SharedUtils sp;
    private Formulario formulario;
    /**
     * This is set once the finished form has been written, so onPause does not save it again.
     */
    private boolean finalizado = false;

    /**
     * These are loaded once in inflateXml, and both lerCampos and carregarFormulario use the same
     * lists, so spinner positions stay valid.
     */
    private List<Transportadora> transportadoras;
    private List<Veiculo> veiculos;

    private Spinner spinnerTransportadora, spinnerVeiculo;
    private EditText editPlaca, editOdometro;
    private TextView textFotos;
    /**
     * These use the same index as ITENS; each group holds its OK button as child 0 and Não OK as
     * child 1.
     */
    private final List<RadioGroup> gruposItens = new ArrayList<>();
    private final List<RadioButton> btnsOk = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list_frota);

        sp = new SharedUtils(getApplicationContext());
        formulario = FormularioModel.getFormularioIniciado(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Formulário de Frota");
        setSupportActionBar(toolbar);

        // formulario stays null here, so the onPause that follows finish skips saving.
        if (formulario == null) {
            msg("Nenhum formulário de frota iniciado.");
            finish();
            return;
        }

        // inflateXml has to come first, because carregarFormulario needs the lists and views it
        // creates.
        inflateXml();
        carregarFormulario();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, including the switch to the camera, so typed values survive
        // leaving the screen.
        if (formulario != null && !finalizado) {
            lerCampos();
            FormularioModel.atualizar(getApplicationContext(), formulario);
        }
    }

    private void inflateXml() {
        ((TextView) findViewById(R.id.textEntregador)).setText(formulario.getEntregador());
        editPlaca = findViewById(R.id.editPlaca);
        editOdometro = findViewById(R.id.editOdometro);
        textFotos = findViewById(R.id.textFotos);

        transportadoras = TransportadoraModel.getAll(getApplicationContext());
        List<String> nomes = new ArrayList<>();
        nomes.add("Selecione a transportadora");
        for (Transportadora t : transportadoras)
            nomes.add(t.getNome());
        spinnerTransportadora = findViewById(R.id.spinnerTransportadora);
        spinnerTransportadora.setAdapter(criarAdapter(nomes));

        veiculos = VeiculoModel.getAll(getApplicationContext());
        nomes = new ArrayList<>();
        nomes.add("Selecione o veículo");
        for (Veiculo v : veiculos)
            nomes.add(v.getNome());
        spinnerVeiculo = findViewById(R.id.spinnerVeiculo);
        spinnerVeiculo.setAdapter(criarAdapter(nomes));
        // sugerirPlaca only fills an empty plate field, so a restored or typed plate is never
        // replaced, even when the spinner reports a selection during layout.
        spinnerVeiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sugerirPlaca(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        LinearLayout layoutItens = findViewById(R.id.layoutItens);
        for (String item : ITENS) {
            TextView textItem = new TextView(this);
            textItem.setText(item);
            layoutItens.addView(textItem);

            RadioGroup grupo = new RadioGroup(this);
            grupo.setOrientation(RadioGroup.HORIZONTAL);
            RadioButton btnOk = new RadioButton(this);
            // A RadioGroup tracks its checked button by view id; lerCampos compares that id with
            // btnOk's id to tell OK from Não OK.
            btnOk.setId(View.generateViewId());
            btnOk.setText("OK");
            RadioButton btnNaoOk = new RadioButton(this);
            btnNaoOk.setId(View.generateViewId());
            btnNaoOk.setText("Não OK");
            grupo.addView(btnOk);
            grupo.addView(btnNaoOk);
            layoutItens.addView(grupo);

            gruposItens.add(grupo);
            btnsOk.add(btnOk);
        }

        Button btnFoto = findViewById(R.id.btnFoto);
        // The photo comes back through onActivityResult with REQUEST_TIRA_FOTO.
        btnFoto.setOnClickListener(v -> abrirCamera(this, "Foto do veículo"));
        Button btnFinalizar = findViewById(R.id.btnFinalizar);
        btnFinalizar.setOnClickListener(v -> acaoBtnFinalizar());
    }

    private ArrayAdapter<String> criarAdapter(List<String> nomes) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nomes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * O nome do veículo costuma terminar na placa ("Fiorino ABC1D23").
     */
    private void sugerirPlaca(int position) {
        // Position 0 is the placeholder, and a plate that is already present is kept.
        if (position == 0 || !editPlaca.getText().toString().trim().equals(""))
            return;
        String[] partes = veiculos.get(position - 1).getNome().trim().split(" ");
        // For example, "Fiorino ABC1D23" splits into ["Fiorino", "ABC1D23"], and the last part is
        // placed if Utils.validaPlaca accepts it. A name without spaces is tried whole.
        String placa = partes[partes.length - 1];
        if (Utils.validaPlaca(placa))
            editPlaca.setText(placa);
    }

    private void carregarFormulario() {
        // Items are selected by id, shifted by one for the placeholder; an id with no match leaves
        // the placeholder selected.
        for (int i = 0; i < transportadoras.size(); i++) {
            if (transportadoras.get(i).getId() == formulario.getIdTransportadora())
                spinnerTransportadora.setSelection(i + 1);
        }
        for (int i = 0; i < veiculos.size(); i++) {
            if (veiculos.get(i).getId() == formulario.getIdVeiculo())
                spinnerVeiculo.setSelection(i + 1);
        }
        editPlaca.setText(formulario.getPlaca());
        editOdometro.setText(formulario.getOdometro());

        try {
            JSONArray itens = new JSONObject(formulario.getItens()).getJSONArray("itens");
            for (int i = 0; i < itens.length(); i++) {
                JSONObject item = itens.getJSONObject(i);
                // An answer whose name is not in ITENS gets -1 and is skipped. An ok value of 1
                // checks child 0 (OK); any other value checks child 1 (Não OK).
                int indice = indiceItem(item.getString("item"));
                if (indice >= 0)
                    ((RadioButton) gruposItens.get(indice).getChildAt(item.getInt("ok") == 1 ? 0 : 1)).setChecked(true);
            }
        } catch (JSONException e) {
            // formulário novo, sem itens respondidos
        }
        atualizarFotos();
    }

    private int indiceItem(String nome) {
        for (int i = 0; i < ITENS.length; i++) {
            if (ITENS[i].equals(nome))
                return i;
        }
        return -1;
    }

    private void lerCampos() {
        int t = spinnerTransportadora.getSelectedItemPosition();
        // 0 stands for "nothing chosen", which is what campoFaltando tests for.
        formulario.setIdTransportadora(t > 0 ? transportadoras.get(t - 1).getId() : 0);
        int v = spinnerVeiculo.getSelectedItemPosition();
        formulario.setIdVeiculo(v > 0 ? veiculos.get(v - 1).getId() : 0);
        formulario.setPlaca(editPlaca.getText().toString().trim());
        formulario.setOdometro(editOdometro.getText().toString().trim());

        // {"itens":[{"item":"Pneus","ok":1}, ...]}, só os itens respondidos
        try {
            JSONArray itens = new JSONArray();
            for (int i = 0; i < ITENS.length; i++) {
                // The value is -1 when neither button of the item is checked.
                int marcado = gruposItens.get(i).getCheckedRadioButtonId();
                if (marcado != -1)
                    itens.put(new JSONObject().put("item", ITENS[i]).put("ok", marcado == btnsOk.get(i).getId() ? 1 : 0));
            }
            // For example, Pneus answered OK and Freios answered Não OK give
            // {"itens":[{"item":"Pneus","ok":1},{"item":"Freios","ok":0}]}.
            formulario.setItens(new JSONObject().put("itens", itens).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * O primeiro campo obrigatório vazio, ou null.
     */
    private String campoFaltando() {
        // Carrier and vehicle are required only when their lists are not empty, so a device
        // without downloaded lists can still finish.
        if (!transportadoras.isEmpty() && formulario.getIdTransportadora() == 0)
            return "Selecione a transportadora.";
        if (!veiculos.isEmpty() && formulario.getIdVeiculo() == 0)
            return "Selecione o veículo.";
        if (!Utils.validaPlaca(formulario.getPlaca())) {
            editPlaca.setError("Padrão de placa inválido");
            return "Informe a placa do veículo.";
        }
        // lerCampos trims the text, so an odometer made only of spaces counts as empty.
        if (formulario.getOdometro().equals("")) {
            editOdometro.setError("Campo obrigatório");
            return "Informe o odômetro.";
        }
        // Items are checked in ITENS order, and the first unanswered one is named.
        for (int i = 0; i < ITENS.length; i++) {
            if (gruposItens.get(i).getCheckedRadioButtonId() == -1)
                return "Responda o item: " + ITENS[i];
        }
        return null;
    }

    private void acaoBtnFinalizar() {
        // Validation reads formulario, so the views have to be copied into it first.
        lerCampos();
        String faltando = campoFaltando();
        if (faltando != null) {
            msg(faltando);
            return;
        }

        // The finished state is saved before the photo parts are released. finalizado is set
        // before finish, so the onPause that follows does not write again.
        formulario.setDataFim(Utils.getDataHoraAtual());
        formulario.setSituacao(Formulario.SITUACAO_FINALIZADO);
        FormularioModel.atualizar(getApplicationContext(), formulario);
        FotoObjetoModel.atualizarFotosParaTransmitirByIdForm(getApplicationContext(), formulario.get_id());
        finalizado = true;

        sp.setDataFormularioFrota(Utils.getDataHoraAtual());
        // Asks ServiceUtils to check its jobs at once, so the newly finished form does not wait
        // for the periodic data alarm.
        ServiceUtils.verificarJobsBiologico(getApplicationContext());

        msg("Formulário de frota finalizado.");
        finish();
    }

    private int qtdeFotos() {
        String fotos = FotoCompletaModel.allOperacaoMobileForms(getApplicationContext(), formulario.get_id(), Global.FOTO_CHECK_FROTA);
        // The stored photos come as a comma-separated list: "" gives 0 and "a,b,c" gives 3.
        return fotos.equals("") ? 0 : fotos.split(",").length;
    }

    private void atualizarFotos() {
        textFotos.setText("Fotos do veículo: " + qtdeFotos());
    }

    /**
     * A foto fica inteira em FotoCompleta (para o formulário) e em partes em FotoObjeto, que só vão
     * para o envio quando o formulário é finalizado.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_TIRA_FOTO && data != null) {
            String arquivo = data.getStringExtra("arquivo");
            // The number comes from the count before this photo is stored: with 2 photos already
            // saved, the suffix is _3.
            String opMobile = formulario.getOperacaoMobile() + "_" + (qtdeFotos() + 1);
            String imgB64 = ImgUtils.converteImgToBase64(arquivo);
            // Each part records its 1-based number, the total number of parts and its own length,
            // so the parts can be put back in order.
            String[] partes = ImgUtils.dividirImagens(imgB64);

            for (int i = 0; i < partes.length; i++) {
                FotoObjeto parte = new FotoObjeto();
                parte.setIdForm(formulario.get_id());
                parte.setTipoFoto(Global.FOTO_CHECK_FROTA);
                parte.setFoto(partes[i]);
                parte.setParte(i + 1);
                parte.setPartes(partes.length);
                parte.setTamanho(partes[i].length());
                parte.setSituacao(1);
                parte.setOperacaoMobile(opMobile);
                FotoObjetoModel.inserir(getApplicationContext(), parte);
            }

            // This whole copy is stored after the parts. qtdeFotos counts these whole copies, so
            // the next photo gets the next suffix.
            FotoCompleta fotoCompleta = new FotoCompleta(0, 0, "", imgB64, opMobile, Global.FOTO_CHECK_FROTA);
            fotoCompleta.setIdForm(formulario.get_id());
            FotoCompletaModel.insere(getApplicationContext(), fotoCompleta);

            // The camera file is removed only after both copies are in the database.
            ImgUtils.deletarImagem(arquivo);
            atualizarFotos();
        }
    }
}
