/*
 * Shows a toast of the given duration whose view is the app's custom_layout_toast layout. Each
 * show call inflates a fresh view and builds a new Toast, so one instance can send many messages.
 */
package es.lanveto.csidos.cierraelpico;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast con el diseño propio de la aplicación (custom_layout_toast).
 */
public class CustomToast
{
	private Context context;
	private int duracion;

	/**
	 * @param context contexto de la aplicación
	 * @param duracion Toast.LENGTH_SHORT o Toast.LENGTH_LONG
	 */
	public CustomToast(Context context, int duracion)
	{
		this.context = context;
		this.duracion = duracion;
	}

	/**
	 * Muestra el texto en el layout propio
	 * @param texto
	 */
	public void show(String texto)
	{
		View vista = LayoutInflater.from(context).inflate(
				R.layout.custom_layout_toast, null);
		// text_toast is the view that Pruebas.textoToast reads back in the tests.
		TextView txtToast = (TextView) vista.findViewById(R.id.text_toast);
		txtToast.setText(texto);

		Toast toast = new Toast(context);
		toast.setDuration(duracion);
		toast.setView(vista);
		toast.show();
	}
}
