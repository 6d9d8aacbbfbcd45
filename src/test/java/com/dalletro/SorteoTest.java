/*
 * Drives a draw from start to finish. The list screen's Sortear button draws off the main thread
 * behind a progress dialog and starts ResultadoSorteo with the pairs. ResultadoSorteo then starts
 * VisualizacionGanador for one participant at a time, gets back a result, and finishes once all
 * have seen their match. Reveals fill their text later, so tests wait with esperar, and results
 * are handed back with receiveResult. One test sets list mode in the preferences before the result
 * screen opens.
 */
package com.dalletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletro.activity.ListaParticipantesActivity;
import com.dalletro.activity.NuevoParticipanteActivity;
import com.dalletro.activity.ResultadoSorteo;
import com.dalletro.activity.VisualizacionGanador;
import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;
import com.dalletro.main.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** The draw, its result, the reveal and going back. */
public class SorteoTest extends PruebaApp {

	private Grupo grupo = grupo("Familia");

	private ListaParticipantesActivity lista() {
		return abrir(ListaParticipantesActivity.class, intent(ListaParticipantesActivity.class, "grupoSeleccionado", grupo));
	}

	/** The result screen of a draw of Ana, Bea and Carlos. */
	private ResultadoSorteo resultado() {
		// Three is the fewest the draw accepts, as the first test shows.
		for (String nombre : new String[] { "Ana", "Bea", "Carlos" }) participante(grupo, nombre);
		// The map is cast so putExtra stores it as a Serializable, the form read back here with
		// getSerializableExtra.
		return abrir(ResultadoSorteo.class,
				new Intent(ctx, ResultadoSorteo.class).putExtra("resultadoSorteo", (HashMap<Participante, Participante>) lista().sortear()));
	}

