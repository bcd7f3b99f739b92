/*
 * Logs a user in against a remote web service and keeps the session in private preferences. On
 * start, a stored "usuario" key skips the form and opens MenuActivity at once. Otherwise the OK
 * button checks that both fields are filled and a network is available, then MyAsyncTask posts
 * nick and password off the UI thread. Its onPostExecute passes the response to
 * comprobarUsuarioWeb, and on a true result saves both values and opens the menu. The "usuario"
 * key in the "session" store is the state that links a successful login to later launches.
 */
package es.lanveto.csidos.cierraelpico;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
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
import org.apache.http.util.EntityUtils;

public class UserActivity extends Activity {
	
	private Button btnOk;
	private EditText edtUsuario;
	private EditText edtPassword;

	private TextView txtMensaje;
	private TextView txtUsuario;
	private TextView txtPassword;
	
	private SharedPreferences preferencias;
	
	private Typeface miPropiaTypeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		
		// This "session" store is read here and written in onPostExecute; whether the "usuario"
		// key exists, not its value, decides if the login form is skipped.
		preferencias = getSharedPreferences("session", Context.MODE_PRIVATE);
		
		// Comprobar si hay usuario guardado en preferencias
		
		if(preferencias.contains("usuario")){
			// Lanzar el menu.
			Intent i = new Intent(UserActivity.this,
					MenuActivity.class);
			startActivity(i);
			// finish() takes this activity off the back stack, so pressing back in the menu does
			// not return to the login form.
			finish();
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
		//TypeFace
		
		miPropiaTypeFace = Typeface.createFromAsset(getAssets(), "fonts/komika_uno.ttf");
		
		txtMensaje = (TextView)findViewById(R.id.txtMensaje);
		txtMensaje.setTypeface(miPropiaTypeFace);
		
		txtUsuario = (TextView)findViewById(R.id.txtUsuario);		
		txtUsuario.setTypeface(miPropiaTypeFace);
		
		txtPassword = (TextView)findViewById(R.id.txtPassword);
		txtPassword.setTypeface(miPropiaTypeFace);
		
		edtUsuario = (EditText)findViewById(R.id.edtUsuario);
		edtUsuario.setTypeface(miPropiaTypeFace);
		
		edtPassword = (EditText)findViewById(R.id.edtPassword);
		edtPassword.setTypeface(miPropiaTypeFace);
		
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setTypeface(miPropiaTypeFace);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
							
				// Comprobar los campos y guardar si están rellenos y ademas comprobamos si esta el usuario en la BBDD.
				
				if(edtUsuario.getText().toString().equals("") || edtPassword.getText().toString().equals(""))
				{
					// An empty user or password field stops here with a toast, and no request is
					// sent.
					CustomToast miToast = new CustomToast(getApplicationContext(),Toast.LENGTH_SHORT);
					miToast.show(getResources().getString(R.string.mensajeUsuario));
				}
				
				else{
					// Comprobara que hay conexión a Internet
					if(!isOnline(getApplicationContext()))
					{
						// With no network the request is never started, so no progress dialog
						// appears.
						CustomToast miToast = new CustomToast(getApplicationContext(), Toast.LENGTH_SHORT);
						miToast.show(getResources().getString(R.string.mensajeConexion));		
					}
					else
					{	
						// ENVIAMOS USUARIO Y PASSWORD POR POST; LA RESPUESTA SE COMPRUEBA EN onPostExecute.
						new MyAsyncTask().execute(edtUsuario.getText().toString(), edtPassword.getText().toString());
					}
				}
			}
		});
	}
	
	// COMPROBAR CONEXION 
	
	public static boolean isOnline(Context context) {
	    // A network that is only still connecting already counts as online; with no active
	    // network, getActiveNetworkInfo gives null and the result is false.
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	 }

	
	// COMPROBAR USUARIO EN LA WEB, CON LA RESPUESTA RECIBIDA
	
	protected boolean comprobarUsuarioWeb(HttpResponse response) 
	{
		// Turns the response body into a toast and a result. Only the "error" body or a failure
		// gives false, and the caller stores the session only on true.
		boolean resultado = false;
		
			try
			{
				// -------------------------------------------------------------
				 // GUARDAMOS LA RESPUESTA Y 
			    // COMPROBAMOS SI CONCUERDA.
				String respuesta1 = EntityUtils.toString(response.getEntity());
				// The comparison ignores case but needs the trailing newline: "TRUE\n" matches,
				// while "true" without it falls to the last branch, which also returns true.
				if(respuesta1.equalsIgnoreCase("true\n")){
					// EL USUARIO EXISTE.
					CustomToast miToast = new CustomToast(getApplicationContext(),Toast.LENGTH_SHORT);
					miToast.show(getResources().getString(R.string.mensajeExiste));
					resultado = true;
				}
				else{
					// Any body other than these two, an empty one included, gets the mensajeCreado
					// toast and counts as success.
					if(respuesta1.equalsIgnoreCase("error\n")){
						CustomToast miToast = new CustomToast(getApplicationContext(),Toast.LENGTH_SHORT);
						miToast.show(getResources().getString(R.string.mensajeErrorPassword));
						resultado = false;
					}
					else 
					{
						CustomToast miToast = new CustomToast(getApplicationContext(),Toast.LENGTH_SHORT);
						miToast.show(getResources().getString(R.string.mensajeCreado));
						resultado = true;
						
					}
				}
				// -------------------------------------------------------------
			}catch (Exception e) {
				// When the request failed, postData returns null, so response.getEntity() throws
				// here; network failures therefore end in this toast and false.
				CustomToast miToast = new CustomToast(getApplicationContext(),Toast.LENGTH_SHORT);
				miToast.show(getResources().getString(R.string.mensajeMarcaNot));
				resultado = false;
			}
		return resultado;
		
	}
	
	@Override
	  public void onBackPressed() {
	    super.onBackPressed();
		// Runs after super, so this zoom pair replaces the default exit transition.
		overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
	  }

	// CLASE PARA COMPROBAR USUARIO EN WEB
	private class MyAsyncTask extends AsyncTask<String, Integer, HttpResponse>{
	    /**
	     * Kept so onPostExecute can dismiss it; the dialog that is actually shown is the one
	     * returned by ProgressDialog.show in onPreExecute.
	     */
	    ProgressDialog myPd_ring=null;
	    @Override
	    protected void onPreExecute() {
	    	myPd_ring = new ProgressDialog(UserActivity.this);
	    	myPd_ring.setIndeterminate(true);
	    	myPd_ring = ProgressDialog.show(UserActivity.this, "Please wait", "Loading please wait..");
	    	
	    	myPd_ring.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					 // Once the task is cancelled, AsyncTask does not call onPostExecute, so no
					 // login result is checked or stored.
					 MyAsyncTask.this.cancel(true);
				}
			});
	    	
	    }
		@Override
		protected HttpResponse doInBackground(String... params) {
	    	// Runs off the UI thread; params hold the nick and password in the order they were
	    	// passed to execute.
	    	return postData(params[0],params[1]);
		}
		
	    @Override
	    protected void onPostExecute(HttpResponse result) {
	 
	        if(myPd_ring.isShowing()) {
	        	// The spinner is dismissed before the result is checked, so the result toast is
	        	// not hidden behind it.
	        	myPd_ring.dismiss(); 
	        }
	        if(comprobarUsuarioWeb(result))
	        {
	        	// GUARDAMOS EL USUARIO Y LA PASSWORD EN LAS PREFERENCIAS Y LANZAMOS EL MENÚ.
	        	SharedPreferences.Editor editor = preferencias.edit();
	        	// The values come from the fields again, not from the task parameters, so what is
	        	// stored is what the fields hold when the response arrives.
	        	editor.putString("usuario", edtUsuario.getText().toString());
	        	editor.putString("password", edtPassword.getText().toString());
	        	editor.commit();
	        	
	        	Intent i = new Intent(UserActivity.this,
	        			MenuActivity.class);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
	        	// finish() after starting the menu means back from the menu leaves the app instead
	        	// of showing this form again.
	        	finish();	
	        }
	    }
		
		public  HttpResponse postData(String nick, String password) 
		{
			// Create a new HttpClient and Post Header
			
			HttpClient httpclient = new DefaultHttpClient();
			// The body is form-encoded with the fields "nick" and "password".
			HttpPost httppost = new HttpPost("https://api.example/webservice/insertarPr.php");
			
			// Stays null if either exception is thrown; the caller treats that the same as a
			// failed check.
			HttpResponse response = null ;
			
		    try 
		    {
		    	// Add your data
		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("nick", nick));
		        nameValuePairs.add(new BasicNameValuePair("password", password));
		        
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        // Execute HTTP Post Request
		     response = httpclient.execute(httppost);
		    } 
		    catch (ClientProtocolException e) 
		    {
	
		    } 
		    catch (IOException e) 
		    {
		    	
		    }
			return response;
		  }

	}
	
}
