package es.lanveto.csidos.cierraelpico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
	}

	/** Clase de la siguiente actividad que esta arrancó, o null */
	static String siguiente(Activity actividad)
	{
		Intent i = shadowOf(actividad).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
