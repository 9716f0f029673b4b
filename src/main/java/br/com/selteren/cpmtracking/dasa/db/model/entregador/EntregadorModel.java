/*
 * Public entry points for the entregadores table, each building a where clause and handing it to
 * the inherited EntregadorQuery helpers, which open and close the database on every call. Lookups
 * and updates by id match the _id column, and the password lookup escapes its argument before
 * adding it to the clause.
 */
package br.com.selteren.cpmtracking.dasa.db.model.entregador;

import android.content.Context;
import android.database.DatabaseUtils;

import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;

import java.util.List;

public class EntregadorModel extends EntregadorQuery {

    public static long inserir(Context ctx, Entregador obj){
        return insert(ctx, setValuesData(obj));
    }

    public static long atualizar(Context ctx, Entregador obj){
        // All fields, _id included, go into the SET list, and the same _id picks the row; the
        // result is the number of rows changed, 0 when none match.
        return update(ctx, setValuesData(obj), "_id = " + obj.get_id());
    }

    public static List<Entregador> getAll(Context ctx){
        return listarEntregadores(ctx,null, null, null);
    }

    /**
     * With no filter and no ORDER BY this returns whichever row SQLite yields first, or null when
     * the table is empty.
     */
    public static Entregador getEntregador(Context ctx){
        return getEntregador(ctx, null, null, null);
    }

    public static Entregador getEntregadorBySenha(Context ctx, String senha){
        // String.valueOf turns a null senha into the text "null" before escaping, so a null
        // argument is compared against that literal text.
        return getEntregador(ctx,"senha = " + DatabaseUtils.sqlEscapeString(String.valueOf(senha)), null, null);
    }

    public static Entregador getEntregadorById(Context ctx, int id){
        return getEntregador(ctx,"_id = " + id, null, null);
    }

    public static void deletarTodos(Context ctx){
        // A null where clause deletes every row of the table.
        deletar(ctx, null);
    }

}
