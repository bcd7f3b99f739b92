package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Sustituto del servidor web del juego, que no se tiene aquí: responde a las tres
 * direcciones a las que la aplicación envía datos, y guarda usuarios y marcas en memoria.
 * Escucha en 127.0.0.1; stubs/hosts apunta allí api.example, juego.example y
 * ranking.example. El alta y el login van por HTTPS, con la clave del almacén que dan
 * javax.net.ssl.keyStore y javax.net.ssl.keyStorePassword (el pom crea target/servidor.p12);
 * las marcas y el ranking, por HTTP.
 * Arranque a mano (los puertos 80 y 443 necesitan root):
 * java -Djavax.net.ssl.keyStore=target/servidor.p12 -Djavax.net.ssl.keyStorePassword=servidor stubs/servidor/ServidorWeb.java
 */
public class ServidorWeb
{
	private final HttpServer servidor;
	private final HttpsServer seguro;
	private final Map<String, String> usuarios = new HashMap<String, String>();
	/** Marcas de cada nick: {tiempo (ms), puntosExtra} */
	private final Map<String, List<long[]>> marcas = new LinkedHashMap<String, List<long[]>>();

	public ServidorWeb(int puerto, int puertoSeguro) throws Exception
	{
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		seguro = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puertoSeguro), 0);
		seguro.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		seguro.createContext("/webservice/insertarPr.php", ex -> {
			Map<String, String> f = formulario(ex);
			responder(ex, usuario(f.get("nick"), f.get("password")));
		});
		servidor.createContext("/webservice/insertarMarcas.php", ex -> {
			Map<String, String> f = formulario(ex);
			String json = f.getOrDefault("marcas", "");
			guardarMarca(f.get("nick"), numero(json, "tiempo"), numero(json, "puntosExtra"));
			responder(ex, "ok\n");
		});
		servidor.createContext("/webservice/devuelveRegistros.php", ex -> {
			formulario(ex);
			responder(ex, registros());
		});
	}

	public void start()
	{
		servidor.start();
		seguro.start();
	}

	public void stop()
	{
		servidor.stop(0);
		seguro.stop(0);
	}

	/** "true\n" con la contraseña correcta, "error\n" con otra; un nick nuevo se crea. */
	private synchronized String usuario(String nick, String password)
	{
		String guardada = usuarios.get(nick);
		if (guardada == null)
		{
			usuarios.put(nick, password);
			return "creado\n";
		}
		return guardada.equals(password) ? "true\n" : "error\n";
	}

	public synchronized void guardarMarca(String nick, long tiempo, long puntosExtra)
	{
		marcas.computeIfAbsent(nick, n -> new ArrayList<long[]>()).add(new long[] { tiempo, puntosExtra });
	}

	public synchronized List<long[]> marcas(String nick)
	{
		return new ArrayList<long[]>(marcas.getOrDefault(nick, new ArrayList<long[]>()));
	}

	/** La mejor marca de cada nick, primero el total más alto (tiempo + puntosExtra * 1000). */
	private synchronized String registros()
	{
		List<Object[]> mejores = new ArrayList<Object[]>();
		for (Map.Entry<String, List<long[]>> e : marcas.entrySet())
		{
			long[] mejor = null;
			for (long[] m : e.getValue())
			{
				if (mejor == null || total(m) > total(mejor))
				{
					mejor = m;
				}
			}
			mejores.add(new Object[] { e.getKey(), mejor });
		}
		mejores.sort((a, b) -> Long.compare(total((long[]) b[1]), total((long[]) a[1])));
		StringBuilder json = new StringBuilder("{\"registros\":[");
		for (int i = 0; i < mejores.size(); i++)
		{
			long[] m = (long[]) mejores.get(i)[1];
			String nick = ((String) mejores.get(i)[0]).replace("\\", "\\\\").replace("\"", "\\\"");
			json.append(i > 0 ? "," : "").append("{\"posicion\":\"").append(i + 1)
					.append("\",\"nick\":\"").append(nick)
					.append("\",\"tiempo\":\"").append(m[0])
					.append("\",\"puntosExtra\":\"").append(m[1])
					.append("\",\"puntuacionTotal\":\"").append(total(m)).append("\"}");
		}
		return json.append("]}").toString();
	}

	private static long total(long[] marca)
	{
		return marca[0] + marca[1] * 1000;
	}

	private static long numero(String json, String campo)
	{
		Matcher m = Pattern.compile("\"" + campo + "\":(\\d+)").matcher(json);
		return m.find() ? Long.parseLong(m.group(1)) : 0;
	}

	private static Map<String, String> formulario(HttpExchange ex) throws IOException
	{
		Map<String, String> campos = new HashMap<String, String>();
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String par : cuerpo.split("&"))
		{
			int igual = par.indexOf('=');
			if (igual > 0)
			{
				campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
						URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
			}
		}
		return campos;
	}

	private static void responder(HttpExchange ex, String texto) throws IOException
	{
		byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, cuerpo.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(cuerpo);
		}
	}

	public static void main(String[] args) throws Exception
	{
		new ServidorWeb(80, 443).start();
		System.out.println("ServidorWeb: http://127.0.0.1:80/webservice/ y https://127.0.0.1:443/webservice/");
	}
}
