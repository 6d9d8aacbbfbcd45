/*
 * Drives the group screens through PruebaApp's helpers. Groups and participants are seeded
 * straight into the database; then SeleccionGrupos and ListaParticipantesActivity are opened,
 * clicked and typed into. Each outcome is checked on the screen, in toasts and in the database.
 * The tests cover the launcher list, creating, deleting, opening and renaming groups, and the
 * options menu shared by the screens.
 */
package com.dalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletro.activity.ListaParticipantesActivity;
import com.dalletro.activity.NuevoParticipanteActivity;
import com.dalletro.activity.SeleccionGrupos;
import com.dalletro.entidades.Grupo;
import com.dalletro.main.R;

import org.junit.Test;

import java.util.Arrays;

/** The group screens and the menu. */
public class GruposTest extends PruebaApp {

	/**
	 * Opens the group list with no intent, as a fresh start.
	 */
	private SeleccionGrupos inicio() {
		return abrir(SeleccionGrupos.class, null);
	}

	private ListView lista(SeleccionGrupos actividad) {
		return actividad.findViewById(R.id.listViewGrupo);
	}

	@Test
	public void elLanzadorListaLosGruposOrdenadosConSuNumeroDeParticipantes() {
		Intent lanzador = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(SeleccionGrupos.class.getName(), lanzador.getComponent().getClassName());
		// With no groups yet, the empty placeholder is what shows.
		SeleccionGrupos vacia = abrir(SeleccionGrupos.class, lanzador);
		assertEquals(View.VISIBLE, vacia.findViewById(R.id.emptyElementGrupo).getVisibility());

		participante(grupo("Trabajo"), "Ana");
		grupo("Amigos");
		// Opened again so it reads the groups added since; Trabajo was added first, but Amigos
		// sorts before it.
		ListView lista = lista(abrir(SeleccionGrupos.class, lanzador));
		assertEquals(Arrays.asList("Amigos", "Trabajo"), filas(lista));
		View fila = lista.getAdapter().getView(1, null, lista);
		assertEquals("Trabajo", ((TextView) fila.findViewById(android.R.id.text1)).getText().toString());
		// The second line holds the participant count, formatted from the string resource with "1"
		// for Ana.
		assertEquals(texto(R.string.numero_de_participantes, "1"),
				((TextView) fila.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void crearGrupoCortaEspaciosYRechazaVaciosYRepetidos() {
		SeleccionGrupos actividad = inicio();
		pulsar(actividad, R.string.nuevo_grupo);
		// The trailing spaces are trimmed before saving: exiteGrupo compares exactly, and it finds
		// "Zeta".
		escribirYAceptar("Zeta  ");
		pulsar(actividad, R.string.nuevo_grupo);
		escribirYAceptar("Alfa");
		assertEquals(Arrays.asList("Alfa", "Zeta"), filas(lista(actividad)));
		assertTrue(db.exiteGrupo("Zeta"));

		pulsar(actividad, R.string.nuevo_grupo);
		// Spaces alone count as an empty name.
		escribirYAceptar("   ");
		assertEquals(texto(R.string.debe_escribir_nombre_grupo), toast());
		pulsar(actividad, R.string.nuevo_grupo);
		// "Zeta " trims to an existing name, so it is refused and the count stays at two.
		escribirYAceptar("Zeta ");
		assertEquals(texto(R.string.existe_grupo_nombre, "Zeta"), toast());
		assertEquals(2, db.getAllGrupos().size());
	}

	@Test
	public void borrarGrupoConPulsacionLarga() {
		Grupo grupo = grupo("Familia");
		participante(grupo, "Ana");
		SeleccionGrupos actividad = inicio();
		pulsacionLarga(lista(actividad), 0);
		assertEquals(texto(R.string.pregunta_confirma_eliminacion_grupo, "Familia"),
				shadowOf(dialogo()).getMessage().toString());
		// The confirm dialog has no text field, so null just presses its positive button; the
		// group's participant is deleted along with it.
		escribirYAceptar(null);
		assertEquals(0, lista(actividad).getCount());
		assertEquals(0, db.getAllGrupos().size());
		assertEquals(0, db.getAllParticipantes().size());
	}

	@Test
	public void abrirGrupoMuestraSusParticipantesOrdenados() {
		Grupo grupo = grupo("Familia");
		grupo("Vacío");
		participante(grupo, "Pepe");
		participante(grupo, "Ana");
		SeleccionGrupos actividad = inicio();
		// Position 0 is Familia, since the list sorts by name and Familia comes before Vacío.
		shadowOf(lista(actividad)).performItemClick(0);
		ListaParticipantesActivity participantes = siguiente(actividad, ListaParticipantesActivity.class);
		assertEquals(texto(R.string.grupo_param, "Familia"), participantes.getTitle().toString());
		// Pepe was added before Ana, yet the screen lists them by name.
		assertEquals(Arrays.asList("Ana", "Pepe"), filas(participantes.findViewById(R.id.listSeleccionable)));

		shadowOf(lista(actividad)).performItemClick(1);
		ListaParticipantesActivity vacio = siguiente(actividad, ListaParticipantesActivity.class);
		// The group with no participants shows the empty placeholder.
		assertEquals(View.VISIBLE, vacio.findViewById(R.id.emptyElement).getVisibility());
	}

	@Test
	public void renombrarGrupoDesdeLaBarra() {
		grupo("Otro");
		ListaParticipantesActivity actividad = abrir(ListaParticipantesActivity.class,
				intent(ListaParticipantesActivity.class, "grupoSeleccionado", grupo("Familia")));
		Menu menu = menu(actividad);
		// On a group's own screen the rename item is shown, while NuevoParticipanteActivity hides
		// it below.
		assertTrue(menu.findItem(R.id.editarGrupo).isVisible());

		elegir(actividad, menu, R.id.editarGrupo);
		escribirYAceptar("");
		assertEquals(texto(R.string.debe_escribir_nombre_grupo), toast());
		elegir(actividad, menu, R.id.editarGrupo);
		escribirYAceptar("Otro");
		assertEquals(texto(R.string.existe_grupo_nombre, "Otro"), toast());
		elegir(actividad, menu, R.id.editarGrupo);
		// The trailing space is trimmed; the title and the stored name both change, and the old
		// name is gone.
		escribirYAceptar("Casa ");
		assertEquals(texto(R.string.grupo_param, "Casa"), actividad.getTitle().toString());
		assertTrue(db.exiteGrupo("Casa"));
		assertFalse(db.exiteGrupo("Familia"));
	}

	@Test
	public void elModoDelResultadoSeGuardaYSeMarcaEnCadaPantalla() {
		SeleccionGrupos actividad = inicio();
		Menu menu = menu(actividad);
		assertFalse(menu.findItem(R.id.modoLista).isChecked());

		elegir(actividad, menu, R.id.modoLista);
		// The choice is saved under the key modoLista in the private preferences file
		// "Preferencias", and another screen's menu then shows it checked.
		assertTrue(ctx.getSharedPreferences("Preferencias", 0).getBoolean("modoLista", false));
		assertEquals(texto(R.string.modo_proximo_sorteo, ctx.getString(R.string.modo_lista_mayus)), toast());
		NuevoParticipanteActivity otra = abrir(NuevoParticipanteActivity.class, null);
		assertTrue(menu(otra).findItem(R.id.modoLista).isChecked());
		assertFalse(menu(otra).findItem(R.id.editarGrupo).isVisible());

		// The same menu object is tapped again, so the setting flips back to false and the toast
		// names the other mode.
		elegir(actividad, menu, R.id.modoLista);
		assertFalse(ctx.getSharedPreferences("Preferencias", 0).getBoolean("modoLista", true));
		assertEquals(texto(R.string.modo_proximo_sorteo, ctx.getString(R.string.modo_nombre_mayus)), toast());
	}

	@Test
	public void acercaDeMuestraNombreYVersion() {
		SeleccionGrupos actividad = inicio();
		elegir(actividad, menu(actividad), R.id.about);
		// The toast holds the app name and the version "1.0".
		assertEquals(texto(R.string.about, ctx.getString(R.string.app_name), "1.0"), toast());
	}
}
