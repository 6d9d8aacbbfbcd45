package com.dalletro.activity;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;
import com.dalletro.helper.DatabaseHelper;

import java.util.List;

public class Utilidades {

	/**
	 * Centers the toast text. If the toast has no view, or its view has no standard message
	 * TextView, the toast is returned unchanged.
	 */
	public static Toast centrarTextoToast(Toast toast) {
		
		if (toast.getView() == null) return toast;
		TextView v = toast.getView().findViewById(android.R.id.message);
	    if( v != null) v.setGravity(Gravity.CENTER);
	    
	    return toast;
	}
	
	// Borra las exclusiones de los participantes que se quedarian con dos o menos posibles amigos
	public static void comprobarExcluidos(DatabaseHelper db, Grupo grupoActual) {
		
		List<Participante> participantes = db.getAllParticipantes(grupoActual);
		
		for (Participante p : participantes) {
			List<Participante> lista = db.getExcluyentesParticipante(p);
			// Example: with 5 participants and 3 exclusions, 5 - 3 = 2, which is 2 or fewer, so
			// all of that participant's exclusions are deleted.
			if((participantes.size()-lista.size())<=2) {
				db.deleteExcluyentes(p);
			}
		}
		 
	}
}
