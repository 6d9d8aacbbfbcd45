/*
 * Checks the participant screens. ListaParticipantesActivity lists a group's members, and
 * NuevoParticipanteActivity adds or edits one, with a list of the group's other members to
 * exclude. Each test seeds the group Familia through the database and drives the screens. It then
 * checks toasts, checked rows and the stored exclusions, which are kept in both directions.
 */
package com.dalletro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dalletro.activity.ListaParticipantesActivity;
import com.dalletro.activity.NuevoParticipanteActivity;
import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;
import com.dalletro.main.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** Adding, editing and deleting participants. */
public class ParticipantesTest extends PruebaApp {

	/**
	 * Built once per test, since JUnit makes a new instance for each; the superclass fields ctx
	 * and db are already set when this runs.
	 */
	private Grupo grupo = grupo("Familia");

	/**
	 * Returns the controller, not the activity, so a test can move the list screen through pause,
	 * stop, restart and resume.
	 */
	private ActivityController<ListaParticipantesActivity> lista() {
		return Robolectric.buildActivity(ListaParticipantesActivity.class,
				intent(ListaParticipantesActivity.class, "grupoSeleccionado", grupo)).setup();
	}

	private ListView filasDe(android.app.Activity actividad) {
		ListView lista = actividad.findViewById(R.id.listSeleccionable);
		// Robolectric lays out no rows by itself; populating them lets performItemClick and the
		// checked state work.
		shadowOf(lista).populateItems();
		return lista;
	}

	private void escribir(NuevoParticipanteActivity actividad, String nombre) {
		((EditText) actividad.findViewById(R.id.editTextParticpante)).setText(nombre);
	}

	@Test
	public void anyadirParticipanteConExclusiones() {
		Participante ana = participante(grupo, "Ana");
		participante(grupo, "Luis");
		participante(grupo, "Pepe");
		ActivityController<ListaParticipantesActivity> lista = lista();
		pulsar(lista.get(), R.string.anyadir);
		NuevoParticipanteActivity nuevo = siguiente(lista.get(), NuevoParticipanteActivity.class);
		// Guardar stays disabled until a name is typed.
		assertFalse(nuevo.findViewById(R.id.Guardar).isEnabled());
		escribir(nuevo, "Pepe ");
		assertTrue(nuevo.findViewById(R.id.Guardar).isEnabled());
		pulsar(nuevo, R.string.guardar);
		// "Pepe " trims to a name already in the group, so saving is refused and the screen stays
		// open with three members.
		assertEquals(texto(R.string.existe_participante_nombre, "Pepe"), toast());
		assertFalse(nuevo.isFinishing());
		assertEquals(3, db.getAllParticipantes(grupo).size());

		pulsar(lista.get(), R.string.anyadir);
		nuevo = siguiente(lista.get(), NuevoParticipanteActivity.class);
		// The list screen goes to the background while the new one is on top, as on a device.
		lista.pause().stop();
		ListView excluidos = filasDe(nuevo);
		shadowOf(excluidos).performItemClick(0);
		shadowOf(excluidos).performItemClick(1);
		// Ana, Luis and Pepe are offered. With the new member there are four, and excluding Ana
		// and Luis would leave only Pepe, so the second tick is refused and only Ana's stable id
		// stays checked.
		assertEquals(texto(R.string.min_dos_participantes_no_excluidos), toast());
		assertArrayEquals(new long[] { ana.getId() }, excluidos.getCheckedItemIds());
		escribir(nuevo, "Marta");
		pulsar(nuevo, R.string.guardar);
		assertTrue(nuevo.isFinishing());

		// Back in front, the list shows Marta in name order.
		lista.restart().resume();
		assertEquals(Arrays.asList("Ana", "Luis", "Marta", "Pepe"), filas(lista.get().findViewById(R.id.listSeleccionable)));
		// Index 3 is taken as Marta, the last one added; her exclusion of Ana is also stored as
		// Ana's exclusion of her.
		Participante marta = db.getAllParticipantes(grupo).get(3);
		assertEquals(Collections.singletonList(ana), db.getExcluyentesParticipante(marta));
		assertEquals(Collections.singletonList(marta), db.getExcluyentesParticipante(ana));
	}

