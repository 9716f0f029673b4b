/*
 * Photo record built from a movement id, request id, object number, photo text, mobile operation
 * key and photo type, and stored by FotoCompletaModel; this constructor leaves idForm unset.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta;

import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;

import java.io.Serializable;

public class FotoCompleta extends FotoObjeto implements Serializable{

    public FotoCompleta(){}

    public FotoCompleta(int idMov, int idSol, String numObjeto, String foto, String operacaoMobile, int tipoFoto) {
        this.setIdMov(idMov);
        this.setIdSol(idSol);
        this.setNumObjeto(numObjeto);
        this.setFoto(foto);
        this.setOperacaoMobile(operacaoMobile);
        this.setTipoFoto(tipoFoto);
    }
}
