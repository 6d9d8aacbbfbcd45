package com.dalletro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;
import com.dalletro.helper.DatabaseHelper;
import com.dalletro.main.R;

import java.util.Collections;
import java.util.List;

public class NuevoParticipanteActivity extends MenuActivity {

	// Kit para controlar la base de datos
	private DatabaseHelper db;

	// Elementos que van a componer la interfaz gráfica
	private TextView nombreParticipante;
	private ListView listaExcluidos;
	private Button botonBorrar;
	private Button botonGuardar;

	// Clase Toast para enviar mensajes centralizados por pantalla.
	private Toast toast;

	// Parametro que recibiremos en forma de dato de otra actividad
	// con el dato para saber si el usuario ha
	// querido editar un participante
	private Participante actual;
	// Grupo al que pertenece el nuevo participante
	private Grupo grupoSeleccionado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuevo_participante);

		// Asignación de los parametros de la actividad con los elementos de
		// la interfaz gráfica
		nombreParticipante = findViewById(R.id.editTextParticpante);
		listaExcluidos = findViewById(R.id.listSeleccionable);
		botonBorrar = findViewById(R.id.Borrar);
		botonGuardar = findViewById(R.id.Guardar);

		db = new DatabaseHelper(this);

		// Desactivar los botones al cargar la ventana
		botonBorrar.setEnabled(false);
		botonGuardar.setEnabled(false);

		// Poner alpha por defecto a 0.5
		botonBorrar.setAlpha(0.5f);
		botonGuardar.setAlpha(0.5f);

		// Definir que cuando el texto del campo "nombreParticipante"
		// cambie tendremos que llamar al control del cambio del texto
		nombreParticipante.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				controlCambioEditText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Obtenemos los parametros que recibe esta actividad desde
		// la lista de participantes
		Bundle dato = getIntent().getExtras();

		if (dato != null)
			grupoSeleccionado = dato.getParcelable("grupoSeleccionado");

		// Obtenemos los datos de los participantes con los que
		// se puede rellenar la lista "listaExcluidos".
		if (grupoSeleccionado != null) {
			List<Participante> participantes = db.getAllParticipantes(grupoSeleccionado);

			Collections.sort(participantes);

			AdaptadorListaParticipante adaptador = new AdaptadorListaParticipante(this,
					android.R.layout.simple_list_item_multiple_choice, participantes);

			// Selección múltiple en la lista de excluidos
			listaExcluidos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			// Si hemos recibido un participante significa que queremos
			// editar su información
			if (dato != null) {
				// Edit mode is chosen only when a group was received and "seleccion" holds a
				// participant. Otherwise the screen creates a new participant. If there are no
				// extras, the list gets no adapter.
				actual = dato.getParcelable("seleccion");

				if (actual != null)
					mostarInfoParticipante(participantes, adaptador);
				else
					listaExcluidos.setAdapter(adaptador);
			}
		}

		// Controla el número de participantes en la lista, e impide que se selecionen todos
		listaExcluidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckedTextView textViewChk = view.findViewById(android.R.id.text1);

				// Obtiene el número de elementos marcados
				int numEleSelecionados = listaExcluidos.getCheckedItemIds().length;

				if (listaExcluidos.getCount() - numEleSelecionados <= 1 && textViewChk.isChecked()) {
					textViewChk.setChecked(false);
					listaExcluidos.setItemChecked(position, false);

					if (toast != null)
						toast.cancel();

					toast = Utilidades.centrarTextoToast(Toast.makeText(NuevoParticipanteActivity.this,
							getString(R.string.min_dos_participantes_no_excluidos), Toast.LENGTH_SHORT));
					toast.show();
				}
			}
		});
	}

	// Muestra los datos de un participante
	private void mostarInfoParticipante(List<Participante> participantes, AdaptadorListaParticipante adaptador) {
		nombreParticipante.setText(actual.getNombreParticipante());

		// The participant being edited is removed so it cannot exclude itself. The adapter shows
		// this same list, so the removal has to happen before setAdapter.
		participantes.remove(actual);

		listaExcluidos.setAdapter(adaptador);

		// Obtenemos los excluidos por la base de datos y los marcamos en la lista
		// de excluidos
		List<Participante> excluidos = db.getExcluyentesParticipante(actual);

		for (int i = 0; i < listaExcluidos.getAdapter().getCount(); i++) {
			// Matching uses Participante.equals between database results and list items.
			if (excluidos.contains(listaExcluidos.getItemAtPosition(i)))
				listaExcluidos.setItemChecked(i, true);
		}

		// Activar el boton borrar y poner su alpha a 1
		botonBorrar.setEnabled(true);
		botonBorrar.setAlpha(1);
	}

	// Función que controla el cambio de texto en el campo
	// "nombreParticipante". Desactiva el botón de Guardar
	// si el texto está vacío
	private void controlCambioEditText() {
		boolean guardar = (nombreParticipante.getText().toString().length() > 0);

		botonGuardar.setEnabled(guardar);

		if (guardar)
			botonGuardar.setAlpha(1);
		else
			botonGuardar.setAlpha(0.5f);
	}

	// Funcion que declara el listener del boton Guardar...
	public void clickGuardarParticipante(View view) {
		String nuevoPart = nombreParticipante.getText().toString();

		// The checked ids are adapter row ids, and they are stored as participant ids of the
		// excluded people.
		long[] excluidos = listaExcluidos.getCheckedItemIds();

		// Eliminar los espacios del final de la cadena
		while (nuevoPart.endsWith(" ")) {
			nuevoPart = nuevoPart.substring(0, nuevoPart.length() - 1);
		}

		// Comprobar si el nuevo participante no es null o no está vacío.
		if (nuevoPart == null || nuevoPart.equals("")) {

			// Mostrar mensaje de error, pues no se guardan participantes vacios
			if (toast != null)
				toast.cancel();

			toast = Utilidades.centrarTextoToast(Toast.makeText(this,
					getString(R.string.debe_escribir_nombre_participante), Toast.LENGTH_LONG));
			toast.show();
		} else {

			if (actual == null) {
				// Crear el nuevo participante en la base de datos
				crearNuevoParticipante(nuevoPart, excluidos);
			} else {
				// Editamos al participante seleccionado previamente
				editarParticipante(nuevoPart, excluidos);
			}
		}
	}

	// Definir la función que controla el evento del botón de "Volver"
	public void clickVolver(View view) {
		onBackPressed();
	}

	// Crear un nuevo participante en la base de datos y actualizar la
	// información de los participantes excluidos de el.
	private void crearNuevoParticipante(String nuevoPart, long[] excluyentes) {

		long[] grupo = new long[1];
		// The group id is narrowed to int and passed as a one-element array.
		grupo[0] = grupoSeleccionado.getId().intValue();

		// Comprobar si el participante existe en el grupo
		if (db.exiteParticipanteEnGrupo(nuevoPart, grupoSeleccionado)) {
			// El participante "nuevoPart" ya está en el grupo

			if (toast != null)
				toast.cancel();

			toast = Utilidades.centrarTextoToast(Toast.makeText(this,
					String.format(getString(R.string.existe_participante_nombre), nuevoPart), Toast.LENGTH_LONG));
			toast.show();
		} else {
			// Añadir el nuevo participante y cargarlo como participante actual
			long idNuevo = db.nuevoParticipante(new Participante(nuevoPart), grupo, excluyentes);

			// The new participant becomes actual, so later code sees the stored row with its
			// generated id.
			Utilidades.comprobarExcluidos(db, grupoSeleccionado);
			actual = db.getParticipanteById(idNuevo);
			// The screen closes only once the participant is saved.
			finish();
		}
	}

	// Modificar la información del participante.
	private void editarParticipante(String nuevoPart, long[] excluyentes) {

		// Si la cadena está vacía mostramos el mensaje de error
		if (nuevoPart.equals("")) {
			// El participante no puede tener el nombre vacio

			if (toast != null)
				toast.cancel();

			toast = Utilidades
					.centrarTextoToast(Toast.makeText(this, getString(R.string.no_nombre_vacio), Toast.LENGTH_LONG));
			toast.show();
		} else if (!nuevoPart.equals(actual.getNombreParticipante())
				&& db.exiteParticipanteEnGrupo(nuevoPart, grupoSeleccionado)) {
			// El participante ya existe en el gurpo, y haber modificado su
			// nombre nos daría un nombre de participante duplicado en el grupo

			if (toast != null)
				toast.cancel();

			toast = Utilidades.centrarTextoToast(Toast.makeText(this,
					String.format(getString(R.string.existe_participante_nombre), nuevoPart), Toast.LENGTH_LONG));
			toast.show();
		} else {
			// El participante recuperado de la base de datos cmabia de nombre
			// y se guarda el remplazo de nombre (pero no cambiamos su id)

			actual.setNombreParticipante(nuevoPart);

			// Exclusions are replaced, not merged. The old ones are deleted and only the currently
			// checked ids are written.
			db.updateParticipante(actual);

			// Borramos los excluidos antiguos
			db.deleteExcluyentes(actual);

			// Creamos los nuevos excluidos ...
			db.nuevoParticipanteExcluyente(actual.getId().intValue(), excluyentes);
			finish();
		}
	}

	// Funcion que declara el listener del boton Borrar...
	public void clickBorrarParticipante(View view) {
		// The name is read before deletion for the toast. actual is set here because Borrar is
		// enabled only in edit mode.
		String nombre = actual.getNombreParticipante();

		// Borramos al participante
		db.deleteParticipante(actual);

		// The exclusion lists are cleaned after the delete, so no one keeps excluding the removed
		// participant.
		Utilidades.comprobarExcluidos(db, grupoSeleccionado);

		if (toast != null)
			toast.cancel();

		toast = Utilidades.centrarTextoToast(Toast.makeText(this,
				String.format(getString(R.string.participante_borrado_exito), nombre), Toast.LENGTH_LONG));
		toast.show();

		finish();
	}

	@Override
	protected void onStop() {

		if (toast != null)
			toast.cancel();

		super.onStop();
	}
}
