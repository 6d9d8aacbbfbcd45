package com.dalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.dalletro.activity.ListaParticipantesActivity;
import com.dalletro.activity.Utilidades;
import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;

import org.junit.Test;

import java.util.HashSet;
import java.util.Map;

/** The rules the jobs rest on: the draw, exclusions, deleting, and the name checks. */
public class ReglasTest extends PruebaApp {

	private Grupo grupo = grupo("Familia");

	private long filas(String tabla) {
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
		for (int vez = 0; vez < 20; vez++) {
			Map<Participante, Participante> parejas = lista.sortear();
			assertEquals(5, parejas.size());
			assertEquals(parejas.keySet(), new HashSet<Participante>(parejas.values()));
			parejas.forEach((participante, amigo) -> {
				assertNotEquals(participante, amigo);
				assertFalse(db.getExcluyentesParticipante(participante).contains(amigo));
			});
		}
	}

	@Test
	public void unaExclusionSeGuardaEnAmbosSentidosYSeVaConElParticipante() {
		Participante ana = participante(grupo, "Ana");
		Participante bea = participante(grupo, "Bea", ana.getId());
		assertTrue(db.getExcluyentesParticipante(ana).contains(bea));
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
		assertEquals(1, filas("grupo_participantes"));
		assertEquals(0, filas("particpante_exclusiones"));
		assertEquals(1, db.getAllParticipantes().size());
		assertEquals(luis, db.getAllParticipantes(otro).get(0));
	}

	@Test
	public void losNombresRepetidosSeComparanExactamente() {
		participante(grupo, "Ana");
		assertTrue(db.exiteGrupo("Familia"));
		assertFalse(db.exiteGrupo("familia"));
		assertFalse(db.exiteGrupo(" Familia"));
		assertTrue(db.exiteParticipanteEnGrupo("Ana", grupo));
		assertFalse(db.exiteParticipanteEnGrupo("ana", grupo));
		assertFalse(db.exiteParticipanteEnGrupo("Ana", grupo("Otro")));
	}
}
