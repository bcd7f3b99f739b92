/*
 * Drives a game through the real touch and sensor paths. Before each test a ServidorWeb is started
 * (and stopped after), a session user is stored, and a shadow accelerometer is registered for
 * JuegoActivity to listen to. One test plays a full round and checks the clock, the move counter,
 * the result dialog, the database row and the server's copy of the mark. The other checks that a
 * cancelled press, or stopping the activity, halts both the clock and the sensor.
 */
package es.lanveto.csidos.cierraelpico;

import static es.lanveto.csidos.cierraelpico.Pruebas.esperarToast;
import static es.lanveto.csidos.cierraelpico.Pruebas.textoToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class JuegoActivityTest
{
	private ServidorWeb servidor;
	private SensorManager sensores;
	private Sensor acelerometro;

	@Before
	public void arrancar() throws Exception
	{
		servidor = new ServidorWeb(80, 443);
		servidor.start();
		// el decodificador es el del dispositivo: Robolectric reproduce cualquier sonido como un segundo de audio
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
		Context app = RuntimeEnvironment.getApplication();
		// The user is stored before the activity starts, and servidor.marcas reads the mark back
		// under the same name.
		app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("usuario", "ana").commit();
		sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensores).addSensor(acelerometro);
	}

	@After
	public void parar()
	{
		servidor.stop();
	}

	private void tocar(View v, int accion)
	{
		// Sends one event with the given action at coordinate 0,0 through dispatchTouchEvent, so
		// the button's own touch handling runs.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, 0, 0, 0));
	}

	private void agitar(float x)
	{
		// Z stays at 9.8 on every call and only x changes between calls.
		shadowOf(sensores).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(acelerometro, new float[] { x, 0f, 9.8f }).build());
	}

	@Test
	public void unaPartidaMuestraElTiempoYGuardaLaMarca() throws Exception
	{
		JuegoActivity juego = Robolectric.setupActivity(JuegoActivity.class);
		View boton = juego.findViewById(R.id.btnBoton);
		TextView txtReloj = (TextView) juego.findViewById(R.id.txtReloj);
		TextView txtContador = (TextView) juego.findViewById(R.id.txtContador);

		tocar(boton, MotionEvent.ACTION_DOWN);
		// Real time must pass for the clock, which updates its text when the main looper is idled.
		// 1300 ms makes the shown time at least 1000.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		// un movimiento lateral: quieto, muy a un lado, de vuelta
		agitar(0f);
		agitar(30f);
		agitar(0f);
		agitar(5f);
		// The test expects this sequence to count exactly two moves.
		assertEquals("2", txtContador.getText().toString());
		String reloj = txtReloj.getText().toString();
		long milisegundos = juego.pasarAMilisegundos(reloj);
		assertTrue(milisegundos >= 1000);

		tocar(boton, MotionEvent.ACTION_UP);
		// la interfaz no espera a la respuesta del servidor: el aviso llega después
		assertNull(ShadowToast.getLatestToast());
		esperarToast();

		DialogFragment dialogo = (DialogFragment) juego.getFragmentManager().findFragmentByTag("");
		assertEquals(juego.mostrarTiempo(reloj) + " (2)",
				((TextView) dialogo.getDialog().findViewById(R.id.txtTiempo)).getText().toString());
		// The two moves add 2 * 1000 ms to the total, as in Datos.
		assertEquals(juego.getTiempoFormateado(milisegundos + 2000), dialogo.getArguments().getString("Total"));
		assertEquals(juego.getString(R.string.mensajeMarca), textoToast());
		assertEquals("0:0:0:0", txtReloj.getText().toString());

		EventsSQLiteAdapter marcas = new EventsSQLiteAdapter(juego);
		marcas.open();
		ArrayList<Datos> guardadas = marcas.listDatos();
		marcas.close();
		assertEquals(1, guardadas.size());
		// The stored time must equal the value read from the clock before release.
		assertEquals(milisegundos, (long) guardadas.get(0).getTiempo());
		assertEquals(2, guardadas.get(0).getMovimiento());
		assertEquals(milisegundos + 2000, (long) guardadas.get(0).getTotal());

		// Each server entry is an array holding the time and then the moves.
		List<long[]> enServidor = servidor.marcas("ana");
		assertEquals(1, enServidor.size());
		assertEquals(milisegundos, enServidor.get(0)[0]);
		assertEquals(2, enServidor.get(0)[1]);

		// el último campo del reloj cuenta décimas de segundo
		assertEquals(3723400, juego.pasarAMilisegundos("1:2:3:4"));
		assertEquals("1h 2m 3s 400ms", juego.mostrarTiempo("1:2:3:4"));
	}

	@Test
	public void unaPulsacionCanceladaOInterrumpidaParaElRelojYElSensor() throws Exception
	{
		ActivityController<JuegoActivity> control = Robolectric.buildActivity(JuegoActivity.class).setup();
		JuegoActivity juego = control.get();
		View boton = juego.findViewById(R.id.btnBoton);
		TextView txtReloj = (TextView) juego.findViewById(R.id.txtReloj);
		// With no active network, the round must still end and show the result dialog.
		shadowOf((ConnectivityManager) juego.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// una pulsación cancelada termina como si se soltara el botón
		tocar(boton, MotionEvent.ACTION_DOWN);
		tocar(boton, MotionEvent.ACTION_CANCEL);
		shadowOf(Looper.getMainLooper()).idle();
		// As after ACTION_UP, the listener is removed and the dialog tagged "" exists.
		assertFalse(shadowOf(sensores).hasListener(juego));
		assertNotNull(juego.getFragmentManager().findFragmentByTag(""));

		// la actividad parada con el botón pulsado termina, sin reloj ni sensor
		tocar(boton, MotionEvent.ACTION_DOWN);
		control.pause().stop();
		assertTrue(juego.isFinishing());
		assertFalse(shadowOf(sensores).hasListener(juego));
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the clock, lets 300 ms of real time pass and idles again. An unchanged text shows
		// that no timer is still posting updates.
		String reloj = txtReloj.getText().toString();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reloj, txtReloj.getText().toString());
	}
}
