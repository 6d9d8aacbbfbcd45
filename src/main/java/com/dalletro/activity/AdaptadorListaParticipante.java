package com.dalletro.activity;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalletro.entidades.Participante;

import java.util.List;

public class AdaptadorListaParticipante extends ArrayAdapter<Participante>{

	public AdaptadorListaParticipante(Context context, int resource, List<Participante> objects) {
		// The row shows Participante.toString, its name, in android.R.id.text1 of the given layout.
		super(context, resource, android.R.id.text1, objects);
	}

    @Override
    public long getItemId(int position) {
            // The row id is the participant id, as the listeners and getCheckedItemIds expect.
            return getItem(position).getId();
    }

    @Override
    public boolean hasStableIds() {
            return true;
    }
}
