/*
 * Lists the stored groups in sorted order. The user can add a group through a name dialog, or
 * delete one by long-pressing it and confirming. After every change, and when the user returns to
 * this screen, the code re-reads all groups from DatabaseHelper, sorts them and installs a new
 * adapter instead of updating the old one. Short taps go to OnClickGrupoListener with the same
 * database helper. A banner ad is loaded at creation and paused, resumed and destroyed along with
 * the activity.
 */
package com.dalletro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalletro.entidades.Grupo;
import com.dalletro.helper.DatabaseHelper;
import com.dalletro.listener.OnClickGrupoListener;
import com.dalletro.main.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.List;

public class SeleccionGrupos extends MenuActivity {

	private AdaptadorListaGrupo adaptador;
	private DatabaseHelper db;
	private ListView listGrupos;
	/**
	 * Set by the long-click listener before the delete dialog is built. dialogoBorrarGrupo reads
	 * it for the message text and again when the deletion is confirmed.
	 */
	private Grupo grupoAEliminar;
	protected AdView adView;
	private Toast toast;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seleccion_grupos);
		listGrupos = findViewById(R.id.listViewGrupo);
		db = new DatabaseHelper(this);
		List<Grupo> grupos = db.getAllGrupos();
		
		
		// Grupo's natural ordering is applied here and at every reload, so the order stays the
		// same across refreshes.
		Collections.sort(grupos);
		adaptador = new AdaptadorListaGrupo(this,android.R.layout.simple_list_item_2,grupos);
		listGrupos.setAdapter(adaptador);
		// This view is shown in place of the list whenever the adapter holds no groups.
		listGrupos.setEmptyView(findViewById(R.id.emptyElementGrupo));
		listGrupos.setOnItemClickListener(new OnClickGrupoListener(this,db));
		listGrupos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The group must be stored before createDialog runs, because the confirmation
				// message is formatted while the dialog is being built.
				grupoAEliminar = db.getGrupoById(id);
				createDialog(Dialogos.DIALOGO_BORRAR_GRUPO).show();
				// Returning true consumes the long press, so the short-click listener does not
				// also fire.
				return true;
			}
			
		});
		
		// Called from onCreate on the UI thread, so the runnable runs at once. adView stays null
		// only until it runs, which is why the lifecycle methods check it.
		runOnUiThread(new Runnable() {
		     public void run() {
		    	adView = findViewById(R.id.ad_view);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
		     }
		});
	}
	
	
	
	public void clickNuevoGrupo(View view) {
		createDialog(Dialogos.DIALOGO_NUEVO_GRUPO).show();
	}
	

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		// Clears the field with id 0, the id given to the name input in dialogoNuevoGrupo, so a
		// prepared dialog opens empty.
		EditText edit = dialog.findViewById(0);
		edit.setText("");
    }
	
	/**
	 * Builds a fresh dialog on every call, so each one gets a new input field and the current
	 * grupoAEliminar. An id matching neither case yields a dialog with no content.
	 */
	private Dialog createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
        switch(id) {
        	case Dialogos.DIALOGO_NUEVO_GRUPO:
                dialogoNuevoGrupo(builder);
                break;
        	case Dialogos.DIALOGO_BORRAR_GRUPO:
        		dialogoBorrarGrupo(builder);
        		break;
        }
        return builder.create();
    }
		
	
	
	private void dialogoNuevoGrupo(AlertDialog.Builder builder) {
		builder.setTitle(getString(R.string.nuevo_grupo));
        builder.setMessage(getString(R.string.inserte_nombre_grupo));
        final EditText input = new EditText(this);
        // onPrepareDialog finds this field by the id 0.
        input.setId(0);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.guardar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            	String value = input.getText().toString();
            	
            	// Quita los espacios finales del nombre
            	while(value.endsWith(" ")) {
            		// Leading spaces and tabs are kept. A name made only of spaces ends up as the
            		// empty string, which the next check rejects.
            		value = value.substring(0, value.length() - 1);
            	}
            	
            	if(value == null || value.equals("")) {
            		// The positive button still closes the dialog, so after an empty or duplicate
            		// name the user only sees the toast and must reopen the dialog. Cancelling the
            		// previous toast stops messages from piling up.
            		if(toast != null)toast.cancel();
            		toast = Utilidades.centrarTextoToast(Toast.makeText(
            				SeleccionGrupos.this, getString(R.string.debe_escribir_nombre_grupo), Toast.LENGTH_LONG)); 
            		toast.show();
            	}else if(db.exiteGrupo(value)){
            		if(toast != null)toast.cancel();
            		toast = Utilidades.centrarTextoToast(Toast.makeText(
            				SeleccionGrupos.this, String.format(getString(R.string.existe_grupo_nombre), value), Toast.LENGTH_LONG)); 
            		toast.show();
            	}else{
            		// The group is stored under the trimmed name, then the list is rebuilt from
            		// the database so the new group appears in its sorted position.
            		Grupo gr = new Grupo(value);
            		db.nuevoGrupo(gr);
            		
            		List<Grupo> grupos = db.getAllGrupos();
					Collections.sort(grupos);
					adaptador = new AdaptadorListaGrupo(SeleccionGrupos.this,android.R.layout.simple_list_item_2,grupos);
            		
            		listGrupos.setAdapter(adaptador);
            	}
            }
        });

        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            // Cancel needs no action, because the dialog closes itself.
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            	
            }
        });
	}
	
	private void dialogoBorrarGrupo(AlertDialog.Builder builder) {
		builder.setTitle(getString(R.string.borrar_grupo));
		builder.setMessage(String.format(getString(R.string.pregunta_confirma_eliminacion_grupo),grupoAEliminar));
		
        builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            	
            	// Deletes the group captured at long-press time, then refreshes with the same
            	// reload, sort and new-adapter sequence used on creation.
            	db.deleteGrupo(grupoAEliminar);
            	
            	List<Grupo> grupos = db.getAllGrupos();
				Collections.sort(grupos);
				adaptador = new AdaptadorListaGrupo(SeleccionGrupos.this,android.R.layout.simple_list_item_2,grupos);
        		
        		listGrupos.setAdapter(adaptador);
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            	
            }
        });
	}
	
	@Override
    protected void onRestart()
    {
       super.onRestart();
       // Reloads on return from another screen, so changes made there show up in the list.
       List<Grupo> grupos = db.getAllGrupos();
       Collections.sort(grupos);
       adaptador = new AdaptadorListaGrupo(SeleccionGrupos.this,android.R.layout.simple_list_item_2,grupos);
       listGrupos.setAdapter(adaptador);
    }

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
    protected void onStop()
    {
		// Cancels any toast still visible so it does not outlive the screen.
		if(toast != null)toast.cancel();
       super.onStop();
    }
	
}