	private String texto(Activity actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	/** Opens the reveal that the result screen started, waits for it, memorises it and returns. */
	private Participante revelar(ResultadoSorteo resultado) throws InterruptedException {
		// Takes the start that ResultadoSorteo queued; a peek elsewhere leaves it in place.
		Intent intent = shadowOf(resultado).getNextStartedActivity();
		Participante participante = intent.getParcelableExtra("participante");
		Participante ganador = intent.getParcelableExtra("ganador");
		// The reveal is for the match the result map gives that participant.
		assertEquals(((HashMap<?, ?>) resultado.getIntent().getSerializableExtra("resultadoSorteo")).get(participante), ganador);
		VisualizacionGanador revelacion = abrir(VisualizacionGanador.class, intent);
		// The name is filled in later, so the wait ends only once it is not empty.
		esperar(() -> texto(revelacion, R.id.textNombreGanador).length() > 0);
		assertEquals(texto(R.string.tu_amigo_invisible_es, participante), texto(revelacion, R.id.textGanador));
		assertEquals(ganador.getNombreParticipante(), texto(revelacion, R.id.textNombreGanador));
		pulsar(revelacion, R.string.memorizado);
		// Hands the reveal's result code and data to the result screen, as Android does when the
		// reveal closes.
		shadowOf(resultado).receiveResult(intent, shadowOf(revelacion).getResultCode(), shadowOf(revelacion).getResultIntent());
		idle();
		return participante;
	}

	@Test
	public void sortearPideTresYLanzaElResultado() throws InterruptedException {
		participante(grupo, "Ana");
		participante(grupo, "Bea");
		ListaParticipantesActivity actividad = lista();
		pulsar(actividad, R.string.sortear);
		assertEquals(texto(R.string.min_tres_participantes), toast());
		// With two participants the draw is refused and nothing is started.
		assertEquals(null, shadowOf(actividad).getNextStartedActivity());

		participante(grupo, "Carlos");
		ListaParticipantesActivity tres = lista();
		pulsar(tres, R.string.sortear);
		ProgressDialog progreso = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(texto(R.string.buscando_combinacion), shadowOf(progreso).getMessage().toString());
		// The draw ends on another thread; peek leaves the intent for the next line to take.
		esperar(() -> shadowOf(tres).peekNextStartedActivity() != null);
		Intent intent = shadowOf(tres).getNextStartedActivity();
		assertEquals(ResultadoSorteo.class.getName(), intent.getComponent().getClassName());
		HashMap<?, ?> parejas = (HashMap<?, ?>) intent.getSerializableExtra("resultadoSorteo");
		assertEquals(3, parejas.size());
		// Keys equal values, so each of the three gives and receives exactly once.
		assertEquals(parejas.keySet(), new HashSet<Object>(parejas.values()));
		parejas.forEach((participante, amigo) -> assertNotEquals(participante, amigo));
		assertFalse(progreso.isShowing());
	}

	@Test
	public void resultadoPasandoElMovil() {
		ResultadoSorteo resultado = resultado();
		assertEquals(texto(R.string.sorteo_realizado), texto(resultado, R.id.textViewSorteo));
		assertEquals(View.VISIBLE, resultado.findViewById(R.id.layoutModoOculto).getVisibility());
		// The prompt names whoever comes first, which depends on the draw, so the three names go
		// in as a regex alternative.
		assertTrue(texto(resultado, R.id.particpanteActualtxt).matches(texto(R.string.saca_nombre, "(Ana|Bea|Carlos)")));
		pulsar(resultado, R.string.ver_amigo);
		assertEquals(VisualizacionGanador.class.getName(),
				shadowOf(resultado).getNextStartedActivityForResult().intent.getComponent().getClassName());

		ResultadoSorteo vacio = abrir(ResultadoSorteo.class,
				new Intent(ctx, ResultadoSorteo.class).putExtra("resultadoSorteo", new HashMap<Participante, Participante>()));
		assertEquals(texto(R.string.no_combinacion_posible), texto(vacio, R.id.textViewSorteo));
		assertEquals(texto(R.string.error), texto(abrir(ResultadoSorteo.class, null), R.id.textViewSorteo));
	}

	@Test
	public void cadaUnoVeSuAmigoHastaElUltimo() throws InterruptedException {
		ResultadoSorteo resultado = resultado();
		pulsar(resultado, R.string.ver_amigo);
		// peek leaves the intent queued, so revelar later takes it and reopens the same reveal.
		VisualizacionGanador revelacion = abrir(VisualizacionGanador.class, shadowOf(resultado).peekNextStartedActivity());
		ProgressDialog progreso = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(texto(R.string.asegura_nadie_mira), shadowOf(progreso).getMessage().toString());
		// Back is blocked on the reveal: a toast shows and the screen stays.
		revelacion.onBackPressed();
		assertEquals(texto(R.string.boton_atras_deshabilitado), toast());
		assertFalse(revelacion.isFinishing());

		Participante primero = revelar(resultado);
		assertFalse(progreso.isShowing());
		// The next prompt no longer names whoever has just seen their match.
		assertFalse(texto(resultado, R.id.particpanteActualtxt).contains(primero.getNombreParticipante()));
		pulsar(resultado, R.string.ver_amigo);
		revelar(resultado);
		pulsar(resultado, R.string.ver_amigo);
		revelar(resultado);
		// After the third reveal no one is left, so the screen says so and finishes.
		assertEquals(texto(R.string.todo_con_amigo), toast());
		assertTrue(resultado.isFinishing());
	}

	@Test
	public void resultadoEnModoLista() throws InterruptedException {
		// commit writes synchronously, so the result screen sees list mode when it opens.
		ctx.getSharedPreferences("Preferencias", 0).edit().putBoolean("modoLista", true).commit();
		ResultadoSorteo resultado = resultado();
		ListView ganadores = resultado.findViewById(R.id.listGanadores);
		shadowOf(ganadores).populateItems();
		assertEquals(Arrays.asList("Ana", "Bea", "Carlos"), filas(ganadores));
		// Tapping Bea's row starts her reveal; once memorised, her row leaves the list.
		shadowOf(ganadores).performItemClick(1);
		assertEquals("Bea", revelar(resultado).getNombreParticipante());
		assertEquals(Arrays.asList("Ana", "Carlos"), filas(ganadores));
	}

	@Test
	public void volverDesdeCadaPantallaYAtrasEnElResultado() {
		participante(grupo, "Ana");
		// ResultadoSorteo opened with no intent still shows Volver.
		Activity[] pantallas = { lista(), abrir(NuevoParticipanteActivity.class,
				intent(NuevoParticipanteActivity.class, "grupoSeleccionado", grupo)), abrir(ResultadoSorteo.class, null) };
		for (Activity pantalla : pantallas) {
			pulsar(pantalla, R.string.volver);
			assertTrue(pantalla.isFinishing());
		}
		// Volver on the result goes through its back handling.
		assertEquals(texto(R.string.sorteo_cancelado), toast());
	}
}
