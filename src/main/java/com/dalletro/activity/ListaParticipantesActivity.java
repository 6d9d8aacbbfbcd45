package com.dalletro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;
import com.dalletro.helper.DatabaseHelper;
import com.dalletro.listener.OnClickParticipanteListener;
import com.dalletro.main.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListaParticipantesActivity extends MenuActivity {
			
	private DatabaseHelper db;
	private ListView lista;
	private List<Participante> participantes;
	private Grupo grupSeleccionado;
	private AdaptadorListaParticipante adaptador;
	private Toast toast;
	private Participante participanteABorrar;
	protected AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_participantes);
		lista = this.findViewById(R.id.listSeleccionable);
		
		db = new DatabaseHelper(this);
		
		Bundle dato = getIntent().getExtras();
		
		if(dato != null)
			grupSeleccionado = dato.getParcelable("grupoSeleccionado");
		
		// The caller must put a Grupo under "grupoSeleccionado". If the extras or that key are
		// missing, grupSeleccionado stays null and this call fails.
		this.setTitle(String.format(getString(R.string.grupo_param), grupSeleccionado.getNombreGrupo()));
		
		participantes = db.getAllParticipantes(grupSeleccionado);
		
		// Sorting relies on Participante being Comparable. The sorted order is the order of the
		// adapter positions.
		Collections.sort(participantes);

		adaptador = new AdaptadorListaParticipante(this, android.R.layout.simple_list_item_1, participantes);

		lista.setAdapter(adaptador);
			
		
		lista.setEmptyView(findViewById(R.id.emptyElement));
		lista.setOnItemClickListener(new OnClickParticipanteListener(this, db, grupSeleccionado));
		lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long-click id is the adapter's row id, and it is used as a participant id.
				// The result is kept in a field because the dialog message and its "yes" button
				// both read it later.
				participanteABorrar = db.getParticipanteById(id);
				createDialog(Dialogos.DIALOGO_BORRAR_PARTICIPANTE).show();
				
				return true;
			}
		});
		
		//Cargamos la publicidad en el hilo de la interfaz
		runOnUiThread(new Runnable() {
		     public void run() {
		    	//Mostramos la publicidad
		 		adView = findViewById(R.id.ad_view);
		 		AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
		     }
		});
	}
	
	//Controlar los dialogos de la aplicación
	private Dialog createDialog(int id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Any other id leaves the builder untouched and returns an empty dialog.
		switch (id){
			case Dialogos.DIALOGO_BORRAR_PARTICIPANTE:
				
				//Crear dialogo "Borrar participante"
				dialogoBorrarParticipante(builder);
				
				break;
				
			case Dialogos.DIALOGO_EDITAR_GRUPO:
				
				//Crear dialogo "Editar Grupo"
				dialogoEditarGrupo(builder);
				
				break;
		}
		
	    return builder.create();
	}
	
	@Override
	protected void onRestart() {
		if(adView != null)
			adView.resume();
		
		// The list is reloaded from the database on restart, so additions, edits and deletions
		// made in NuevoParticipanteActivity show on return. A new adapter replaces the old one.
		participantes = db.getAllParticipantes(grupSeleccionado);

		Collections.sort(participantes);

		adaptador = new AdaptadorListaParticipante(this, android.R.layout.simple_list_item_1, participantes);
		lista.setAdapter(adaptador);
		
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adView != null)
			adView.resume();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}
	
	//Función que declara el listener del boton "Añadir"
	public void clickAnyadir(View view){
		Intent nuevoParticipante = new Intent(this, NuevoParticipanteActivity.class);
		nuevoParticipante.putExtra("grupoSeleccionado", grupSeleccionado);
		startActivity(nuevoParticipante);
	}
	
	//Funcion que declara el listener del boton "Sorteo"
	public void clickSortear(View view){
		// A draw needs at least three participants. With fewer, no thread starts and only the
		// toast is shown.
		if(!participantes.isEmpty() && participantes.size()>=3){
			ProgressDialog progress = creaDialogo();
			progress.show();
	        ejecutaTarea(this, progress);
		}else{
			
			if(toast != null)
				toast.cancel();
			
			toast = Utilidades.centrarTextoToast(Toast.makeText(this, 
					this.getString(R.string.min_tres_participantes), Toast.LENGTH_LONG));
			toast.show();
		}	
    }
	
	//Crear el progress dialog que se muestra al usuario durante el calculo del sorteo.
	private ProgressDialog creaDialogo(){
		
		ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(this.getString(R.string.buscando_combinacion));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);
		progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.icono_barra_progreso));
		progress.setMax(3);
		progress.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user. Only the draw thread closes it, once a
		// result exists.
		progress.setCancelable(false);
		
		return progress;
	}
	
	//Iniciamos el cálculo del sorteo en un nuevo Thread. A la vez, lanzamos el dialogo con el progressbar
	private void ejecutaTarea(Activity act, final ProgressDialog progress){

        // The draw runs off the UI thread because sortear can keep reshuffling for up to 60
        // seconds and queries the database on every step.
        new Thread(){
            public void run(){

                final Map<Participante, Participante> resultado = sortear();

                Intent resSorteo = new Intent(ListaParticipantesActivity.this, ResultadoSorteo.class);
                // The cast matches the HashMap that sortear builds, and a HashMap is Serializable,
                // which the extra needs.
                resSorteo.putExtra("resultadoSorteo", (HashMap<Participante, Participante>)resultado);
                progress.dismiss();
                startActivity(resSorteo);
                
            }
        }.start();
        
    }
	
	//Función que calcula el sorteo
	public Map<Participante, Participante> sortear() {

		// The draw retries random shuffles until nobody gets themselves or someone they exclude.
		// Any conflict clears the pairs and starts again from index 0. With three participants A,
		// B, C and no exclusions, only B,C,A and C,A,B pass, which is 2 of the 6 orders. If 60000
		// ms pass first, the loop stops and the map is emptied, which the result screen shows as
		// no possible combination.
		Map<Participante, Participante> parejas = new HashMap<Participante, Participante>();

		// The list is read fresh from the database, not taken from the displayed list. It is
		// copied so that shuffling never changes listaParticipantes.
		List<Participante> listaParticipantes = new ArrayList<Participante>(db.getAllParticipantes(this.grupSeleccionado));
		List<Participante> listaRandom = new ArrayList<Participante>(listaParticipantes);

		// Se mezclan los elementos de la lista
		Collections.shuffle(listaRandom);

		// Calculamos el tiempo actual para poder controlar
		// el timeout del bucle
		long horaActual = Calendar.getInstance().getTimeInMillis();
		
		// Definir una variable auxiliar de tiempo en 
		// milisegundos
		long auxTiempo = 0;

		// Recorremos la listaParticipantes y listaRandom en paralelo
		for (int i = 0; i < listaParticipantes.size() && auxTiempo < 60000; i++) {
			
			// Controlar el tiempo en milisegundos
			auxTiempo = Calendar.getInstance().getTimeInMillis()- horaActual;

			Participante participanteActual = listaParticipantes.get(i);
			Participante participanteAsignado = listaRandom.get(i);

			// Both checks use Participante.equals between objects that come from separate database
			// reads.
			if (	participanteActual.equals(participanteAsignado)
				|| 	db.getExcluyentesParticipante(participanteActual).contains(participanteAsignado)
			) {
				// Si el participante coincide con el asignado
				// o lo tiene excluido, se vuelve a mezclar y
				// se reinicia el bucle for
				i = -1;
				parejas.clear();
				Collections.shuffle(listaRandom);

			} else {
				parejas.put(participanteActual, participanteAsignado);
			}
		}

		// Sin una combinación completa no hay sorteo
		if (parejas.size() < listaParticipantes.size())
			parejas.clear();

		return parejas;
	}
	
	//Función que define el listener de "Volver"
	public void clickVolver(View view) {
		onBackPressed();
	}
	
	//Crear el dialogo que se muestra cuando un usuario decide borrar
	//un participante
	public void dialogoBorrarParticipante(AlertDialog.Builder builder){
		
		builder.setTitle(this.getString(R.string.borrar_participante));
		builder.setMessage(String.format(this.getString(R.string.pregunta_confirma_eliminacion_participante), 
				participanteABorrar));
		builder.setPositiveButton(this.getString(R.string.si), new DialogInterface.OnClickListener() {						
			public void onClick(DialogInterface dialog, int whichButton) {
    			 db.deleteParticipante(participanteABorrar);
    			 
    			 //Eliminamos al participante de la lista de excluidos del resto
    			 //de participantes
    			 Utilidades.comprobarExcluidos(db, grupSeleccionado);
    			 
    			 // The list is reloaded after both the delete and the exclusion cleanup, so the
    			 // adapter shows the stored state.
    			 participantes = db.getAllParticipantes(grupSeleccionado);
    			 
    			 Collections.sort(participantes);

    			 adaptador = new AdaptadorListaParticipante(ListaParticipantesActivity.this, android.R.layout.simple_list_item_1, participantes);
    			 lista.setAdapter(adaptador);
    		 }
		});
		
		builder.setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {}
		});
	}
	
	//Crear el dialogo que se muestra cuando un usuario decide editar
	//un grupo
	private void dialogoEditarGrupo(AlertDialog.Builder builder){
		
		builder.setTitle(this.getString(R.string.modificar_grupo));
		builder.setMessage(String.format(this.getString(R.string.nuevo_nombre_grupo), 
				this.grupSeleccionado));
		
		final EditText input = new EditText(this);
		input.setId(1);
		builder.setView(input);
		
		builder.setPositiveButton(this.getString(R.string.guardar), new DialogInterface.OnClickListener() {						
			public void onClick(DialogInterface dialog, int whichButton) {
    			 // Only trailing spaces are removed. Leading spaces stay part of the name.
    			 String grupPosibleNuevo = input.getText().toString();
    			 
    			 //Eliminar los espacios del final de la cadena
    			 while(grupPosibleNuevo.endsWith(" ")){
    				 grupPosibleNuevo = grupPosibleNuevo.substring(0, grupPosibleNuevo.length() - 1);
    			 }

    			 if(grupPosibleNuevo != null && !grupPosibleNuevo.equals("")){
    				 
    			 	if(db.exiteGrupo(grupPosibleNuevo)){
					
    			 		if(toast!=null) 
    			 			toast.cancel();
    			 	
    			 		toast = Utilidades.centrarTextoToast(Toast.makeText(ListaParticipantesActivity.this, 
    			 				String.format(getString(R.string.existe_grupo_nombre), grupPosibleNuevo), 
    			 				Toast.LENGTH_LONG));
    			 		toast.show();
    			 		
    			 	}else{
    			 		// The in-memory group is renamed before it is saved. The title is rebuilt
    			 		// from it afterwards.
    			 		grupSeleccionado.setNombreGrupo(grupPosibleNuevo);
    			 		db.updateGrupo(grupSeleccionado);
    	    			 
    	    			ListaParticipantesActivity.this.setTitle(String.format(getString(R.string.grupo_param), 
    	   					 	grupSeleccionado.getNombreGrupo()));
    			 	}
    			 
    			 }else{
    				 if(toast!=null) 
    					 toast.cancel();
    				 
	 			 	toast = Utilidades.centrarTextoToast(Toast.makeText(ListaParticipantesActivity.this, 
	 			 			ListaParticipantesActivity.this.getString(R.string.debe_escribir_nombre_grupo), 
	 			 			Toast.LENGTH_LONG));
	 			 	toast.show();
	 			 }
    		 }
		});
		
		builder.setNegativeButton(this.getString(R.string.cancelar), new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {}
		});
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The parent inflates the menu and hides editarGrupo. This screen shows it again after
		// that call.
		super.onCreateOptionsMenu(menu);
		
		MenuItem editGrupo =  menu.findItem(R.id.editarGrupo);
		editGrupo.setVisible(true);
		editGrupo.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The parent handles modoLista and about. Every item reports as handled.
		super.onOptionsItemSelected(item);
		
		if(item.getItemId() == R.id.editarGrupo)
			createDialog(Dialogos.DIALOGO_EDITAR_GRUPO).show();
			
		return true;
	}
	
	@Override
	protected void onStop() {
		
		// The toast is cancelled so it does not stay on screen after leaving. This field is
		// separate from the parent's own toast.
		if(toast != null)
			toast.cancel();
		
		super.onStop();
	}
}
