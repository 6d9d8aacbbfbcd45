/*
 * Holds a participant's database id, name and creation text, sorts participants by name, and
 * carries all three between screens in a Parcel. Identity goes by id alone, since equals and
 * hashCode both use it. So a copy read again from the database, or unparcelled, matches the
 * original in HashSet and HashMap lookups, as the draw's result map relies on. The Parcel order is
 * id, name, creation text, in writeToParcel and CREATOR alike.
 */
package com.dalletro.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Participante de un grupo. Dos participantes leídos por separado de la base de
 * datos son iguales cuando tienen el mismo id.
 */
public class Participante implements Comparable<Participante>, Parcelable {

	private Long id;
	private String nombreParticipante;
	private String creadoEl;

	public Participante() {
	}

	public Participante(String nombreParticipante) {
		this.nombreParticipante = nombreParticipante;
	}

	public Long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = Long.valueOf(id);
	}

	public String getNombreParticipante() {
		return nombreParticipante;
	}

	public void setNombreParticipante(String nombreParticipante) {
		this.nombreParticipante = nombreParticipante;
	}

	public void setCreadoEl(String creadoEl) {
		this.creadoEl = creadoEl;
	}

	@Override
	public int compareTo(Participante otro) {
		return nombreParticipante.compareTo(otro.nombreParticipante);
	}

	@Override
	public boolean equals(Object o) {
		// Two participants with the same id are equal whatever their names. Two whose ids are both
		// still null are equal too, since Objects.equals(null, null) is true.
		return o instanceof Participante && Objects.equals(id, ((Participante) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return nombreParticipante;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(nombreParticipante);
		dest.writeString(creadoEl);
	}

	public static final Parcelable.Creator<Participante> CREATOR = new Parcelable.Creator<Participante>() {
		public Participante createFromParcel(Parcel in) {
			Participante participante = new Participante();
			participante.id = (Long) in.readValue(Long.class.getClassLoader());
			participante.nombreParticipante = in.readString();
			participante.creadoEl = in.readString();
			return participante;
		}

		public Participante[] newArray(int size) {
			return new Participante[size];
		}
	};
}
