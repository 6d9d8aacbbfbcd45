/*
 * Holds a group's database id and name, orders groups by name, and carries both fields between
 * screens inside a Parcel. The id stays null until setId is called. writeToParcel and CREATOR must
 * handle the fields in the same order: id first, then name.
 */
package com.dalletro.entidades;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Grupo de participantes de un sorteo. Se ordena por nombre y se pasa entre
 * actividades como Parcelable.
 */
public class Grupo implements Comparable<Grupo>, Parcelable {

	private Long id;
	private String nombreGrupo;

	public Grupo() {
	}

	public Grupo(String nombreGrupo) {
		this.nombreGrupo = nombreGrupo;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Boxes the int as a Long; until this is called, getId returns null.
	 */
	public void setId(int id) {
		this.id = Long.valueOf(id);
	}

	public String getNombreGrupo() {
		return nombreGrupo;
	}

	public void setNombreGrupo(String nombreGrupo) {
		this.nombreGrupo = nombreGrupo;
	}

	@Override
	public int compareTo(Grupo otro) {
		// Uses String.compareTo, so the order is case-sensitive: "Zeta" sorts before "alfa".
		return nombreGrupo.compareTo(otro.nombreGrupo);
	}

	@Override
	public String toString() {
		return nombreGrupo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(nombreGrupo);
	}

	public static final Parcelable.Creator<Grupo> CREATOR = new Parcelable.Creator<Grupo>() {
		public Grupo createFromParcel(Parcel in) {
			Grupo grupo = new Grupo();
			grupo.id = (Long) in.readValue(Long.class.getClassLoader());
			grupo.nombreGrupo = in.readString();
			return grupo;
		}

		public Grupo[] newArray(int size) {
			return new Grupo[size];
		}
	};
}
