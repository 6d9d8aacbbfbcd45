/*
 * Shows one participant the partner assigned to them after a three-second wait behind a progress
 * dialog that cannot be cancelled. Both come in as Parcelable extras, "participante" and
 * "ganador". A background thread ticks the dialog, dismisses it and posts the text update to the
 * UI thread. The confirm button returns the participant under "eliminar" with RESULT_OK so the
 * caller can remove them, while Back is blocked with a toast.
 */
package com.dalletro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletro.entidades.Participante;
import com.dalletro.main.R;

public class VisualizacionGanador extends MenuActivity {

	private Participante participante;
	private Participante ganador;
	private TextView textGanador;
	private TextView textNombreGanador;
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visualizacion_ganador);
		textGanador = findViewById(R.id.textGanador);
		textNombreGanador = findViewById(R.id.textNombreGanador);
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			participante  = extras.getParcelable("participante");
			ganador  = extras.getParcelable("ganador");
		}
		
	
		// The dialog appears before the thread starts, so the names stay hidden until the wait
		// ends.
		ProgressDialog progress = creaDialogo();
		progress.show();
		
		ejecutaTarea(this,progress);
		
	}
	
	
	public void clickMemorizado(View view) {
		Bundle conData = new Bundle();
        conData.putParcelable("eliminar", participante);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        this.finish();
	}
	
	
	private ProgressDialog creaDialogo() {
		ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.asegura_nadie_mira));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(false);
        progress.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.icono_barra_progreso));
        progress.setMax(3);
        // Touches outside the dialog and Back cannot dismiss it, so the wait always runs all three
        // ticks.
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        return progress;
	}
	
	// Espera tres segundos antes de mostrar el amigo invisible
	private void ejecutaTarea(Activity act, ProgressDialog progress) {
		
		Thread tarea = new Thread() {

			@Override public void run() {
				// Three steps of 1000 ms each set the progress to 1, 2 and 3 against the maximum
				// of 3, about three seconds in all. An interrupt only cuts the current step short.
				for(int i = 1; i <=3; i++){
	                progress.setProgress(i);
	                try {
	                    sleep(1000);
	                } catch(InterruptedException e) {}
	            }
				progress.dismiss();
				
				// Views may only be changed on the UI thread, so the text update is posted there
				// after the wait.
				act.runOnUiThread(new Runnable(){
		            public void run() {
		            	textGanador.setText(String.format(getString(R.string.tu_amigo_invisible_es), participante));
		            	textNombreGanador.setText(ganador.getNombreParticipante());
		            }
				});

			}
		};
		
		tarea.start();
		
	}


	@Override
	public void onBackPressed() {
		// Back is swallowed: this shows a toast and never calls super, so the only way out is the
		// confirm button that reports the participant.
		if(toast != null)toast.cancel();
		toast = Utilidades.centrarTextoToast(Toast.makeText(this, getString(R.string.boton_atras_deshabilitado), Toast.LENGTH_LONG)); toast.show();
	}
	
	@Override
    protected void onStop()
    {
		if(toast != null)toast.cancel();
       super.onStop();
    }
}
