/*
 * Checks the global ranking list, which is filled from a ServidorWeb. abrir opens the activity and
 * polls until the list's adapter is replaced, because the list is filled only after the web reply
 * reaches the main thread. esperar does the same polling for any later reload, given the adapter
 * to compare against. A session user is stored so that user's rows can be highlighted.
 */
package es.lanveto.csidos.cierraelpico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class RankingRegistrosActivityTest
{
	private ServidorWeb servidor;
	private ListView lista;

	@Before
	public void arrancar() throws Exception
	{
		servidor = new ServidorWeb(80, 443);
		servidor.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE)
				.edit().putString("usuario", "ana").commit();
	}

	@After
	public void parar()
	{
		servidor.stop();
	}

	/** Abre el ranking y espera a que la respuesta del servicio web llegue a la lista */
	private RankingRegistrosActivity abrir() throws InterruptedException
	{
		RankingRegistrosActivity ranking = Robolectric.setupActivity(RankingRegistrosActivity.class);
		lista = (ListView) ranking.findViewById(R.id.listRegistros);
		esperar(null);
		return ranking;
	}

	private void esperar(ListAdapter anterior) throws InterruptedException
	{
		// Makes up to 100 tries of 50 ms and stops as soon as getAdapter returns a different
		// object, so a reload that keeps the same adapter object is not noticed.
		for (int i = 0; i < 100 && lista.getAdapter() == anterior; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private View fila(int posicion)
	{
		return lista.getAdapter().getView(posicion, null, lista);
	}

	private String texto(View fila, int id)
	{
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	@Test
	public void laListaMuestraElRankingYResaltaAlUsuario() throws Exception
	{
		// One user's totals are 5000 + 1000 = 6000 and 2000 + 0 = 2000, and the other's is 3000 +
		// 4 * 1000 = 7000. The test expects one row per user, holding that user's best total, with
		// the best first.
		servidor.guardarMarca("ana", 5000, 1);
		servidor.guardarMarca("bea", 3000, 4);
		servidor.guardarMarca("ana", 2000, 0);
		RankingRegistrosActivity ranking = abrir();

		assertEquals(2, lista.getAdapter().getCount());
		View primera = fila(0);
		assertEquals("1. ", texto(primera, R.id.txtPosicion));
		assertEquals("bea", texto(primera, R.id.txtNombre));
		assertEquals("00:00:03", texto(primera, R.id.txtTiempo));
		assertEquals("4", texto(primera, R.id.txtExtra));
		assertEquals("00:00:07", texto(primera, R.id.txtPuntuacion));
		// Other users' rows have no background, while the session user's row has both layouts set
		// to the naranja color.
		assertNull(primera.findViewById(R.id.layout_uno).getBackground());
		View segunda = fila(1);
		assertEquals("ana", texto(segunda, R.id.txtNombre));
		assertEquals("00:00:06", texto(segunda, R.id.txtPuntuacion));
		int naranja = ranking.getResources().getColor(R.color.naranja);
		assertEquals(naranja, ((ColorDrawable) segunda.findViewById(R.id.layout_uno).getBackground()).getColor());
		assertEquals(naranja, ((ColorDrawable) segunda.findViewById(R.id.layout_dos).getBackground()).getColor());

		shadowOf(ranking).clickMenuItem(R.id.action_refresh);
		// una pasada de layout mientras llega la respuesta: la lista sabe que se vació
		lista.layout(lista.getLeft(), lista.getTop(), lista.getRight(), lista.getBottom() + 1);
		// Waits until the adapter differs from the one in place just after the refresh.
		esperar(lista.getAdapter());
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("bea", texto(fila(0), R.id.txtNombre));
	}

	@Test
	public void sinServicioLaListaQuedaVacia() throws Exception
	{
		// With the server stopped the request fails, and the activity must show its empty-list
		// toast.
		servidor.stop();
		RankingRegistrosActivity ranking = abrir();
		assertEquals("Lista de registros vacía", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lista.getAdapter().getCount());

		// una respuesta sin la lista de registros también deja la lista vacía
		Field respuesta = RankingRegistrosActivity.class.getDeclaredField("jsonResult");
		respuesta.setAccessible(true);
		respuesta.set(ranking, "{}");
		// Clears earlier toasts so the next assertion sees only the one that ListDrwaer shows.
		ShadowToast.reset();
		ranking.ListDrwaer();
		assertEquals("Lista de registros vacía", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lista.getAdapter().getCount());
	}
}
