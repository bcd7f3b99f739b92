/*
 * Starts whatever activity the manifest names as launcher, lets one second of main-looper time
 * pass and reads which activity it opened. The test does this twice, before and after storing the
 * tutorial key in the session.
 */
package es.lanveto.csidos.cierraelpico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * El arranque: la actividad de inicio del manifiesto abre el tutorial la primera vez y después la pantalla de usuario.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	private Intent arrancar()
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try
		{
			@SuppressWarnings("unchecked")
			Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
			Activity splash = Robolectric.buildActivity(clase, lanzador).setup().get();
			// One second of scheduled time lets the splash's delayed step run without real
			// waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(splash.isFinishing());
			return shadowOf(splash).getNextStartedActivity();
		}
		catch (ClassNotFoundException e)
		{
			// A missing launcher class fails the test, instead of surfacing as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void primeraVezAbreElTutorialYLuegoElUsuario()
	{
		assertEquals(ScreenSlideActivity.class.getName(), arrancar().getComponent().getClassName());

		RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE)
				.edit().putString("tutorial", "tuto").commit();
		assertEquals(UserActivity.class.getName(), arrancar().getComponent().getClassName());
	}
}
