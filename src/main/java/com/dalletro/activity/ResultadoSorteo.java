/*
 * Reveals the result of a draw, one participant at a time. The result arrives as a serialized map
 * under the "resultadoSorteo" extra. It shows an error when the map is missing and a notice when
 * it is empty. Otherwise it uses the "modoLista" preference to pick one of two modes: a sorted
 * list where any name can be tapped, or a pass-the-phone mode that shows one shuffled name at a
 * time. Each reveal opens VisualizacionGanador with request code 90. When that returns the
 * participant under "eliminar", onActivityResult removes them and redraws, and it finishes the
 * activity once nobody is left.
 */
package com.dalletro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletro.entidades.Participante;
import com.dalletro.helper.DatabaseHelper;
import com.dalletro.main.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResultadoSorteo extends MenuActivity {

	/**
	 * Keys are the participants who still have to see their result, and each value is the
	 * participant assigned to that key. An entry is removed once its key confirms, so the map
	 * shrinks towards empty.
	 */
	private HashMap<Participante,Participante> resultado;
	private TextView textSorteo;
	private ListView listaGanadores;
	private DatabaseHelper db;
	/**
	 * Read once in onCreate from the "modoLista" preference. True means list mode and false, the
	 * default, means pass-the-phone mode, and the same choice is reused when onActivityResult
	 * redraws.
	 */
	private boolean modoLista;
	/**
	 * Holds the map's keys in display order. It must stay aligned with resultado, so every removal
	 * is applied to both.
	 */
	private List<Participante> participantes;
	private TextView txtParticipanteActual;
	/**
	 * The participant whose result opens next. It is set by a list tap or by modoPasarMovil and
	 * read by clickVerAmigo.
	 */
	private Participante participanteActual;
	protected AdView adView;
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resultado_sorteo);
		adView = this.findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		listaGanadores = findViewById(R.id.listGanadores);
		textSorteo = findViewById(R.id.textViewSorteo);
		db = new DatabaseHelper(this);
		Bundle extras = getIntent().getExtras();
		SharedPreferences preferencias=getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
		modoLista = preferencias.getBoolean("modoLista", false);
		
		if(extras != null) {
			// The sender must put a HashMap<Participante,Participante> under this key. A missing
			// extra leaves resultado null and leads to the error branch below.
			resultado  = (HashMap<Participante,Participante>) extras.getSerializable("resultadoSorteo");
		}
		
		if(resultado == null) {
			textSorteo.setText(getString(R.string.error));
		} else if(resultado.isEmpty()) {
			textSorteo.setText(getString(R.string.no_combinacion_posible));
		} else {
			textSorteo.setText(getString(R.string.sorteo_realizado));
			participantes = new ArrayList<Participante>(resultado.keySet());
			if(modoLista) {
				modoLista();
			} else {
				modoPasarMovil();
			}
			
		}
		
	}
	
	
	private void modoLista() {
		// Uses Participante's natural ordering, so list mode shows a stable order while
		// pass-the-phone mode shuffles.
		Collections.sort(participantes);
		
		AdaptadorListaParticipante adaptador = new AdaptadorListaParticipante(this,android.R.layout.simple_list_item_1,participantes);
        listaGanadores.setAdapter(adaptador);
        listaGanadores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> a,	View v, int i, long l) {
	            Intent intencion = new Intent(ResultadoSorteo.this,VisualizacionGanador.class);
	            // The participant is reloaded by the row id the adapter reports, and that object
	            // is then the key for resultado.get, so the lookup relies on it matching a map
	            // key.
	            participanteActual = db.getParticipanteById(l);
	            intencion.putExtra("participante",participanteActual);
	            intencion.putExtra("ganador", resultado.get(participanteActual));
	            // Request code 90 is the one onActivityResult handles, and the viewer returns the
	            // participant to remove under "eliminar".
	            startActivityForResult(intencion, 90);
        	 }
        });
    }
	
	private void modoPasarMovil() {
		// Reshuffled on every call, so after each confirmation the next holder of the phone is
		// drawn at random from those left. For example, with three remaining, any of the three may
		// come next.
		Collections.shuffle(participantes);
		listaGanadores.setVisibility(View.GONE);
		findViewById(R.id.layoutModoOculto).setVisibility(View.VISIBLE);
		txtParticipanteActual = findViewById(R.id.particpanteActualtxt);
		
		if(!participantes.isEmpty()) {
			// Only the head of the shuffled list is announced, and its result opens through
			// clickVerAmigo.
			participanteActual = participantes.get(0); 
			txtParticipanteActual.setText(String.format(getString(R.string.saca_nombre), participanteActual));
		}else {
            txtParticipanteActual.setText(getString(R.string.no_mas_participantes));
		}
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null for any other request code or a result that is not OK, which leaves the
        // screen as it was.
        Participante participante = null;
        switch(requestCode) 
        { 
            case 90: 
            	
            	if (resultCode == RESULT_OK){
                    Bundle extras = data.getExtras();
                    participante = extras.getParcelable("eliminar");
            	}
            	break; 
         }
        // Both collections shrink together. For example, with 3 entries, three confirmations bring
        // both to 0, and the third shows the closing toast and finishes the activity.
        if(participante != null) {
        	resultado.remove(participante);
        	participantes.remove(participante);
        	if(!participantes.isEmpty()) {
        		if(modoLista) {
        			// A new adapter over the updated list makes the removed row disappear.
        			AdaptadorListaParticipante adaptador = new AdaptadorListaParticipante(this,android.R.layout.simple_list_item_1,participantes);
        			listaGanadores.setAdapter(adaptador);
        		}else {
        			modoPasarMovil();
        		}
        	}else {
        		toast = Utilidades.centrarTextoToast(Toast.makeText(this, getString(R.string.todo_con_amigo), Toast.LENGTH_LONG)); toast.show();
        		this.finish();
        	}
        }
    }
	
	
	/**
	 * Button handler for pass-the-phone mode. It opens the result for participanteActual with the
	 * same extras and request code as a list tap.
	 */
	public void clickVerAmigo(View view) {
		Intent intencion = new Intent(this,VisualizacionGanador.class);
        intencion.putExtra("participante",participanteActual);
        intencion.putExtra("ganador", resultado.get(participanteActual));
        startActivityForResult(intencion, 90);
	}
	
	
	public void clickVolver(View view) {
		onBackPressed();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the activity lifecycle to the banner ad loaded in onCreate.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onRestart() {
		if (adView != null) {
			adView.pause();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Back abandons the remaining reveals, so a toast reports the draw as cancelled before the
		// activity closes.
		toast = Utilidades.centrarTextoToast(Toast.makeText(this, getString(R.string.sorteo_cancelado), Toast.LENGTH_LONG)); toast.show();
		super.onBackPressed();	
	}
	
	@Override
    protected void onStop()
    {
		// Cancels the last toast so it does not remain on screen once the activity is hidden.
		if(toast != null)toast.cancel();
       super.onStop();
    }
}
