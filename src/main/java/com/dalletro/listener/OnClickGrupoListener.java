/*
 * Opens the participant list screen when a row of a group list is tapped. It loads the group whose
 * id matches the row id from the database helper and passes it to the new screen under the key
 * "grupoSeleccionado".
 */
package com.dalletro.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalletro.activity.ListaParticipantesActivity;
import com.dalletro.helper.DatabaseHelper;

/**
 * Listener que permite navegar hasta la lista de Participantes de un grupo
 * seleccionado
 */
public class OnClickGrupoListener implements AdapterView.OnItemClickListener {

    private Context context;
    private DatabaseHelper db;

    public OnClickGrupoListener(Context context, DatabaseHelper db) {
        this.context = context;
        this.db = db;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intencion = new Intent(context,
                ListaParticipantesActivity.class);
        // The lookup uses the adapter's row id, not the position, so the adapter's ids have to
        // match the ids the helper looks up.
        intencion.putExtra("grupoSeleccionado", db.getGrupoById(id));
        context.startActivity(intencion);
    }
}