	@Test
	public void editarParticipanteRenombraYCambiaSusExclusiones() {
		Participante ana = participante(grupo, "Ana");
		participante(grupo, "Luis");
		Participante pepe = participante(grupo, "Pepe");
		Participante marta = participante(grupo, "Marta", ana.getId());
		ListaParticipantesActivity lista = lista().get();
		// Rows sort as Ana, Luis, Marta, Pepe, so position 2 opens Marta for editing.
		shadowOf(filasDe(lista)).performItemClick(2);
		NuevoParticipanteActivity edicion = siguiente(lista, NuevoParticipanteActivity.class);
		assertEquals("Marta", ((EditText) edicion.findViewById(R.id.editTextParticpante)).getText().toString());
		ListView excluidos = filasDe(edicion);
		assertEquals(Arrays.asList("Ana", "Luis", "Pepe"), filas(excluidos));
		// Marta was stored excluding Ana, so Ana's row comes checked, and Borrar is enabled while
		// editing.
		assertTrue(excluidos.isItemChecked(0));
		assertTrue(edicion.findViewById(R.id.Borrar).isEnabled());
		escribir(edicion, "Luis");
		pulsar(edicion, R.string.guardar);
		assertEquals(texto(R.string.existe_participante_nombre, "Luis"), toast());
		// Renaming to Luis clashes with a member, so the edit screen stays open.
		assertFalse(edicion.isFinishing());

		shadowOf(filasDe(lista)).performItemClick(2);
		edicion = siguiente(lista, NuevoParticipanteActivity.class);
		excluidos = filasDe(edicion);
		// Click 0 unticks Ana and click 2 ticks Pepe before the trimmed new name is saved.
		shadowOf(excluidos).performItemClick(0);
		shadowOf(excluidos).performItemClick(2);
		escribir(edicion, "Martina ");
		pulsar(edicion, R.string.guardar);
		assertTrue(edicion.isFinishing());
		assertEquals("Martina", db.getParticipanteById(marta.getId()).getNombreParticipante());
		assertEquals(Collections.singletonList(pepe), db.getExcluyentesParticipante(marta));
	}

	@Test
	public void borrarParticipanteDesdeSuPantallaYConPulsacionLarga() {
		Participante ana = participante(grupo, "Ana");
		Participante bea = participante(grupo, "Bea", ana.getId());
		participante(grupo, "Carlos");
		Participante eva = participante(grupo, "Eva");
		Participante dani = participante(grupo, "Dani", eva.getId());
		ListaParticipantesActivity lista = lista().get();
		// Sorted rows are Ana, Bea, Carlos, Dani, Eva; position 3 is Dani, who excludes Eva.
		shadowOf(filasDe(lista)).performItemClick(3);
		NuevoParticipanteActivity edicion = siguiente(lista, NuevoParticipanteActivity.class);
		pulsar(edicion, R.string.borrar);
		assertEquals(texto(R.string.participante_borrado_exito, "Dani"), toast());
		assertTrue(edicion.isFinishing());
		assertFalse(db.getAllParticipantes().contains(dani));
		// Dani's exclusion went with him, on Eva's side as well.
		assertTrue(db.getExcluyentesParticipante(eva).isEmpty());
		// Four are left: Bea can still give to two, so her exclusion stays.
		assertEquals(Collections.singletonList(ana), db.getExcluyentesParticipante(bea));

		// Dani is gone, so position 2 is now Carlos.
		pulsacionLarga(filasDe(lista), 2);
		assertEquals(texto(R.string.pregunta_confirma_eliminacion_participante, "Carlos"),
				shadowOf(dialogo()).getMessage().toString());
		escribirYAceptar(null);
		assertEquals(Arrays.asList("Ana", "Bea", "Eva"), filas(lista.findViewById(R.id.listSeleccionable)));
		assertEquals(3, db.getAllParticipantes().size());
		// Three are left: comprobarExcluidos drops the exclusions of Ana and Bea.
		assertTrue(db.getExcluyentesParticipante(ana).isEmpty());
		assertTrue(db.getExcluyentesParticipante(bea).isEmpty());
	}
}
