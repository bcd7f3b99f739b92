/*
 * Helpers for the Robolectric tests: reading a CustomToast's text, waiting for a late toast, and
 * naming the next started activity.
 */
package es.lanveto.csidos.cierraelpico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/**
 * Lo que las pruebas leen de la pantalla.
 */
final class Pruebas
{
	/** Texto del último CustomToast mostrado */
	static String textoToast()
	{
		// Works only for toasts whose view holds text_toast, as the view CustomToast inflates
		// does.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
	}

	/** Espera a que llegue un toast, dejando correr el hilo principal */
	static void esperarToast() throws InterruptedException
	{
		// Makes at most 100 tries of 50 ms, about five seconds. On timeout it returns quietly and
		// leaves the failure to the caller's assertion.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clase de la siguiente actividad que esta arrancó, o null */
	static String siguiente(Activity actividad)
	{
		// Each call takes the next intent off the shadow's queue, so repeated calls walk the
		// started activities in order.
		Intent i = shadowOf(actividad).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
