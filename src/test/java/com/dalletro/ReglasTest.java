/*
 * Checks the rules beneath the screens directly against the database. These are: that a draw is a
 * valid pairing; that exclusions are stored both ways and removed with their owners; which
 * exclusions comprobarExcluidos drops; what deleting a group or upgrading the schema removes; that
 * a group and a result survive a Parcel; and that name checks are exact. Row counts come straight
 * from the tables by name.
 */
package com.dalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Parcel;

import com.dalletro.activity.ListaParticipantesActivity;
import com.dalletro.activity.ResultadoSorteo;
import com.dalletro.activity.Utilidades;
import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** The rules the screens rest on: the draw, exclusions, deleting, and the name checks. */
public class ReglasTest extends PruebaApp {

	private Grupo grupo = grupo("Familia");

	private long filas(String tabla) {
		// Counts a table's rows with DatabaseUtils.queryNumEntries rather than through the
		// helper's own queries.
		return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), tabla);
	}

	@Test
	public void elSorteoNoDaANadieASiMismoNiAQuienExcluye() {
		Participante ana = participante(grupo, "Ana");
		participante(grupo, "Bea", ana.getId());
		Participante carlos = participante(grupo, "Carlos");
		participante(grupo, "Dani", carlos.getId(), ana.getId());
		participante(grupo, "Eva");
		ListaParticipantesActivity lista = abrir(ListaParticipantesActivity.class,
				intent(ListaParticipantesActivity.class, "grupoSeleccionado", grupo));
		// Repeated twenty times, since each draw can pair differently.
		for (int vez = 0; vez < 20; vez++) {
			Map<Participante, Participante> parejas = lista.sortear();
			assertEquals(5, parejas.size());
			// Keys and values form the same set, so everyone gives once and receives once.
			assertEquals(parejas.keySet(), new HashSet<Participante>(parejas.values()));
			parejas.forEach((participante, amigo) -> {
				assertNotEquals(participante, amigo);
				// The exclusions here are Bea–Ana, Dani–Carlos and Dani–Ana, each checked from the
				// giver's side.
				assertFalse(db.getExcluyentesParticipante(participante).contains(amigo));
			});
		}
	}

	@Test
	public void unaExclusionSeGuardaEnAmbosSentidosYSeVaConElParticipante() {
		Participante ana = participante(grupo, "Ana");
		Participante bea = participante(grupo, "Bea", ana.getId());
		assertTrue(db.getExcluyentesParticipante(ana).contains(bea));
		// One exclusion is two rows, one per direction.
		assertEquals(2, filas("particpante_exclusiones"));
		db.deleteParticipante(ana);
		assertEquals(0, filas("particpante_exclusiones"));
		assertTrue(db.getExcluyentesParticipante(bea).isEmpty());
	}

	@Test
	public void comprobarExcluidosSoloQuitaLasDeQuienSeQuedaConDosOMenos() {
		Participante ana = participante(grupo, "Ana");
		Participante bea = participante(grupo, "Bea");
		Participante carlos = participante(grupo, "Carlos");
		Participante dani = participante(grupo, "Dani", ana.getId(), bea.getId());
		Participante eva = participante(grupo, "Eva", ana.getId(), bea.getId(), carlos.getId());
		// Dani excludes two of his four others and keeps both; Eva excludes three of four and
		// loses hers.
		Utilidades.comprobarExcluidos(db, grupo);
		assertEquals(2, db.getExcluyentesParticipante(dani).size());
		assertTrue(db.getExcluyentesParticipante(eva).isEmpty());
		// Only what Eva excludes goes: the others still exclude her.
		assertTrue(db.getExcluyentesParticipante(ana).contains(eva));
	}

	@Test
	public void borrarUnGrupoSeLlevaSusParticipantesEnlacesYExclusiones() {
		Participante ana = participante(grupo, "Ana");
		participante(grupo, "Bea", ana.getId());
		Grupo otro = grupo("Otro");
		Participante luis = participante(otro, "Luis");
		db.deleteGrupo(grupo);
		assertEquals(1, db.getAllGrupos().size());
		// Only Luis's link to Otro is left in grupo_participantes.
		assertEquals(1, filas("grupo_participantes"));
		assertEquals(0, filas("particpante_exclusiones"));
		assertEquals(1, db.getAllParticipantes().size());
		// Participante.equals goes by id, so the re-read Luis matches.
		assertEquals(luis, db.getAllParticipantes(otro).get(0));
	}

	@Test
	public void losParticipantesDeUnGrupoLlevanSuIdAunqueEstenEnOtro() {
		Participante ana = participante(grupo, "Ana");
		Grupo otro = grupo("Otro");
		// Ana is now linked to both groups.
		db.nuevoGrupoParticipante(otro.getId(), ana.getId());
		Participante bea = participante(grupo, "Bea");
		// The HashSets compare with the id-based equals, so row order does not matter.
		assertEquals(new HashSet<Participante>(Arrays.asList(ana, bea)), new HashSet<Participante>(db.getAllParticipantes(grupo)));
		db.deleteGrupo(otro);
		// Deleting Otro removes Ana, a member of it, from Familia as well.
		assertEquals(Collections.singletonList(bea), db.getAllParticipantes(grupo));
	}

	@Test
	public void alActualizarLaBaseSeRehacenSusTablas() {
		participante(grupo, "Bea", participante(grupo, "Ana").getId());
		// Upgrading from 1 to 2 empties every table checked here, exclusions and groups alike.
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals(0, filas("particpante_exclusiones"));
		assertTrue(db.getAllGrupos().isEmpty());
	}

	@Test
	public void elGrupoYElSorteoLleganAOtraPantallaPorUnParcel() {
		Participante ana = participante(grupo, "Ana");
		HashMap<Participante, Participante> parejas = new HashMap<Participante, Participante>();
		parejas.put(ana, participante(grupo, "Bea"));
		Parcel parcel = Parcel.obtain();
		// Writing the whole Intent into a Parcel and reading it back sends its extras through
		// Grupo's and Participante's parcel code.
		intent(ResultadoSorteo.class, "grupoSeleccionado", grupo).putExtra("resultadoSorteo", parejas).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle extras = Intent.CREATOR.createFromParcel(parcel).getExtras();
		// Without a class loader that knows the app's classes, the Bundle could not rebuild Grupo
		// when unparcelled.
		extras.setClassLoader(Grupo.class.getClassLoader());
		Grupo leido = extras.getParcelable("grupoSeleccionado");
		assertEquals(grupo.getId(), leido.getId());
		assertEquals("Familia", leido.getNombreGrupo());
		// get(ana) finds the copied key because hashCode and equals use only the id.
		Participante amigo = (Participante) ((HashMap<?, ?>) extras.getSerializable("resultadoSorteo")).get(ana);
		assertEquals("Bea", amigo.getNombreParticipante());
	}

	@Test
	public void losNombresRepetidosSeComparanExactamente() {
		participante(grupo, "Ana");
		assertTrue(db.exiteGrupo("Familia"));
		// Matching is exact: case and leading spaces count, so "familia" and " Familia" are not
		// found.
		assertFalse(db.exiteGrupo("familia"));
		assertFalse(db.exiteGrupo(" Familia"));
		assertTrue(db.exiteParticipanteEnGrupo("Ana", grupo));
		assertFalse(db.exiteParticipanteEnGrupo("ana", grupo));
		// The participant check is per group, so Ana is not found in Otro.
		assertFalse(db.exiteParticipanteEnGrupo("Ana", grupo("Otro")));
	}
}
