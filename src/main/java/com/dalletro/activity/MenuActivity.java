package com.dalletro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalletro.main.R;

public class MenuActivity extends Activity{
	
	private Toast toast;
	
	//Método que se llama al inicializar la actividad
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Método que se llama al reanudar la actividad
	@Override
	protected void onResume() {
		// Invalidating the menu makes onCreateOptionsMenu run again, so the modoLista check mark
		// matches the stored preference when returning.
		invalidateOptionsMenu();
		super.onResume();
	}

	// Método que se llama al reiniciar la actividad
	@Override
	protected void onRestart() {
		invalidateOptionsMenu();
		super.onRestart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflar el menu con los items del xml que hemos creado
		getMenuInflater().inflate(R.menu.menu, menu);
		MenuItem editGrupo = menu.findItem(R.id.editarGrupo);
		// editarGrupo is hidden by default. Subclasses that need it make it visible after calling
		// this method.
		editGrupo.setVisible(false);
		
		MenuItem modoLista = menu.findItem(R.id.modoLista);
		
		SharedPreferences settings = getSharedPreferences("Preferencias", MODE_PRIVATE);
		
		// The value is false until the option has been saved once.
		boolean listaPref = settings.getBoolean("modoLista", false);
		
		modoLista.setChecked(listaPref);
		
		return true;
	}
	
	// Método que recoge los click en el menu de la aplicación
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		case R.id.modoLista:
			
			this.modoListaSelected(item);
			
			break;
		case R.id.about:
			
			this.showAbout();
			
			break;
		}
		
		return true;
	}
	
	// Función que realiza la carga o el guardado de preferencias,
	// en este caso de "modoLista", y muestra los toast correspondientes
	// para avisar al usuario.
	private void modoListaSelected(MenuItem item){
		
		// Android does not toggle checkable items on its own, so the state is flipped here and
		// then saved. commit writes synchronously before the toast is chosen.
		item.setChecked(!item.isChecked());
		
		SharedPreferences settings = getSharedPreferences(
				"Preferencias", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("modoLista", item.isChecked());
		editor.commit();
		
		if (item.isChecked()){
			if(toast != null)
				toast.cancel();
			
			toast = Utilidades.centrarTextoToast(Toast.makeText(MenuActivity.this, 
					String.format(this.getString(R.string.modo_proximo_sorteo), this.getString(R.string.modo_lista_mayus)), 
					Toast.LENGTH_LONG));
			
			toast.show();
		}else{
			
			if(toast != null)
				 toast.cancel();
					
			toast=Utilidades.centrarTextoToast(Toast.makeText(MenuActivity.this, 
	 				String.format(this.getString(R.string.modo_proximo_sorteo), this.getString(R.string.modo_nombre_mayus)), 
	 				Toast.LENGTH_LONG));
			toast.show();
		}
	}
	
	//Función que muestra la información de la aplicación
	private void showAbout() {	
		PackageInfo pInfo;
		try {
			// Looking up the app's own package; if it is not found, no toast is shown.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			
			if(toast != null)
				 toast.cancel();
			
			toast=Utilidades.centrarTextoToast(Toast.makeText(this, String.format(
				this.getString(R.string.about), this.getString(R.string.app_name), version), Toast.LENGTH_LONG));
			
			toast.show();
			
		} catch (PackageManager.NameNotFoundException e) {
			//Realmente este error no puede saltar nunca ...			
		}
	}
	
	@Override
	protected void onStop() {
		
		if(toast != null)
			toast.cancel();
		
		// Only this class's private toast is cancelled here. Subclasses cancel their own.
		super.onStop();
	}
}
