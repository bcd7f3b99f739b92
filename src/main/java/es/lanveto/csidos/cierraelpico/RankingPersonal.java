/*
 * Shows the user's saved scores from the local SQLite store as a list and lets them delete one
 * entry or all of them, or send the first entry of the sorted list to a remote web service.
 * onCreate and onRestart reload the shared datos list with cargarDatos and then rebuild the
 * adapter with cargarLista, so the list and the screen always point at the same list object.
 * Deletions go to the database first and then to the list. The upload runs in MyAsyncTask2, which
 * posts the user's nick with a JSON string of the score and shows a toast saying whether it
 * worked.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase  para RankingPersonal
 * 
 */
public class RankingPersonal extends Activity {

	/**
	 * Backing list for both the adapter and context-menu positions; it is replaced by cargarDatos
	 * and shrunk in place by single deletes.
	 */
	private ArrayList<Datos> datos;
	private EventsSQLiteAdapter databaseAdapter;
	private Typeface miPropiaTypeFace;
	private TextView txtCab1;
	private TextView txtCab2;
	private TextView txtCab3;
	private TextView txtCab4;
	private TextView txtCab5;
	/**
	 * Session preferences; the "usuario" key supplies the nick sent with a score.
	 */
	private SharedPreferences pref;
	/**
	 * Metodo on create
	 * @param Bundle savedInstanceState estado de la instancia
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_personal);
		pref = getSharedPreferences("session", Context.MODE_PRIVATE);
		miPropiaTypeFace = Typeface.createFromAsset(getAssets(),"fonts/komika_uno.ttf");
		
		txtCab1 = (TextView) findViewById(R.id.txtCab1);
		txtCab1.setTypeface(miPropiaTypeFace);
		txtCab2 = (TextView) findViewById(R.id.txtCab2);
		txtCab2.setTypeface(miPropiaTypeFace);
		txtCab3 = (TextView) findViewById(R.id.txtCab3);
		txtCab3.setTypeface(miPropiaTypeFace);
		txtCab4 = (TextView) findViewById(R.id.txtCab4);
		txtCab4.setTypeface(miPropiaTypeFace);		
		txtCab5 = (TextView) findViewById(R.id.txtCab5);
		txtCab5.setTypeface(miPropiaTypeFace);
		
		ActionBar actionBar = getActionBar();
		actionBar.show();
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#FFA420"));
		actionBar.setBackgroundDrawable(cd);
		actionBar.setDisplayHomeAsUpEnabled(true);		
		
		// The adapter is opened here and closed after loading, and each later database action
		// reopens and closes it around its own calls.
		databaseAdapter = new EventsSQLiteAdapter(getApplicationContext());
		databaseAdapter.open();

		cargarDatos();
		cargarLista();
		databaseAdapter.close();
	}	
	/**
	 * Metodo para cargar los datos del usuario en la lista
	 *
	 */
	private void cargarLista() {
		// A new adapter is built on every call so that it binds to the current datos reference,
		// which cargarDatos may have replaced with a new list.
		final ListView lstDatos = (ListView) findViewById(R.id.listPuntuaciones);
		final AdaptadorDatos adaptador = new AdaptadorDatos(this);
		lstDatos.setAdapter(adaptador);

		lstDatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// A plain tap opens the same context menu as a long press, so delete options are
				// reachable with one tap.
				lstDatos.showContextMenuForChild(view);
			}
		});
		this.registerForContextMenu(lstDatos);
	}
	/**
	 *  Metodo para crear el menu contextual de la lista
     * @param ContextMenu menu menu contextual
	 * @param View v
	 *@param ContextMenuInfo menuInfo info del menu contextual
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final MenuInflater inflater = this.getMenuInflater();
		String headerTitle = "";
		menu.setHeaderTitle(headerTitle);
		// The header is blank, and options are added only when the menu belongs to the score list.
		if (v.getId() == R.id.listPuntuaciones) {
			inflater.inflate(R.menu.ranking_personal, menu);
		}
	}
	/**
	 * Metodo ok item
	 * @param MenuItem item item del menú seleccionado
	 * @return boolean devuelve true o false 
     * en función de si se ha seleccionado el ítem correctamente o no
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean toRet = false;
		// info.position indexes datos directly because the adapter is backed by that same list in
		// the same order.
		final AdapterView.AdapterContextMenuInfo info =
		(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.iOpcBorrar:
			databaseAdapter.open();

			// The row is matched by its field values (trimmed date and time strings, time, extra
			// points and total) rather than by an id.
			databaseAdapter.BorrarDato(datos.get(info.position).getFecha().toString().trim(),
					datos.get(info.position).getHora().toString().trim(),
					datos.get(info.position).getTiempo(),
					datos.get(info.position).getMovimiento(), datos.get(info.position).getTotal());
			// The in-memory list is updated by hand after the database delete, then the adapter is
			// rebuilt to show the change.
			datos.remove(info.position);
			cargarLista();
			databaseAdapter.close();
			toRet = true;
			break;
		case R.id.iOpcBorrarTodos:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getText(R.string.mensajeBorrar))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.si),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									databaseAdapter.open();
									// The no-argument BorrarDato is used for "delete all"; the
									// list is then reloaded from the database so the screen
									// matches it.
									databaseAdapter.BorrarDato();
									cargarDatos();
									cargarLista();
									databaseAdapter.close();
								}
							})
					.setNegativeButton(getText(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			toRet = true;
			break;

		default:
			toRet = super.onContextItemSelected(item);
			break;
		}
		return toRet;
	}
	/**
	 *  Metodo para cargar los datos
	 */
	private void cargarDatos() {
		// The list is sorted by Datos' own ordering, so index 0 is whatever entry compareTo puts
		// first; refresh relies on this.
		datos = new ArrayList<Datos>();
		databaseAdapter.open();
		datos = databaseAdapter.listDatos();
		Collections.sort(datos);
		databaseAdapter.close();
	}
	@Override
	protected void onRestart() {
		super.onRestart();

		// Reloading on restart picks up scores added while this screen was in the background.
		cargarDatos();
		cargarLista();
	}
	
	
	/**
	 * Metodo on create options menu
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ranking_registros, menu);
		return true;
	}
	/**
	 * Método de opción de menú
	 * @param MenuItem
	 * @return boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
			// Going up and going back both use the same zoom transition.
			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);

            break;
        case R.id.action_refresh:
        	refresh();
        	break;
    	}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Método para enviar la primera marca de la lista ordenada al ranking global
	 * @param void
	 * @return void
	 */
	private void refresh() {
		// With no saved scores nothing is sent and no message is shown.
		if(!datos.isEmpty()){
			Datos d = datos.get(0);
			enviarMarca(String.valueOf(d.getTiempo()),String.valueOf(d.getMovimiento()));
		}
	}
	/**
	 * Método para enviar marca
	 * @param String tiempo tiempo de la marca
	 * @param String marca puntos extra de la marca
	 * @return void
	 */
	protected void enviarMarca(String tiempo, String marca) {
		// Without an active connection only a toast is shown and no task is started.
		if (!isOnline(getApplicationContext())) {
			CustomToast miToast = new CustomToast(getApplicationContext(),
					Toast.LENGTH_SHORT);
			miToast.show(getResources().getString(R.string.mensajeConexion));

		} else {
			// La respuesta se comprueba en onPostExecute, sin parar la interfaz.
			new MyAsyncTask2().execute(pref.getString("usuario",""),tiempo,marca);
		}
	}
	/**
	 * Metodo para comprobar la conexión en linea
	 * @param Context context
	 * @return boolean
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that counts as offline,
		// as does a network that is neither connected nor connecting.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
	}
	
	/**
	 *	Clase con método que devuelve  el layout inflado para registros
	 *	@param activity context
	 */
	class AdaptadorDatos extends ArrayAdapter {
		Activity context;

		AdaptadorDatos(Activity context) {
			super(context, R.layout.list_datos, datos);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vItem;

				// convertView is ignored, so each row is inflated from scratch every time it is
				// shown.
				vItem = context.getLayoutInflater().inflate(R.layout.list_datos, null);
				TextView txtLblFecha = ((TextView) vItem.findViewById(R.id.lblFecha));
				txtLblFecha.setText(datos.get(position).getFecha() + " "
						+ datos.get(position).getHora());
				txtLblFecha.setTypeface(miPropiaTypeFace);
				
				TextView txtLblTiempo = ((TextView) vItem.findViewById(R.id.lblTiempo));
				// Both the time column and the total column go through getTiempoFormateado, while
				// the extra-points column shows the raw movimiento value.
				txtLblTiempo.setText(String.valueOf(datos.get(position).getTiempoFormateado(datos.get(position).getTiempo())));
				txtLblTiempo.setTypeface(miPropiaTypeFace);
		
				
				TextView txtlblExtra = ((TextView) vItem.findViewById(R.id.lblExtra));
				txtlblExtra.setText(String.valueOf(datos.get(position).getMovimiento()));
				txtlblExtra.setTypeface(miPropiaTypeFace);	
				

				TextView txtlblPuntuacion = ((TextView) vItem.findViewById(R.id.lblPuntuacion));
				txtlblPuntuacion.setText(String.valueOf(datos.get(position).getTiempoFormateado(datos.get(position).getTotal())));
				txtlblPuntuacion.setTypeface(miPropiaTypeFace);

			return vItem;
		}
	}
	
	/**
	 *	Clase asyncTAsk para enviar al servidor la marca del usuario
	 *
	 */
	private class MyAsyncTask2 extends AsyncTask<String, Integer, HttpResponse> {
		ProgressDialog myPd_ring = null;

		/**
		 * Método pre ejecutado en segundo plano
		 * @param void
		 * @return void
		 */
		@Override
		protected void onPreExecute() {
			myPd_ring = new ProgressDialog(RankingPersonal.this);
			myPd_ring.setIndeterminate(true);
			myPd_ring = ProgressDialog.show(RankingPersonal.this,
					"Please wait", "Loading please wait..");
			// Cancelling the dialog cancels the task; AsyncTask then skips onPostExecute, so
			// neither toast appears.
			myPd_ring.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					cancel(true);

				}
			});
		}

		/**
		 * Método ejecutado en segundo plano
		 * @param String... params
		 * @return HttpResponse respuesta
		 */
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			// params holds nick, time and extra points, in the order enviarMarca passes them to
			// execute.
			return postData(params[0],params[1],params[2]);
		}
		
		/**
		 * Método post ejecutado tras acabar el proceso en segundo plano: avisa de si la marca se envió
		 * @param HttpResponse result
		 * @return void
		 */

		@Override
		protected void onPostExecute(HttpResponse result) {
			// The dialog is closed before the response is checked, so it goes away on success and
			// on failure.
			if (myPd_ring.isShowing()) {
				myPd_ring.dismiss();
			}			
			try {
				// Reading the body is the only success check: a null response from postData throws
				// here and shows the failure toast, and any HTTP status with a readable body
				// counts as sent.
				EntityUtils.toString(result.getEntity());
				CustomToast miToast = new CustomToast(getApplicationContext(),
						Toast.LENGTH_SHORT);
				miToast.show(getResources().getString(R.string.mensajeMarca));
			} catch (Exception e) {
				CustomToast miToast = new CustomToast(getApplicationContext(),
						Toast.LENGTH_SHORT);
				miToast.show(getResources().getString(R.string.mensajeMarcaNot));
			}
		}

		/**
		 * Activa la post con los datos en formato de colleción JSON
		 * @param String nick, tiempo y puntos extra
		 * @return HttpResponse devuelve la respuesta
		 */
		public HttpResponse postData(String nick, String tiempo, String puntosextras) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			// A new client is created on every upload; nothing is kept between calls.
			HttpPost httppost = new HttpPost(
					"http://juego.example/webservice/insertarMarcas.php");
			HttpResponse response = null;
			// The date and time sent are the moment of upload, not the moment stored with the
			// score.
			Calendar cal = new GregorianCalendar();
			try {
				JSONObject json = new JSONObject();

				// tiempo and puntosextras arrive as the String.valueOf forms of the score's
				// numbers and are parsed back to long for the JSON.
				json.put("tiempo", Long.parseLong(tiempo));
				json.put("puntosExtra", Long.parseLong(puntosextras));
				// The java.sql Date and Time values go into the JSON as their string forms, such
				// as a yyyy-mm-dd date and an hh:mm:ss time.
				json.put("fecha", new Date(cal.getTimeInMillis()));
				json.put("hora", new Time(cal.getTimeInMillis()));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// The request body is a URL-encoded form with two fields: nick, and marcas holding
				// the whole JSON object as a string.
				nameValuePairs.add(new BasicNameValuePair("nick", nick));
				nameValuePairs
						.add(new BasicNameValuePair("marcas", json.toString()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				
			} catch (IOException e) {
				
			} catch (JSONException e) {
				e.printStackTrace();

			}
			// Stays null whenever building or executing the request throws, and onPostExecute
			// treats that as a failed send.
			return response;
		}
	}
}
