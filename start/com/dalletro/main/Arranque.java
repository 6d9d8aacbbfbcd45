// The start: runs the app under Robolectric, its host here, as the launcher does, and prints
// what its first screen shows. Run it with the README's start command.
package com.dalletro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The activity that answers MAIN/LAUNCHER for this package, as the launcher finds it.
		Intent lanzador = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
		Activity pantalla = Robolectric.buildActivity(clase, lanzador).setup().get();
		System.out.println("== " + pantalla.getTitle() + " ==");
		mostrar(pantalla.findViewById(android.R.id.content));
	}

	// Prints the text of every shown view, and each row of a list.
	private static void mostrar(View vista) {
		if (vista.getVisibility() != View.VISIBLE) return;
		if (vista instanceof Button) {
			System.out.println("[" + ((Button) vista).getText() + "]");
		} else if (vista instanceof TextView) {
			System.out.println(((TextView) vista).getText());
		} else if (vista instanceof AdapterView) {
			Adapter filas = ((AdapterView<?>) vista).getAdapter();
			for (int i = 0; i < filas.getCount(); i++) mostrar(filas.getView(i, null, (ViewGroup) vista));
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) mostrar(((ViewGroup) vista).getChildAt(i));
		}
	}
}
