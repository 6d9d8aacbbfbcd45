/*
 * Opens the participant edit screen when a participant row is tapped. It loads the participant by
 * the row id from the database helper and sends it with the group fixed at construction.
 */
package com.dalletro.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalletro.activity.NuevoParticipanteActivity;
import com.dalletro.entidades.Grupo;
import com.dalletro.helper.DatabaseHelper;

/**
 * Listener que permite navegar hasta la pantalla de edición de participantes
 */
public class OnClickParticipanteListener implements
        AdapterView.OnItemClickListener {

    private Context context;
    private DatabaseHelper db;
    /**
     * Set once for the listener's whole life, so every tap forwards this same group.
     */
    private Grupo grupSeleccionado;

    public OnClickParticipanteListener(Context context, DatabaseHelper db,
                                       Grupo grupSeleccionado) {
        this.context = context;
        this.db = db;
        this.grupSeleccionado = grupSeleccionado;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intencion = new Intent(context, NuevoParticipanteActivity.class);
        // Guardamos el participante y grupo seleccionado
        intencion.putExtra("seleccion", db.getParticipanteById(id));
        // Uses the same key as the group list listener, so the edit screen reads the group the
        // same way the participant list does.
        intencion.putExtra("grupoSeleccionado", grupSeleccionado);
        context.startActivity(intencion);
    }
}
