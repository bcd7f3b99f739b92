package es.lanveto.csidos.cierraelpico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/**
 * What the tests read off the screen.
 */
final class Pruebas
{
	/** Text of the last CustomToast shown */
	static String textoToast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
	}

	/** Class of the next activity that this one started, or null */
	static String siguiente(Activity actividad)
	{
		Intent i = shadowOf(actividad).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}
}
