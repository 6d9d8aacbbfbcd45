/*
 * Renders each group as a two-line list row: the group name goes in the first line, and the second
 * line shows its participant count, queried from the database per row. Both lines are dark blue.
 * Row ids are the groups' database ids, so click listeners receive a group id rather than a
 * position.
 */
package com.dalletro.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalletro.entidades.Grupo;
import com.dalletro.helper.DatabaseHelper;
import com.dalletro.main.R;

import java.util.List;

public class AdaptadorListaGrupo extends ArrayAdapter<Grupo>{
	
	private DatabaseHelper db;
	private Context context;

	public AdaptadorListaGrupo(Context context, int resource, List<Grupo> objects) {
		// The layout passed as resource must contain both text1 and text2 TextViews, since getView
		// fills both.
		super(context, resource, android.R.id.text1, objects);
		
		db = new DatabaseHelper(context);
		this.context = context;
	}

    @Override
    public long getItemId(int position) {
            // Truncates the group id to int before widening it back to long.
            return getItem(position).getId().intValue();
    }

    @Override
    public boolean hasStableIds() {
            return true;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		Grupo grupo = getItem(position); 
	    
	    // The base adapter recycles convertView and fills text1 from the item's toString; the name
	    // is overwritten just below.
	    View vistaLayout = super.getView(position, convertView, parent);
	    
	    int textColor = R.color.azulOscuro;
	    
	    TextView nombre = vistaLayout.findViewById(android.R.id.text1); 
	    nombre.setText(grupo.getNombreGrupo());
	    nombre.setTextColor(context.getResources().getColor(textColor));
	    
    	TextView contador = vistaLayout.findViewById(android.R.id.text2); 
    	
    	// Runs one database count query every time a row is drawn.
    	contador.setText(String.format(context.getString(R.string.numero_de_participantes), db.getNumParticipantesEnGrupo(grupo)));
    	contador.setTextColor(context.getResources().getColor(textColor));

	    return vistaLayout;
    }  
}
