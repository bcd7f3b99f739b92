/*
 * Checks the personal ranking screen against three marks written straight into the database before
 * the activity opens. Their totals are 5000 + 1 * 1000 = 6000, 3723000 + 0 = 3723000 and 2000 + 6
 * * 1000 = 8000, so the expected order is 3723000, 8000, 6000. A ServidorWeb and a session user
 * let the refresh test check what reaches the global ranking.
 */
package es.lanveto.csidos.cierraelpico;

import static es.lanveto.csidos.cierraelpico.Pruebas.esperarToast;
import static es.lanveto.csidos.cierraelpico.Pruebas.textoToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class RankingPersonalTest
{
	private ServidorWeb servidor;
	private EventsSQLiteAdapter marcas;
	private RankingPersonal ranking;
	private ListView lista;

	@Before
	public void abrir() throws Exception
	{
		servidor = new ServidorWeb(80, 443);
		servidor.start();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("usuario", "ana").commit();
		marcas = new EventsSQLiteAdapter(app);
		marcas.open();
		marcas.crearDato(new Datos("2026-12-1", "10:0:0", 5000, 1));
		marcas.crearDato(new Datos("2026-12-2", "11:0:0", 3723000, 0));
		marcas.crearDato(new Datos("2026-12-3", "12:0:0", 2000, 6));
		// The adapter is closed before the activity starts, and the helpers below reopen and close
		// it around each read.
		marcas.close();
		ranking = Robolectric.setupActivity(RankingPersonal.class);
		lista = (ListView) ranking.findViewById(R.id.listPuntuaciones);
	}

	@After
	public void parar()
	{
		servidor.stop();
	}

	private String celda(int fila, int id)
	{
		// Builds a fresh row view from the adapter, so the row's text can be read without relying
		// on the list's own children.
		View v = lista.getAdapter().getView(fila, null, lista);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private List<Long> totalesGuardados()
	{
		marcas.open();
		List<Long> totales = new ArrayList<Long>();
		for (Datos d : marcas.listDatos())
		{
			totales.add(d.getTotal());
		}
		marcas.close();
		return totales;
	}

	/** Pulsa una fila y elige una opción de su menú contextual */
	private void menuContextual(int fila, int opcion)
	{
		// The click must open a dialog listing the row's options, and clickOnItem then picks one
		// by its index.
		lista.performItemClick(lista.getChildAt(fila), fila, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void laListaMuestraLasMarcasMejorPrimero()
	{
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals("2026-12-2 11:0:0", celda(0, R.id.lblFecha));
		// 3723000 ms is 1 h 2 min 3 s, shown as 01:02:03.
		assertEquals("01:02:03", celda(0, R.id.lblTiempo));
		assertEquals("0", celda(0, R.id.lblExtra));
		assertEquals("01:02:03", celda(0, R.id.lblPuntuacion));
		assertEquals("00:00:02", celda(1, R.id.lblTiempo));
		assertEquals("6", celda(1, R.id.lblExtra));
		assertEquals("00:00:08", celda(1, R.id.lblPuntuacion));
		assertEquals("00:00:06", celda(2, R.id.lblPuntuacion));
	}

	@Test
	public void borrarUnaMarcaYLuegoTodas()
	{
		// Option 0 on row 1 (the 8000 mark) must delete only that mark, from both the list and the
		// database.
		menuContextual(1, 0);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("00:00:06", celda(1, R.id.lblPuntuacion));
		List<Long> totales = totalesGuardados();
		assertEquals(2, totales.size());
		assertFalse(totales.contains(8000L));

		// Option 1 asks for confirmation, and the positive button then clears every mark.
		menuContextual(0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lista.getAdapter().getCount());
		assertEquals(0, totalesGuardados().size());
	}

	@Test
	public void actualizarEnviaLaMejorMarcaAlRankingGlobal() throws Exception
	{
		// Refresh must send only the best local mark, 3723000 ms with 0 moves.
		shadowOf(ranking).clickMenuItem(R.id.action_refresh);
		// la interfaz no espera a la respuesta del servidor: el aviso llega después
		assertNull(ShadowToast.getLatestToast());
		esperarToast();
		assertEquals(ranking.getString(R.string.mensajeMarca), textoToast());
		List<long[]> enServidor = servidor.marcas("ana");
		assertEquals(1, enServidor.size());
		assertEquals(3723000L, enServidor.get(0)[0]);
		assertEquals(0L, enServidor.get(0)[1]);
	}
}
