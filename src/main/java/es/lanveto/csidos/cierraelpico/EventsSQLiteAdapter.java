/*
 * Keeps personal marks in one SQLite table whose five columns mirror Datos. open must be called
 * before any insert, query or delete, because only open assigns db; close releases the helper's
 * connection. Reads rebuild each Datos from fecha, hora, tiempo and movimiento, so the stored
 * total is written and matched on delete but never read back.
 */
package es.lanveto.csidos.cierraelpico;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Acceso a la base de datos de marcas del dispositivo.
 */
public class EventsSQLiteAdapter
{
	private static final String BASE_DATOS = "marcas.db";
	private static final int VERSION = 1;
	private static final String TABLA = "marcas";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public EventsSQLiteAdapter(Context context)
	{
		dbHelper = new DatabaseHelper(context);
	}

	public void open()
	{
		db = dbHelper.getWritableDatabase();
	}

	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Inserta una marca
	 * @param d
	 */
	public void crearDato(Datos d)
	{
		ContentValues valores = new ContentValues();
		valores.put("fecha", d.getFecha());
		valores.put("hora", d.getHora());
		valores.put("tiempo", d.getTiempo());
		valores.put("movimiento", d.getMovimiento());
		valores.put("total", d.getTotal());
		db.insert(TABLA, null, valores);
	}

	/**
	 * Devuelve todas las marcas
	 * @return
	 */
	public ArrayList<Datos> listDatos()
	{
		ArrayList<Datos> lista = new ArrayList<Datos>();
		// No ORDER BY is given, so rows come in whatever order SQLite returns. The total column is
		// not selected, because Datos recomputes it.
		Cursor c = db.query(TABLA, new String[] { "fecha", "hora", "tiempo",
				"movimiento" }, null, null, null, null, null);
		while (c.moveToNext())
		{
			lista.add(new Datos(c.getString(0), c.getString(1), c.getLong(2),
					c.getInt(3)));
		}
		c.close();
		return lista;
	}

	/**
	 * Borra la marca con esos valores
	 */
	public void BorrarDato(String fecha, String hora, Long tiempo,
			int movimiento, Long total)
	{
		// All five columns must match, and every row that is an exact duplicate is removed by the
		// same call. Numbers are bound as their decimal strings.
		db.delete(TABLA, "fecha = ? AND hora = ? AND tiempo = ? AND movimiento = ? AND total = ?",
				new String[] { fecha, hora, String.valueOf(tiempo),
						String.valueOf(movimiento), String.valueOf(total) });
	}

	/**
	 * Borra todas las marcas
	 */
	public void BorrarDato()
	{
		// A null where clause deletes every row in the table.
		db.delete(TABLA, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, BASE_DATOS, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE " + TABLA + " ("
					+ "fecha TEXT, hora TEXT, tiempo INTEGER, movimiento INTEGER, total INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Any version change drops the table, losing every stored mark, and then recreates it
			// empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLA);
			onCreate(db);
		}
	}
}
