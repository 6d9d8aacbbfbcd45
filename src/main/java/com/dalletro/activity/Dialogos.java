package com.dalletro.activity;

//Clase que hace referencia a todos los dialogos que existen en la 
//aplicación.
//Llamar a los dialogos desde esta clase de una forma mas ordenada
public class Dialogos {
	
	//"Nuevo grupo"
	public static final int DIALOGO_NUEVO_GRUPO = 1;
	//"Borrar grupo"
	public static final int DIALOGO_BORRAR_GRUPO = 2;
	//"Borrar participante"
	public static final int DIALOGO_BORRAR_PARTICIPANTE = 3;
	//"Editar grupo"
	public static final int DIALOGO_EDITAR_GRUPO = 4;
	
}
