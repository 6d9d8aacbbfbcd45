/*
 * Stores participants, groups, group memberships and exclusions between participants in a local
 * SQLite database, and maps rows to Participante and Grupo objects. SQLiteOpenHelper creates the
 * four tables the first time the database is opened, and drops and recreates them when the version
 * changes. The membership and exclusion tables link rows only through id columns with no
 * constraints, so the create and delete methods keep those links in step by hand. Creating a
 * participant writes its membership and exclusion rows, and deleting a participant or group
 * removes its link rows first. Many methods end with closeDB, and the next getReadableDatabase or
 * getWritableDatabase call opens the database again.
 */
package com.dalletro.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalletro.entidades.Grupo;
import com.dalletro.entidades.Participante;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "dalleTroDB";
 
    // TABLE names
    private static final String TABLA_PARTICIPANTE = "participantes";
    private static final String TABLA_GRUPO = "grupos";
    /**
     * Join table in which each row ties one group id to one participant id. There is no uniqueness
     * constraint, so the same pair can be stored more than once.
     */
    private static final String TABLA_GRUPO_PARTICIPANTE = "grupo_participantes";
    /**
     * Each row says the participant in participante_excluye_id excludes the one in
     * participante_excluido_id. The pair has a direction, so a mutual exclusion takes two rows.
     */
    private static final String TABLA_PARTICIPANTE_EXCLUSION = "particpante_exclusiones";
 
    // Common column names
    private static final String COLUMN_ID = "_id";
    /**
     * Filled with the text from getDateTime. SQLite treats the DATETIME type only as a column
     * affinity, so the value stays a day-first string.
     */
    private static final String COLUMN_CREATED_AT = "created_at";
      
    // PARTICIPANTE Table - column names
    private static final String COLUMN_NOMBRE_PARTICIPANTE = "nombre_participante";
 
    // GRUPO Table - column names
    private static final String COLUMN_NOMBRE_GRUPO = "nombre_grupo";
 
    // GRUPO_PARTICIPANTE Table - column names
    private static final String COLUMN_GRUPO_ID = "grupo_id";
    private static final String COLUMN_PARTICPANTE_ID = "participante_id";
    
    // PARTICPANTE_EXCLUSION Table - column names
    private static final String COLUMN_PARTICPANTE_EXCLUIDO_ID = "participante_excluido_id";
    private static final String COLUMN_PARTICIPANTE_EXCLUYE_ID = "participante_excluye_id";
    
    /**
     * INTEGER PRIMARY KEY makes _id an alias of the SQLite rowid, so it is assigned when omitted
     * and insert returns it as the new row id.
     */
    private static final String CREATE_TABLE_PARTICIPANTE = "CREATE TABLE "
            + TABLA_PARTICIPANTE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_NOMBRE_PARTICIPANTE + " TEXT," + COLUMN_CREATED_AT
            + " DATETIME" + ")";
 
    // Tabla create statement
    private static final String CREATE_TABLE_GRUPO = "CREATE TABLE " + TABLA_GRUPO
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_NOMBRE_GRUPO
            + " TEXT," + COLUMN_CREATED_AT + " DATETIME" + ")";
    
    // GRUPO_PARTICIPANTE table create statement
    private static final String CREATE_TABLE_GRUPO_PARTICIPANTE = "CREATE TABLE "
            + TABLA_GRUPO_PARTICIPANTE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_GRUPO_ID
            + " INTEGER," + COLUMN_PARTICPANTE_ID + " INTEGER," + COLUMN_CREATED_AT
            + " DATETIME" + ")";
  
    // Tabla create statement
    private static final String CREATE_TABLE_PARTICIPANTE_EXCLUSION = "CREATE TABLE " + TABLA_PARTICIPANTE_EXCLUSION
            + "(" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_PARTICIPANTE_EXCLUYE_ID + " INTEGER," 
            + COLUMN_PARTICPANTE_EXCLUIDO_ID + " INTEGER," + COLUMN_CREATED_AT + " DATETIME" + ")";
    
 
    public DatabaseHelper(Context context) {
        // Changing DATABASE_VERSION makes the framework call onUpgrade on databases that already
        // exist.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);   
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
         
        // Runs only when the database file does not exist yet. The tables declare no references to
        // each other, so their creation order does not matter.
        db.execSQL(CREATE_TABLE_PARTICIPANTE);
        db.execSQL(CREATE_TABLE_GRUPO);
        db.execSQL(CREATE_TABLE_GRUPO_PARTICIPANTE);
        db.execSQL(CREATE_TABLE_PARTICIPANTE_EXCLUSION);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
    	 db.execSQL("DROP TABLE IF EXISTS " + TABLA_PARTICIPANTE);
         // Every table is dropped and rebuilt whatever oldVersion and newVersion are, so all
         // participants, groups and links are lost on any version change.
         db.execSQL("DROP TABLE IF EXISTS " + TABLA_GRUPO);
         db.execSQL("DROP TABLE IF EXISTS " + TABLA_GRUPO_PARTICIPANTE);
         db.execSQL("DROP TABLE IF EXISTS " + TABLA_PARTICIPANTE_EXCLUSION);
 
        // create new tables
        onCreate(db);
    }

    // ------------------------ "participantes" table methods ----------------//
    
    /**
     * Creating a Participante
     */
    public long nuevoParticipante(Participante participante,long[] ids_grupos, long[] ids_excluyentes) {
        // Inserts the participant row first, because its new id is needed for every membership and
        // exclusion row written after it. Empty arrays add no links, and a null array throws in
        // the for-each loop.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOMBRE_PARTICIPANTE, participante.getNombreParticipante());
        values.put(COLUMN_CREATED_AT, getDateTime());
 
        // insert row
        long id_participante = db.insert(TABLA_PARTICIPANTE, null, values);
        
        // assigning ids_grupos to participante
        for (long id_grupo : ids_grupos) {
        	// If the insert failed, id_participante is -1 and these membership rows are still
        	// written with -1.
        	nuevoGrupoParticipante(id_grupo,id_participante);
        }
        
        // assigning ids_excluyentes to participante
        for (long id_excluyente : ids_excluyentes) {
        	// Writes the row for this participant excluding id_excluyente. It then loads the other
        	// participant's exclusion list and uses contains, which relies on Participante.equals,
        	// to add the reverse row only if it is missing. Example: new participant 7 excluding 3
        	// stores (7,3), and stores (3,7) unless 3's list already holds a participant equal to
        	// 7.
        	nuevoParticipanteExcluyente(id_participante, id_excluyente);
        	// the exclusion is also stored in the opposite direction
        	if(!getExcluyentesParticipante(getParticipanteById(id_excluyente)).contains(getParticipanteById(id_participante)))
        		nuevoParticipanteExcluyente(id_excluyente, id_participante);
        }
        
        // Returns the new rowid, or -1 when SQLiteDatabase.insert fails.
        return id_participante;
    }
    
    /**
     * Gets participante by id
     */
    public Participante getParticipanteById(long id_participante) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        String selectQuery = "SELECT  * FROM " + TABLA_PARTICIPANTE + " WHERE "
                + COLUMN_ID + " = " + id_participante;
 
        Cursor c = db.rawQuery(selectQuery, null);
 
        // With no matching id, moveToFirst finds no row and the getInt call below throws.
        if (c != null)
            c.moveToFirst();
        
        Participante participante = new Participante();
        // getInt narrows the long _id to an int.
        participante.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
        participante.setNombreParticipante((c.getString(c.getColumnIndex(COLUMN_NOMBRE_PARTICIPANTE))));
        participante.setCreadoEl(c.getString(c.getColumnIndex(COLUMN_CREATED_AT)));
        c.close();
 
        // Closes the database before returning, so the caller's next database call opens it again.
        closeDB();
        return participante;
    }
    
    /**
     * Getting all participantes
     * */
    public List<Participante> getAllParticipantes() {
        List<Participante> todos = new ArrayList<Participante>();
        // There is no ORDER BY, so the query does not fix the order of the list.
        String selectQuery = "SELECT  * FROM " + TABLA_PARTICIPANTE;
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // The do-while is reached only when moveToFirst found a row, so an empty table gives
            // an empty list.
            do {
                Participante participante = new Participante();
                participante.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
                participante.setNombreParticipante((c.getString(c.getColumnIndex(COLUMN_NOMBRE_PARTICIPANTE))));
                participante.setCreadoEl(c.getString(c.getColumnIndex(COLUMN_CREATED_AT)));
 
                // adding to participantes list
                todos.add(participante);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return todos;
    }
    
    /**
     * Getting all participantes from grupo
     * */
    public List<Participante> getAllParticipantes(Grupo grupo) {
        List<Participante> todos = new ArrayList<Participante>();
        // Keeps participants that have a membership row for the given group. Joining grupos also
        // requires the group row to exist. td.* returns only participant columns, so the _id read
        // below is the participant's and not the join row's. A pair stored twice in the join table
        // shows up twice.
        String selectQuery = "SELECT  td.* FROM "
                + TABLA_PARTICIPANTE + " td, "
                + TABLA_GRUPO + " tg, "
                + TABLA_GRUPO_PARTICIPANTE + " tt WHERE "
                + "tg." + COLUMN_ID + " = " + "tt." + COLUMN_GRUPO_ID  + " AND " 
                + "td." + COLUMN_ID + " = " + "tt." + COLUMN_PARTICPANTE_ID  + " AND "
                + "tt." + COLUMN_GRUPO_ID + " = " + grupo.getId();
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
            	Participante part = new Participante();
                part.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
                part.setNombreParticipante(c.getString(c.getColumnIndex(COLUMN_NOMBRE_PARTICIPANTE)));
                part.setCreadoEl(c.getString(c.getColumnIndex(COLUMN_CREATED_AT)));
 
                // adding to participantes list
                todos.add(part);
            } while (c.moveToNext());
        }
        
        c.close();
        closeDB();
        return todos;
    }
    
    /**
     * Checking if exists a participante in the grupo
     * 
     * @param nombreParticipante
     *            the name of the participante
     * @param grupo
     *            the grupo to search in
     * 
     * */
    public boolean exiteParticipanteEnGrupo(String nombreParticipante, Grupo grupo) {
        // Names are compared exactly with equals, so the match is case-sensitive.
        List<Participante> participantes = getAllParticipantes(grupo);
        
        for (Participante p : participantes) {
            if (p.getNombreParticipante().equals(nombreParticipante)) {
            	closeDB();
                return true;
            }
        }
        closeDB();
        return false;

    }
    
    /*
     * Updating a participante
     */
    public int updateParticipante(Participante participante) {
        // Writes only the name, so created_at keeps its original value. Returns the number of rows
        // changed, which is 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOMBRE_PARTICIPANTE, participante.getNombreParticipante());
 
        // updating row
        return db.update(TABLA_PARTICIPANTE, values, COLUMN_ID + " = ?",
                new String[] { String.valueOf(participante.getId()) });
    }
    
    /**
     * Deleting a Participante
     */
    public void deleteParticipante(Participante participante) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        // Removes the exclusions the participant made, then its memberships, then the exclusions
        // naming it as excluded, and last the participant row. Afterwards neither link table keeps
        // rows with its id.
        deleteExcluyentes(participante);
        deleteGrupoParticipante (participante);
        db.delete(TABLA_PARTICIPANTE_EXCLUSION, COLUMN_PARTICPANTE_EXCLUIDO_ID + " = ?",
                new String[] { String.valueOf(participante.getId()) });
        
        db.delete(TABLA_PARTICIPANTE, COLUMN_ID + " = ?",
                new String[] { String.valueOf(participante.getId()) });
    }

    // ------------------------ "grupos" table methods ------------------//

    /**
     * Creating a Grupo
     */
    public long nuevoGrupo(Grupo grupo,long[] ids_participantes) {
        // Inserts the group, then one membership row per participant id using the new group id.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOMBRE_GRUPO, grupo.getNombreGrupo());
        values.put(COLUMN_CREATED_AT, getDateTime());
 
        // insert row
        long id_grupo = db.insert(TABLA_GRUPO, null, values);
        
     // assigning ids_participantes to grupo
        for (long id_participante : ids_participantes) {
        	nuevoGrupoParticipante(id_grupo,id_participante);
        }
 
        return id_grupo;
    }
    
    /**
     * Creating a Grupo
     */
    public long nuevoGrupo(Grupo grupo) {
        // Same insert as above, without membership rows.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOMBRE_GRUPO, grupo.getNombreGrupo());
        values.put(COLUMN_CREATED_AT, getDateTime());
 
        // insert row
        return db.insert(TABLA_GRUPO, null, values);
    }
    
    
    /**
     * get grupo by id
     */
    public Grupo getGrupoById(long id_grupo) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        String selectQuery = "SELECT  * FROM " + TABLA_GRUPO + " WHERE "
                + COLUMN_ID + " = " + id_grupo;
 
        Cursor c = db.rawQuery(selectQuery, null);
 
        // As in getParticipanteById, an unknown id leaves no current row, and the reads below
        // throw.
        if (c != null)
            c.moveToFirst();
        
        Grupo grupo = new Grupo();
        grupo.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
        // created_at is not read into the Grupo object.
        grupo.setNombreGrupo((c.getString(c.getColumnIndex(COLUMN_NOMBRE_GRUPO))));
        c.close();

 
        closeDB();
        return grupo;
    }
    
    /**
     * Getting all grupos
     * 
     * */
    public List<Grupo> getAllGrupos() {
        List<Grupo> todos = new ArrayList<Grupo>();
        String selectQuery = "SELECT  * FROM " + TABLA_GRUPO;
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Grupo grupo = new Grupo();
                grupo.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
                grupo.setNombreGrupo((c.getString(c.getColumnIndex(COLUMN_NOMBRE_GRUPO))));

                // adding to grupos list
                todos.add(grupo);
            } while (c.moveToNext());
        }
        
        c.close();
        closeDB();
        return todos;
    }
    
    /*
     * Updating a grupo
     */
    public int updateGrupo(Grupo grupo) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOMBRE_GRUPO, grupo.getNombreGrupo());
 
        // updating row
        return db.update(TABLA_GRUPO, values, COLUMN_ID + " = ?",
                new String[] { String.valueOf(grupo.getId()) });
    }
    
    /**
     * Deleting a grupo
     */
    public void deleteGrupo(Grupo grupo) {
    	// Members are read before their membership rows are deleted, since afterwards the join
    	// would find none. The writable database is taken after this call because
    	// getAllParticipantes closes it.
    	List<Participante> participantes = getAllParticipantes(grupo);
        SQLiteDatabase db = this.getWritableDatabase();
 
        // delete all participantes from that grupo
        db.delete(TABLA_GRUPO_PARTICIPANTE, COLUMN_GRUPO_ID + " = ?",
                new String[] { String.valueOf(grupo.getId()) });
        
        // now delete every participante that was in the grupo
        for (Participante p : participantes) {
        	// Each member is deleted completely, including its exclusions and its memberships in
        	// other groups. Example: a participant in groups 1 and 2 also disappears from group 2
        	// when group 1 is deleted.
        	deleteParticipante(p);
		}
 
        // now delete the grupo
        db.delete(TABLA_GRUPO, COLUMN_ID + " = ?",
                new String[] { String.valueOf(grupo.getId()) });
    }
    
    // ------------------------ "grupo_participantes" table methods ----------------//
    
    /**
     * Creating participante_grupo
     */
    public long nuevoGrupoParticipante(long id_grupo, long id_participante) {
        // Does not check for an existing pair, so calling it twice for the same pair stores two
        // rows.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(COLUMN_PARTICPANTE_ID, id_participante);
        values.put(COLUMN_GRUPO_ID, id_grupo);
        values.put(COLUMN_CREATED_AT, getDateTime());
 
        // insert row
        return db.insert(TABLA_GRUPO_PARTICIPANTE, null, values);
    }
    
    /*
     * Deleting a participante_grupo
     */
    public void deleteGrupoParticipante(Participante participante) {
        // Removes only membership rows. The participant row itself stays.
        SQLiteDatabase db = this.getWritableDatabase();
 
        // delete the links of the participante to its grupos
        db.delete(TABLA_GRUPO_PARTICIPANTE, COLUMN_PARTICPANTE_ID + " = ?",
                new String[] { String.valueOf(participante.getId()) });
    }
    
    /**
     * Checking grupo exists.
     * 
     * @param value
     *            the grupo name to check
     * 
     * */
    public boolean exiteGrupo(String value) {

        // Scans every group and compares names exactly and case-sensitively.
        List<Grupo> grupos = getAllGrupos();
        for (Grupo grupo : grupos) {
            if ((grupo.getNombreGrupo().equals(value))) {
            	closeDB();
                return true;
            }
        }
        
        closeDB();
        return false;

    }

    // ------------------------ "particpante_exclusiones" table methods ----------------//
    /**
     * Creating exclusion participant
     */
    public long nuevoParticipanteExcluyente(long id_participante_excluyente, long id_participante_excluido) {
        // Writes a single directed row. The reverse direction needs its own call.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(COLUMN_PARTICIPANTE_EXCLUYE_ID, id_participante_excluyente);
        values.put(COLUMN_PARTICPANTE_EXCLUIDO_ID, id_participante_excluido);
        values.put(COLUMN_CREATED_AT, getDateTime());
 
        // insert row
        return db.insert(TABLA_PARTICIPANTE_EXCLUSION, null, values);
    }
    
    /**
     * A call with exactly two long arguments resolves to the single-row method above. This
     * overload is picked for a long[] argument, a single argument, or three or more, and it closes
     * the database after all inserts.
     */
    public void nuevoParticipanteExcluyente(long id_participante_excluyente, long... id_participante_excluido) {
    	for (long l : id_participante_excluido) {
    		// l is a single long, so this call goes to the single-row overload and does not
    		// recurse.
    		nuevoParticipanteExcluyente(id_participante_excluyente, l);
    	}
    	closeDB();
    }

    /**
     * Getting all participantes excluded by a participante
     * */
    public List<Participante> getExcluyentesParticipante(Participante particpante) {
        List<Participante> todos = new ArrayList<Participante>();
        // Selects only rows where the given participant is the excluder. The id is a long, so
        // concatenating it adds only a number to the SQL.
        String selectQuery = "SELECT  * FROM " + TABLA_PARTICIPANTE_EXCLUSION + " WHERE " + COLUMN_PARTICIPANTE_EXCLUYE_ID + "=" + particpante.getId();
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                // Each excluded id is turned into a full Participante through getParticipanteById,
                // which runs one more query for every exclusion row.
                todos.add(getParticipanteById(c.getLong(c.getColumnIndex(COLUMN_PARTICPANTE_EXCLUIDO_ID))));
            } while (c.moveToNext());
        }
        c.close();
        closeDB();
        return todos;
    }
    
    /*
     * Deleting a particpante_exclusiones
     */
    public void deleteExcluyentes(Participante participante) {
        // Removes only the exclusions this participant made. deleteParticipante removes the rows
        // where it is the one excluded.
        SQLiteDatabase db = this.getWritableDatabase();
 
        // delete the exclusions made by the participante
        db.delete(TABLA_PARTICIPANTE_EXCLUSION, COLUMN_PARTICIPANTE_EXCLUYE_ID + " = ?",
                new String[] { String.valueOf(participante.getId()) });
    }
    
    /**
     * closing database
     */
    public void closeDB() {
        // getReadableDatabase opens the database if it is closed, and the check then closes it. A
        // later get*Database call opens a new connection.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
 
    /**
     * get datetime
     */
    private String getDateTime() {
        // The day comes first, so sorting created_at as text does not give chronological order.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
    
	/**
	 * Loads every member row and returns the count as text, so a membership stored twice counts
	 * twice.
	 */
	public String getNumParticipantesEnGrupo(Grupo item) {
		String res = String.valueOf(getAllParticipantes(item).size());
		closeDB();
		return res;
	}
}
