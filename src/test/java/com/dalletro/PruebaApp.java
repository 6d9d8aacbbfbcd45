/*
 * Gives the Robolectric tests one base. It provides a shared application context and database
 * helper, helpers that seed groups and participants straight into the database, and helpers that
 * drive screens the way a user would. Clicks, dialog answers, menu taps and long presses each end
 * with idle, so toasts, dialogs and list updates are in place before a test checks them.
 */
package com.dalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;
import com.dalletro.helper.DatabaseHelper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's screens, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

	protected final Context ctx = RuntimeEnvironment.getApplication();
	protected final DatabaseHelper db = new DatabaseHelper(ctx);

	protected String texto(int id, Object... args) {
		// Fills the format placeholders of a string resource, e.g. grupo_param with "Familia", so
		// expected text is built from the same resource.
		return String.format(ctx.getString(id), args);
	}

	protected <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// setup takes the screen through create, start and resume; with a null intent Robolectric
		// supplies its default one.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	protected Intent intent(Class<?> clase, String clave, Parcelable valor) {
		return new Intent(ctx, clase).putExtra(clave, valor);
	}

	/** Opens, as Android does, the activity that the given one started last. */
	protected <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// start; the target class is checked before the screen is opened.
		Intent intent = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return abrir(clase, intent);
	}

	/** Clicks the button that shows the given text. */
	protected void pulsar(Activity actividad, int texto) {
		// If no view shows the text, buscar returns null and the click throws, failing the test.
		buscar(actividad.getWindow().getDecorView(), actividad.getString(texto)).performClick();
		idle();
	}

	private static View buscar(View vista, String texto) {
		// Searches depth-first; buttons are TextViews, so the first view whose whole text matches
		// is returned.
		if (vista instanceof TextView && ((TextView) vista).getText().toString().equals(texto)) return vista;
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				View encontrada = buscar(((ViewGroup) vista).getChildAt(i), texto);
				if (encontrada != null) return encontrada;
			}
		return null;
	}

	protected AlertDialog dialogo() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types the text into the latest dialog and presses its positive button. */
	protected void escribirYAceptar(String texto) {
		AlertDialog dialogo = dialogo();
		// The custom view's first child must be the EditText; null skips typing, for confirm
		// dialogs with no field.
		if (texto != null) ((EditText) ((ViewGroup) dialogo.findViewById(android.R.id.custom)).getChildAt(0)).setText(texto);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The options menu as the screen builds it for its action bar. */
	protected Menu menu(Activity actividad) {
		Menu menu = new RoboMenu(actividad);
		// A fresh RoboMenu per call, filled by the screen's own onCreateOptionsMenu, so visibility
		// and checked state are as the screen sets them there.
		actividad.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Taps a menu item, as Android hands it to the screen. */
	protected void elegir(Activity actividad, Menu menu, int item) {
		actividad.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
		idle();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a screen's own thread, running the main looper meanwhile. */
	protected void esperar(BooleanSupplier hecho) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart, about ten seconds in all. Each pass idles the main
		// looper so work the thread posts back gets run; the final assert fails if the condition
		// never holds.
		for (int i = 0; i < 200 && !hecho.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(hecho.getAsBoolean());
	}

	protected List<String> filas(ListView lista) {
		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < lista.getCount(); i++) nombres.add(lista.getItemAtPosition(i).toString());
		return nombres;
	}

	protected void pulsacionLarga(ListView lista, int posicion) {
		// Calls the listener directly, with no row view and the adapter's id for that position.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, posicion, lista.getItemIdAtPosition(posicion));
		idle();
	}

	protected Grupo grupo(String nombre) {
		// Inserts, then reads the group back by the returned id, so the test gets it with its id
		// set.
		return db.getGrupoById(db.nuevoGrupo(new Grupo(nombre)));
	}

	protected Participante participante(Grupo grupo, String nombre, long... excluidos) {
		// Links the participant to the one group and passes the ids to exclude, then reads it back
		// by id.
		return db.getParticipanteById(db.nuevoParticipante(new Participante(nombre), new long[] { grupo.getId() }, excluidos));
	}
}
