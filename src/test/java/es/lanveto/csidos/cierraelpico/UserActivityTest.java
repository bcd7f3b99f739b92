package es.lanveto.csidos.cierraelpico;

import static es.lanveto.csidos.cierraelpico.Pruebas.siguiente;
import static es.lanveto.csidos.cierraelpico.Pruebas.textoToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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
	private ServidorWeb servidor;
	private SharedPreferences sesion;

	@Before
	public void arrancar() throws Exception
	{
		servidor = new ServidorWeb(80);
		servidor.start();
		sesion = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	@After
	public void parar()
	{
		servidor.stop();
	}

	private UserActivity entrar(String nick, String password)
	{
		UserActivity actividad = Robolectric.setupActivity(UserActivity.class);
		((EditText) actividad.findViewById(R.id.edtUsuario)).setText(nick);
		((EditText) actividad.findViewById(R.id.edtPassword)).setText(password);
		actividad.findViewById(R.id.btnOk).performClick();
		return actividad;
	}

	@Test
	public void unNickNuevoSeCreaYLlegaAlMenu()
	{
		UserActivity actividad = entrar("ana", "clave");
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
	public void unaPasswordEquivocadaNoEntraNiGuarda()
	{
		siguiente(entrar("ana", "clave"));
		sesion.edit().clear().commit();

		UserActivity actividad = entrar("ana", "otra");
		assertEquals(actividad.getString(R.string.mensajeErrorPassword), textoToast());
		assertNull(siguiente(actividad));
		assertFalse(sesion.contains("usuario"));
	}

	@Test
	public void unCampoVacioOSinConexionNoEnviaNada()
	{
		UserActivity actividad = entrar("ana", "");
		assertEquals(actividad.getString(R.string.mensajeUsuario), textoToast());

		shadowOf((ConnectivityManager) actividad.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		actividad = entrar("ana", "clave");
		assertEquals(actividad.getString(R.string.mensajeConexion), textoToast());

		assertNull(ShadowDialog.getLatestDialog());
		assertNull(siguiente(actividad));
		assertFalse(sesion.contains("usuario"));
	}
}
