/*
 * Drives UserActivity under Robolectric against a local ServidorWeb on ports 80 and 443, which is
 * started afresh for every test. Each test types a nick and password, presses OK, then checks the
 * toast text, the activity reached next and whether the nick was saved in the "session"
 * preferences. pulsarOk only clicks, esperar then pumps the main looper until the waiting dialog
 * closes, and entrar chains the two. A new server starts with no users, so a test that needs an
 * existing user logs in once first to create it.
 */
package es.lanveto.csidos.cierraelpico;

import static es.lanveto.csidos.cierraelpico.Pruebas.siguiente;
import static es.lanveto.csidos.cierraelpico.Pruebas.textoToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest
{
	/**
	 * Recreated in arrancar, so users registered by one test never reach another.
	 */
	private ServidorWeb servidor;
	/**
	 * Read directly to check what the activity stored under "usuario". The tests clear it between
	 * logins because a stored user skips the form and goes straight to the menu.
	 */
	private SharedPreferences sesion;

	@Before
	public void arrancar() throws Exception
	{
		servidor = new ServidorWeb(80, 443);
		servidor.start();
		sesion = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	@After
	public void parar()
	{
		// Stops both listeners so that the next test's arrancar can bind the same ports again.
		servidor.stop();
	}

	/** Rellena los campos y pulsa OK, sin esperar a la respuesta */
	private UserActivity pulsarOk(String nick, String password)
	{
		// setupActivity takes the activity through create, start and resume, so its views exist
		// before the fields are filled.
		UserActivity actividad = Robolectric.setupActivity(UserActivity.class);
		((EditText) actividad.findViewById(R.id.edtUsuario)).setText(nick);
		((EditText) actividad.findViewById(R.id.edtPassword)).setText(password);
		actividad.findViewById(R.id.btnOk).performClick();
		return actividad;
	}

	/** Espera a que se compruebe la respuesta del servicio web */
	private void esperar() throws InterruptedException
	{
		// Runs at most 100 rounds of 50 ms, about 5 seconds, while the latest dialog is showing.
		// If no dialog was ever shown, as when the form is rejected before sending, the loop
		// returns at once.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++)
		{
			Thread.sleep(50);
			// Runs the tasks queued on the main looper so that work posted back from the request
			// can close the dialog. Sleeping alone would leave those tasks pending and the dialog
			// showing.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private UserActivity entrar(String nick, String password) throws InterruptedException
	{
		UserActivity actividad = pulsarOk(nick, password);
		esperar();
		return actividad;
	}

	@Test
	public void unNickNuevoSeCreaYLlegaAlMenu() throws Exception
	{
		UserActivity actividad = pulsarOk("ana", "clave");
		// la interfaz no espera a la respuesta: mientras llega se ve el diálogo y no se guarda nada
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(sesion.contains("usuario"));
		esperar();
		assertEquals(actividad.getString(R.string.mensajeCreado), textoToast());
		assertEquals(MenuActivity.class.getName(), siguiente(actividad));
		assertEquals("ana", sesion.getString("usuario", null));

		// el mismo nick y contraseña otra vez: el usuario existe
		sesion.edit().clear().commit();
		actividad = entrar("ana", "clave");
		assertEquals(actividad.getString(R.string.mensajeExiste), textoToast());
		assertEquals(MenuActivity.class.getName(), siguiente(actividad));

		// un usuario ya guardado va directo al menú
		actividad = Robolectric.setupActivity(UserActivity.class);
		assertEquals(MenuActivity.class.getName(), siguiente(actividad));
	}

	@Test
	public void unaPasswordEquivocadaNoEntraNiGuarda() throws Exception
	{
		// Creates ana on this test's empty server, so the next login meets an existing user with a
		// different password.
		siguiente(entrar("ana", "clave"));
		sesion.edit().clear().commit();

		UserActivity actividad = entrar("ana", "otra");
		assertEquals(actividad.getString(R.string.mensajeErrorPassword), textoToast());
		assertNull(siguiente(actividad));
		assertFalse(sesion.contains("usuario"));
	}

	@Test
	public void unCampoVacioOSinConexionNoEntra() throws Exception
	{
		UserActivity actividad = entrar("ana", "");
		assertEquals(actividad.getString(R.string.mensajeUsuario), textoToast());

		// Keeps the current network so it can be put back at the end of the test, after simulating
		// having none.
		ConnectivityManager conexion = (ConnectivityManager) actividad.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = conexion.getActiveNetworkInfo();
		shadowOf(conexion).setActiveNetworkInfo(null);
		actividad = entrar("ana", "clave");
		assertEquals(actividad.getString(R.string.mensajeConexion), textoToast());

		// Neither rejected case opened a waiting dialog.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(siguiente(actividad));
		assertFalse(sesion.contains("usuario"));

		// con red pero sin respuesta del servicio web tampoco se entra
		shadowOf(conexion).setActiveNetworkInfo(red);
		// The network is back but nothing listens on the ports any more, so the request itself
		// fails rather than being refused up front.
		servidor.stop();
		actividad = entrar("ana", "clave");
		assertEquals(actividad.getString(R.string.mensajeMarcaNot), textoToast());
		assertNull(siguiente(actividad));
		assertFalse(sesion.contains("usuario"));
	}
}
