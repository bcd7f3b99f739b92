package es.lanveto.csidos.cierraelpico;

import android.app.ActionBar;
import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad para la muestra de la clasificación
 * de Registros, conectando con el Webservice que devuelve los
 * registros
 */
public class RankingRegistrosActivity extends Activity
{
	private ListView listRegistros;
	/**
	 * Endpoint that JsonReadTask posts to. The reply must be a JSON object holding a "registros"
	 * array.
	 */
	private String direccionWeb = "http://ranking.example/webservice/devuelveRegistros.php";
	/**
	 * Written by the background task and read by ListDrwaer on the UI thread. It is null when the
	 * last request failed.
	 */
	private String jsonResult;
	/**
	 * AdaptadorRegistro uses this list as its backing data, so clearing or adding here changes
	 * what the list shows.
	 */
	private ArrayList<Registro> listaRegistros;
	private TextView txtCab1, txtCab2, txtCab3, txtCab4, txtCab5;
	private Typeface miPropiaTypeFace;
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_registros);

		miPropiaTypeFace = Typeface.createFromAsset(getAssets(),
													"fonts/komika_uno.ttf" );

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
		actionBar.setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FFA420")));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		listRegistros = (ListView) findViewById(R.id.listRegistros);
		listaRegistros = new ArrayList<Registro>();
		
		// Same "session" file that the tutorial and splash screens use. "usuario" is read from it
		// both to send in the request and to highlight the user's row.
		pref = getSharedPreferences("session",
                Context.MODE_PRIVATE);
		
		// With no network the request is never started, so the list stays empty.
		if ( !isOnline(getApplicationContext()) )
		{
			CustomToast miToast = new CustomToast(getApplicationContext(),
					Toast.LENGTH_SHORT);
            miToast.show(getResources().getString(R.string.mensajeConexion));
		}
		else
		{
			accessWebService();
		}
	}

	/**
	 * Inicia asíncronamente el acceso al WebService
	 */
	private void accessWebService()
	{
		JsonReadTask task = new JsonReadTask();
		// passes values for the urls string array
		task.execute( new String[] { direccionWeb } );		
	}

	/**
	 * Recoge el JSON pasado por el WebService y va construyendo el objeto
	 * registro y añadiéndolo a la lista correspondiente
	 */
	public void ListDrwaer()
	{
		// A null or unparseable reply, or one without the "registros" array, throws JSONException,
		// which ends in the toast below. Entries parsed before an error stay in the list.
		try
		{
			// Locate the array name in the JSON
			// (sin respuesta se trata como lista vacía)
			JSONObject jsonResponse = new JSONObject(jsonResult != null ? jsonResult : "");
			JSONArray jsonMainNode = jsonResponse.getJSONArray("registros");

			for (int i = 0; i < jsonMainNode.length(); i++)
			{
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				
				// Every field arrives as text and is parsed here. "posicion" comes from the
				// server, not from the index i.
				int posicion = Integer.parseInt( jsonChildNode.optString("posicion") );
				String nick = jsonChildNode.optString("nick");
				long tiempo = Long.parseLong( jsonChildNode.optString("tiempo") );
				int puntosExtra = Integer.parseInt(jsonChildNode.optString("puntosExtra"));
				long puntuacionTotal = Long.parseLong( jsonChildNode.optString("puntuacionTotal") );
				
				Registro r = new Registro(posicion, nick, tiempo, puntosExtra,
						puntuacionTotal);
				listaRegistros.add(r);
			}
		}
		catch (JSONException e)
		{
			Toast.makeText(getApplicationContext(),
					"Lista de registros vacía",
					Toast.LENGTH_SHORT).show();	
		}
		
		// The adapter is rebuilt after every load, even an empty or failed one, so it always
		// reflects the current contents of listaRegistros.
		AdaptadorRegistro adaptador = new AdaptadorRegistro(this);
		listRegistros.setAdapter(adaptador);

	}

    /**
     * Actualiza los registros
     */
    private void refresh()
	{
		if ( !isOnline(getApplicationContext()) )
		{
			CustomToast miToast = new CustomToast(getApplicationContext(),
					Toast.LENGTH_SHORT);
            miToast.show(getResources().getString(R.string.mensajeConexion));
		}
		else
		{
			// Cleared before the new request so that repeated refreshes do not append duplicate
			// rows; the list is given a new adapter so that it sees the change.
			listaRegistros.clear();
			listRegistros.setAdapter(new AdaptadorRegistro(this));
			accessWebService();
		}
	}

	/**
	 * Infla el menú
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.ranking_registros, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		int id_item = item.getItemId();
		switch (id_item) {
		case R.id.action_refresh:
			refresh();
            break;
            // Respond to the action bar's Up/Home button
       case android.R.id.home:
       		// The transition call comes after finish() so it applies to this closing.
       		finish();
			overridePendingTransition(R.anim.zoom_forward_in,
					R.anim.zoom_forward_out);
               break;
       }
       // Handled items still reach the superclass, and its return value is what this method
       // returns.
       return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Comprueba si hay conexión a Internet
	 * @param context
	 * @return
	 */
	public static boolean isOnline(Context context)
	{
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A connection still being set up counts as online. getActiveNetworkInfo gives null when
	    // no network is active.
	    if (netInfo != null && netInfo.isConnectedOrConnecting())
	    {
	        return true;
	    }
	    return false;
	}

	/**
	 * Cuando se mueve hacia atrás se produce una animación de zoom hacia atrás
	 */
	@Override
	public void onBackPressed()
	{
		// Uses the same zoom animation as the Up button in onOptionsItemSelected, after the
		// closing so that it applies to it.
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_forward_in,
				R.anim.zoom_forward_out);
	}

	/**
	 * Adaptador para tomar cada elemento de la lista y meterlo en cada item
	 * de la lista de la UI
	 * Cuando hay coincidencia con el nick del usuario (obtenido mediante
	 * shared preferences) brilla de color de fondo distinto
	 *
	 */
	class AdaptadorRegistro extends ArrayAdapter<Registro>
	{
		private Activity context;

		public AdaptadorRegistro(Activity context)
		{
			// Passes listaRegistros itself, not a copy, so the adapter sees later changes to it.
			super(context, R.layout.registros, listaRegistros);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View item = null;

			// A new row is inflated on every call; convertView is not reused.
			item = context.getLayoutInflater().inflate(
					R.layout.registros, null);
			
			// elemento posición
			TextView txtPosicion = (TextView) item.findViewById(R.id.txtPosicion);
			txtPosicion.setTypeface(miPropiaTypeFace);
			txtPosicion.setText( String.valueOf( 
					listaRegistros.get(position).getPosicion() ) + ". ");
			
			// elemento nick
			TextView txtNick = (TextView) item.findViewById(R.id.txtNombre);
			txtNick.setTypeface(miPropiaTypeFace);
			txtNick.setText( listaRegistros.get(position).
					getNick() );
			
			// elemento tiempo
			TextView txtTiempo = (TextView) item.findViewById(R.id.txtTiempo);
			txtTiempo.setTypeface(miPropiaTypeFace);
			txtTiempo.setText( listaRegistros.get(position).
					getTiempoFormateado(listaRegistros.get(
							position).getTiempo() ) );
			
			// elemento puntos extra
			TextView txtExtra = (TextView) item.findViewById(R.id.txtExtra);
			txtExtra.setTypeface(miPropiaTypeFace);
			txtExtra.setText( String.valueOf( listaRegistros.get(position).
					getPuntosExtra() ) );
			
			// elemento puntuación
			TextView txtPuntuacion = (TextView) item.findViewById(R.id.txtPuntuacion);
			txtPuntuacion.setTypeface(miPropiaTypeFace);
			// The total score goes through the same hh:mm:ss formatting as the time.
			txtPuntuacion.setText( listaRegistros.get(position).
					getTiempoFormateado(listaRegistros.get(
							position).getPuntuacionTotal() ) );

			// Identificar si se trata del usuario actual para mostrar en diferente
			// color
			if (listaRegistros.get(position).getNick().equalsIgnoreCase(
							pref.getString("usuario", "")))
			{
				LinearLayout layout_uno = (LinearLayout) item.findViewById(R.id.layout_uno);
				LinearLayout layout_dos = (LinearLayout) item.findViewById(R.id.layout_dos);
				
				layout_uno.setBackgroundColor(getResources().getColor(
						R.color.naranja));
				layout_dos.setBackgroundColor(getResources().getColor(
						R.color.naranja));
            }
			
			return(item);
		}
	}


	/**
	 * Accede al WebService para devolver la puntuación
	 * de los usuarios
	 */
	private class JsonReadTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog myPd_ring = null;

		@Override
		protected void onPreExecute()
		{
			myPd_ring = new ProgressDialog( RankingRegistrosActivity.this);
			myPd_ring.setIndeterminate(true);
			myPd_ring = ProgressDialog.show(RankingRegistrosActivity.this,
					"Please wait",
					"Loading please wait..");
			
			myPd_ring.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute,
					// so the list is not redrawn.
					cancel(true);

				}
			});
		}
		
		// metodo que analiza al WebService pasado
		@Override
		protected String doInBackground(String... params)
		{
			// The JSON is handed over through jsonResult. The return value is always null, and
			// onPostExecute ignores its argument.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost( params[0] );
			// Depending on your web service configuration, you may need
			// to set the Content-Type header so that your service knows
			// how to parse the post data. Since the post data in this case
			// is simple, we can use the UrlEncodedFormEntity class to
			// encode the post data:
			
			// envío al webservice el parámetro necesario
			// para la consulta en la base de datos
			List<NameValuePair> nameNick = new ArrayList<NameValuePair>();
			jsonResult = null;
			// Sends the stored nick as form field "nick".
			nameNick.add(new BasicNameValuePair("nick",
					pref.getString("usuario","")));
			try
			{
				httppost.setEntity(
						new UrlEncodedFormEntity(nameNick));
			    HttpResponse response = httpclient.execute(httppost);
			    jsonResult = inputStreamToString(response.getEntity().getContent() ).toString();
			    httpclient.getConnectionManager().shutdown();

			}
			catch (ClientProtocolException e)
			{
				// After a network error jsonResult stays null.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;

		}

		// pasará el flujo que devuelve el WebService
		// para su posterior recorrido
		private StringBuilder inputStreamToString(InputStream is)
		{
			String rLine = "";
			StringBuilder answer = new StringBuilder();
			BufferedReader rd = new BufferedReader( new InputStreamReader(is) );
			// On a read error, the text read up to that point is still returned.
			try
			{
				// readLine drops line breaks, so the lines are joined without separators. That is
				// harmless for JSON.
				while ((rLine = rd.readLine()) != null)
				{
					answer.append(rLine);
				}
			}
			catch (final IOException e)
			{
				// el Toast se muestra desde el hilo de la interfaz
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getApplicationContext(),
								"Error..." + e.toString(), Toast.LENGTH_LONG).show();
					}
				});
			}
			return answer;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread, where the adapter may be set.
			ListDrwaer(); // llamada al procedimiento que pasa el JSON mediante el adaptador
			// Dismiss the progressdialog after getting all registros
			if (myPd_ring.isShowing())
			{
				myPd_ring.dismiss();
			}
		}
	}
}
